/*
 * Defines one shared line render type, DOME_LINES, built from render state shards that this class
 * can reach only because it extends RenderStateShard.
 */
package cn.ixvemex.generated.blinkberserker.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;

public final class EnergyWardRenderTypes extends RenderStateShard {
    /**
     * Built once when the class loads; the shard constants are protected statics inherited from
     * RenderStateShard, so they resolve here with no instance needed.
     */
    public static final RenderType DOME_LINES = RenderType.m_173215_("blink_berserker:energy_ward_dome",
        DefaultVertexFormat.f_166851_, VertexFormat.Mode.LINES, 4096, false, false,
        RenderType.CompositeState.m_110628_()
            .m_173292_(EnergyWardRenderTypes.f_173095_)
            .m_110673_(EnergyWardRenderTypes.f_110130_)
            .m_110685_(EnergyWardRenderTypes.f_110135_)
            .m_110661_(EnergyWardRenderTypes.f_110110_)
            .m_110663_(EnergyWardRenderTypes.f_110111_)
            .m_110671_(EnergyWardRenderTypes.f_110153_)
            .m_110677_(EnergyWardRenderTypes.f_110155_)
            .m_110687_(EnergyWardRenderTypes.f_110115_)
            .m_110691_(false));

    /**
     * Private and never called, so no instance is ever made; the empty setup and clear actions
     * exist only to satisfy the superclass constructor.
     */
    private EnergyWardRenderTypes() {
        super("energy_ward_shard_pocket", () -> {
        }, () -> {
        });
    }
}
