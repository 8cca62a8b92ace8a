/*
 * Declares two quad render types with position and colour vertices for the effect shapes: ASTRAL
 * for the glowing lines and VOID_VEIL for the veil. Extending RenderType gives the class access to
 * the protected state constants used in both builders.
 */
package cn.ixvemex.generated.mod4a201094;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.RenderType;

public final class LawEaterRenderTypes extends RenderType {
    private LawEaterRenderTypes() {
        super("law_eater_unused", DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS,
            256, false, false, () -> {}, () -> {});
    }

    public static final RenderType ASTRAL = RenderType.m_173215_(
        "law_eater_astral", DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 65536, false, false,
        RenderType.CompositeState.m_110628_().m_173292_(LawEaterRenderTypes.f_173104_)
            .m_110685_(LawEaterRenderTypes.f_110136_).m_110663_(LawEaterRenderTypes.f_110113_)
            .m_110661_(LawEaterRenderTypes.f_110110_).m_110687_(LawEaterRenderTypes.f_110115_).m_110691_(false));

    /**
     * Differs from ASTRAL in its transparency shard (f_110139_ instead of f_110136_), a smaller
     * 32768 buffer, and the second boolean flag being true.
     */
    public static final RenderType VOID_VEIL = RenderType.m_173215_(
        "law_eater_void_veil", DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 32768, false, true,
        RenderType.CompositeState.m_110628_().m_173292_(LawEaterRenderTypes.f_173104_)
            .m_110685_(LawEaterRenderTypes.f_110139_).m_110663_(LawEaterRenderTypes.f_110113_)
            .m_110661_(LawEaterRenderTypes.f_110110_).m_110687_(LawEaterRenderTypes.f_110115_).m_110691_(false));
}
