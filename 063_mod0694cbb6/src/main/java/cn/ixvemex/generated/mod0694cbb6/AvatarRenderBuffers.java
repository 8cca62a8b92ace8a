/*
 * Wraps a MultiBufferSource so that everything drawn through it comes out as a translucent,
 * recoloured copy. Lookups for render types in one particular vertex format go to a cached
 * GhostType built from the requested type, and the delegate's consumer for that type is wrapped in
 * Tint. Lookups for any other format get DISCARD and draw nothing. Two fixed halo render types are
 * built once, when the class is initialised.
 */
package cn.ixvemex.generated.mod0694cbb6;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;

final class AvatarRenderBuffers implements MultiBufferSource {
    /**
     * Cache of ghost wrappers keyed by the identity of the original type, not by equals. It is
     * static, so every instance shares it, and entries stay until clear() runs.
     */
    private static final Map<RenderType, RenderType> TYPES = new IdentityHashMap<>();
    private final MultiBufferSource delegate;
    private final float alpha;
    /**
     * delegate receives every vertex that is not discarded; alpha multiplies each vertex's alpha
     * channel inside Tint.
     */
    AvatarRenderBuffers(MultiBufferSource delegate, float alpha) { this.delegate = delegate; this.alpha = alpha; }

    @Override public VertexConsumer m_6299_(RenderType type) {
        // Types in any other vertex format get DISCARD, which accepts and drops every vertex call,
        // so their geometry never reaches the delegate.
        if (type.m_110508_() != DefaultVertexFormat.f_85812_) return DISCARD;
        // computeIfAbsent builds the GhostType once per original type, so later lookups hand the
        // delegate the same RenderType object each time.
        return new Tint(delegate.m_6299_(TYPES.computeIfAbsent(type, GhostType::new)), alpha);
    }
    /**
     * Empties the shared cache, so the next lookup for each type builds a new GhostType.
     */
    static void clear() { TYPES.clear(); }

    static final RenderType HALO = HaloType.create();
    static final RenderType HALO_SOLID = HaloType.solid();

    /**
     * Extends RenderStateShard so that its static factories can name the inherited shard constants
     * directly.
     */
    private static final class HaloType extends RenderStateShard {
        private HaloType() { super("brainhole_halo", () -> {}, () -> {}); }
        /**
         * Uses the same quad format and shard chain as create(), but a buffer size of 256 * 1024
         * instead of 16 * 1024, false for the second boolean flag, and different values for two of
         * the shards.
         */
        private static RenderType solid() {
            return RenderType.m_173215_("brainhole_halo_metal", DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS,
                    256 * 1024, false, false, RenderType.CompositeState.m_110628_().m_173292_(f_173104_)
                            .m_110685_(f_110134_).m_110661_(f_110110_).m_110687_(f_110114_)
                            .m_110663_(f_110113_).m_110675_(f_110123_).m_110691_(false));
        }
        private static RenderType create() {
            return RenderType.m_173215_("brainhole_avatar_halo", DefaultVertexFormat.f_85815_,
                    VertexFormat.Mode.QUADS, 16 * 1024, false, true, RenderType.CompositeState.m_110628_()
                            .m_173292_(f_173104_).m_110685_(f_110139_).m_110661_(f_110110_)
                            .m_110687_(f_110115_).m_110663_(f_110113_).m_110675_(f_110123_).m_110691_(false));
        }
    }


    private static final class GhostType extends RenderType {
        /**
         * Copies the original's vertex format, mode and buffer size, and builds its name from the
         * original's toString. Setup runs the original's own setup first and then sets shader,
         * blending, culling and depth writes, so these settings win. Teardown runs the original's
         * clear first, then restores depth writes, culling and blending.
         */
        GhostType(RenderType original) {
            super("brainhole_avatar_" + original, original.m_110508_(), original.m_173186_(), original.m_110507_(),
                    false, false, () -> {
                original.m_110185_();
                Minecraft.m_91087_().m_91385_().m_83947_(false);
                RenderSystem.setShader(GameRenderer::m_172679_); RenderSystem.enableBlend();
                RenderSystem.defaultBlendFunc(); RenderSystem.disableCull(); RenderSystem.depthMask(false);
            }, () -> { original.m_110188_(); RenderSystem.depthMask(true); RenderSystem.enableCull();
                RenderSystem.disableBlend(); RenderSystem.defaultBlendFunc(); });
        }
    }

    private record Tint(VertexConsumer out, float alpha) implements VertexConsumer {
        @Override public VertexConsumer m_5483_(double x, double y, double z) { out.m_5483_(x, y, z); return this; }
        /**
         * Red is scaled by 0.78 and green by 0.90, blue is unchanged, and alpha is scaled by the
         * buffer's alpha. The casts truncate, so white (255,255,255,255) with alpha 0.5 becomes
         * (198,229,255,127).
         */
        @Override public VertexConsumer m_6122_(int r, int g, int b, int a) {
            out.m_6122_((int) (r * 0.78F), (int) (g * 0.90F), b, (int) (a * alpha)); return this;
        }
        @Override public VertexConsumer m_7421_(float u, float v) { out.m_7421_(u, v); return this; }
        @Override public VertexConsumer m_7122_(int u, int v) { out.m_7122_(u, v); return this; }
        /**
         * Both incoming values are replaced with 240, so every vertex gets the same pair whatever
         * the caller passes.
         */
        @Override public VertexConsumer m_7120_(int u, int v) { out.m_7120_(240, 240); return this; }
        @Override public VertexConsumer m_5601_(float x, float y, float z) { out.m_5601_(x, y, z); return this; }
        @Override public void m_5752_() { out.m_5752_(); }
        /**
         * Applies the same scaling as the four-int colour method, so both colour paths agree.
         */
        @Override public void m_7404_(int r, int g, int b, int a) { out.m_7404_((int) (r * 0.78F), (int) (g * 0.90F), b, (int) (a * alpha)); }
        @Override public void m_141991_() { out.m_141991_(); }
    }
    /**
     * Every call is ignored, and the chained calls return this same instance, so callers can keep
     * chaining.
     */
    private static final VertexConsumer DISCARD = new VertexConsumer() {
        @Override public VertexConsumer m_5483_(double x, double y, double z) { return this; }
        @Override public VertexConsumer m_6122_(int r, int g, int b, int a) { return this; }
        @Override public VertexConsumer m_7421_(float u, float v) { return this; }
        @Override public VertexConsumer m_7122_(int u, int v) { return this; }
        @Override public VertexConsumer m_7120_(int u, int v) { return this; }
        @Override public VertexConsumer m_5601_(float x, float y, float z) { return this; }
        @Override public void m_5752_() {}
        @Override public void m_7404_(int r, int g, int b, int a) {}
        @Override public void m_141991_() {}
    };
}
