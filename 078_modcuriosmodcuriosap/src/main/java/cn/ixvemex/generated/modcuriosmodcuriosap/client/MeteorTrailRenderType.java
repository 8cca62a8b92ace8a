/*
 * Defines one shared render type for a meteor's trail: coloured quads with no texture, blended as
 * translucent and drawn from both sides.
 */
package cn.ixvemex.generated.modcuriosmodcuriosap.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.RenderType;

/** 流星拖尾：半透明、不剔除的彩色四边形带。 */
public final class MeteorTrailRenderType {
    /**
     * Vertices carry only position and colour, and each group of four makes a quad. The
     * colour-only write mask keeps the trail out of the depth buffer, so it does not hide what is
     * drawn after it.
     */
    public static final RenderType METEOR_TRAIL = RenderType.create("mod_curios_mod_curios_ap_meteor_trail",
            DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS, 256,
            RenderType.CompositeState.builder()
                    .setShaderState(RenderType.POSITION_COLOR_SHADER)
                    .setTransparencyState(RenderType.TRANSLUCENT_TRANSPARENCY)
                    .setCullState(RenderType.NO_CULL)
                    .setWriteMaskState(RenderType.COLOR_WRITE)
                    .createCompositeState(false));

    private MeteorTrailRenderType() {
    }
}
