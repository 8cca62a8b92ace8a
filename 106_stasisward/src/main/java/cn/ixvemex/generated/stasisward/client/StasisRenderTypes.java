/*
 * Two texture-keyed render types for stasis effects, one using quads and one using triangles. Each
 * comes from a builder wrapped by Util.m_143827_, and fx and fxTriangles reach the builders only
 * through these wrappers. Both builders share one composite state, so the two types differ only in
 * name and vertex mode.
 */
package cn.ixvemex.generated.stasisward.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.function.Function;

import net.minecraft.Util;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/**
 * Render types for stasis effects, cached per texture.
 */
public final class StasisRenderTypes extends RenderType {
    /**
     * The wrapped functions are built once in static fields, so every call for a texture goes
     * through the same wrapper.
     */
    private static final Function<ResourceLocation, RenderType> QUADS =
            Util.m_143827_(StasisRenderTypes::buildQuads);
    private static final Function<ResourceLocation, RenderType> TRIANGLES =
            Util.m_143827_(StasisRenderTypes::buildTriangles);

    /**
     * Never called; the class extends RenderType so its static members can use the protected
     * m_173215_ and the inherited state shards.
     */
    private StasisRenderTypes(String name, VertexFormat format, VertexFormat.Mode mode,
                              int bufferSize, boolean affectsCrumbling, boolean sortOnUpload,
                              Runnable setup, Runnable clear) {
        super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, setup, clear);
    }

    public static RenderType fx(ResourceLocation texture) {
        return QUADS.apply(texture);
    }

    public static RenderType fxTriangles(ResourceLocation texture) {
        return TRIANGLES.apply(texture);
    }

    private static RenderType buildQuads(ResourceLocation texture) {
        // Buffer size 256, does not affect crumbling, and sorts on upload, as named in the
        // constructor parameters; buildTriangles passes the same values.
        return m_173215_("stasis_fx", DefaultVertexFormat.f_85812_,
                VertexFormat.Mode.QUADS, 256, false, true, state(texture));
    }

    private static RenderType buildTriangles(ResourceLocation texture) {
        return m_173215_("stasis_fx_tri", DefaultVertexFormat.f_85812_,
                VertexFormat.Mode.TRIANGLES, 256, false, true, state(texture));
    }

    /**
     * A new CompositeState is built per texture; only the texture shard varies, and every other
     * shard is one of the inherited static constants.
     */
    private static RenderType.CompositeState state(ResourceLocation texture) {
        return RenderType.CompositeState.m_110628_()
                .m_173292_(f_234323_)
                .m_173290_(new RenderStateShard.TextureStateShard(texture, false, false))
                .m_110685_(f_110139_)
                .m_110661_(f_110110_)
                .m_110671_(f_110152_)
                .m_110677_(f_110154_)
                .m_110663_(f_110113_)
                .m_110687_(f_110115_)
                .m_110669_(f_110118_)
                .m_110691_(false);
    }
}
