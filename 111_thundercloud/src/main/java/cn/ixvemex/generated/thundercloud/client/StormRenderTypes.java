/*
 * Builds the render types used to draw storm clouds from one texture: solid gives the opaque body,
 * while layer gives either an additive glow or a translucent soft edge. Both public methods feed
 * one builder that picks the name suffix, blend shard, output target and write mask from two
 * flags.
 */
package cn.ixvemex.generated.thundercloud.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

public final class StormRenderTypes {

    private StormRenderTypes() {}

    public static RenderType solid(ResourceLocation texture) {
        // Passes additive as false, since the solid branch never reads it.
        return create(texture, true, false);
    }

    public static RenderType layer(ResourceLocation texture, boolean additive) {
        return create(texture, false, additive);
    }

    private static RenderType create(ResourceLocation texture, boolean solid, boolean additive) {
        // The solid flag takes precedence: when it is true the name ends in opaque_body and the
        // opaque, main-output and solid-write shards are chosen whatever additive says. The second
        // boolean argument is true only for the soft-edge variant, and every non-solid variant
        // goes to the weather output and writes colour only.
        return RenderType.m_173215_(
                "thundercloud_" + (solid ? "opaque_body" : additive ? "electric_glow" : "soft_edge"),
                DefaultVertexFormat.f_85818_,
                VertexFormat.Mode.QUADS,
                262144,
                false,
                !solid && !additive,
                RenderType.CompositeState.m_110628_()
                        .m_173292_(StormRenderShards.SHADER_POSITION_COLOR_TEX)
                        .m_173290_(new RenderStateShard.TextureStateShard(texture, true, false))
                        .m_110685_(solid ? StormRenderShards.OPAQUE :
                                additive ? StormRenderShards.ADDITIVE : StormRenderShards.TRANSLUCENT)
                        .m_110663_(StormRenderShards.DEPTH_TEST)
                        .m_110661_(StormRenderShards.NO_CULL)
                        .m_110671_(StormRenderShards.NO_LIGHTMAP)
                        .m_110677_(StormRenderShards.NO_OVERLAY)
                        .m_110669_(StormRenderShards.NO_LAYERING)
                        .m_110675_(solid ? StormRenderShards.MAIN_OUTPUT : StormRenderShards.WEATHER_OUTPUT)
                        .m_110683_(StormRenderShards.DEFAULT_TEXTURING)
                        .m_110687_(solid ? StormRenderShards.SOLID_WRITE : StormRenderShards.COLOR_WRITE_ONLY)
                        .m_110673_(StormRenderShards.DEFAULT_LINE)
                        .m_286027_(StormRenderShards.NO_COLOR_LOGIC)
                        .m_110691_(false));
    }
}
