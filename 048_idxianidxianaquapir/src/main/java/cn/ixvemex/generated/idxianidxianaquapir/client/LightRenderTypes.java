/*
 * Defines the GLOW quad render type. Extending RenderStateShard gives access to its protected
 * shard constants, and the private constructor only satisfies the superclass, so the class is
 * never instantiated.
 */
package cn.ixvemex.generated.idxianidxianaquapir.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;

final class LightRenderTypes extends RenderStateShard {
    /**
     * The buffer size works out to 16384.
     */
    static final RenderType GLOW = RenderType.m_173215_(
            "immortal_spells_light_glow", DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS,
            256 * 64, false, false, RenderType.CompositeState.m_110628_()
                    .m_173292_(f_173091_)
                    .m_110685_(f_110136_)
                    .m_110661_(f_110110_)
                    .m_110663_(f_110113_)
                    .m_110687_(f_110115_)
                    .m_110675_(f_110127_)
                    .m_110691_(false));

    private LightRenderTypes() {
        super("immortal_spells_light_glow", () -> {}, () -> {});
    }
}
