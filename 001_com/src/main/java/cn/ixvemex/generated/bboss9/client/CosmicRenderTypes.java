/*
 * Defines RADIANCE, a quad-based render type with a 1 << 18 (262144) buffer size, built from the
 * shared state constants that RenderStateShard exposes to subclasses. The class exists only to
 * reach those constants. Its private constructor passes no-op setup and clear actions and is never
 * called here.
 */
package cn.ixvemex.generated.bboss9.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;

final class CosmicRenderTypes extends RenderStateShard {
    static final RenderType RADIANCE = RenderType.m_173215_("b_boss_9_radiance",
            DefaultVertexFormat.f_85815_,
            VertexFormat.Mode.QUADS,
            1 << 18,
            false,
            false,
            RenderType.CompositeState.m_110628_()
                    .m_173292_(f_173091_)
                    .m_110685_(f_110136_)
                    .m_110663_(f_110113_)
                    .m_110661_(f_110110_)
                    .m_110687_(f_110115_)
                    .m_110675_(f_110123_)
                    .m_110691_(false));

    private CosmicRenderTypes() {
        super("b_boss_9_radiance", () -> {}, () -> {});
    }
}
