/*
 * Draws an effect that follows a host entity: two translucent halos at mid-height, a flat ring at
 * ground level and, when a living host is found, a health bar above it. Each frame the host is
 * looked up by the id the controller carries. If that id is negative or names no living entity, no
 * health bar is drawn and the halos and ring stay at the controller's own position. Halos and ring
 * are built in a Tesselator builder and uploaded at once, between the render type's two state
 * calls. The health bar goes to the shared buffer source instead. All sizes come from the
 * controller's hostWidth and hostHeight, not from the resolved host.
 */
package cn.ixvemex.generated.swarmdrones.client;

import cn.ixvemex.generated.swarmdrones.client.fx.FxRenderTypes;
import cn.ixvemex.generated.swarmdrones.client.fx.FxSprites;
import cn.ixvemex.generated.swarmdrones.entity.CorruptionControllerEntity;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Matrix4f;

public class CorruptionControllerRenderer extends EntityRenderer<CorruptionControllerEntity> {

    /**
     * Sets the inherited f_114477_ to zero, where EmpDeviceRenderer sets the same field to 0.3.
     */
    public CorruptionControllerRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.0F;
    }

    @Override
    public ResourceLocation m_5478_(CorruptionControllerEntity entity) {
        // Fixed location; the halos, ring and bar below draw through FxRenderTypes types and do
        // not use this texture.
        return ResourceLocation.parse("textures/entity/empty.png");
    }

    /**
     * Divisor in renderGroundRing. The quad half-size is the wanted radius over this value, so
     * host width 1.0 gives (0.5 + 0.30) / 0.845 ≈ 0.947.
     */
    private static final float RING_BAND_RADIUS = 0.845F;

    @Override
    public void m_7392_(CorruptionControllerEntity entity, float entityYaw, float partialTicks,
                        PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        float w = entity.hostWidth();
        float h = entity.hostHeight();
        float tick = entity.f_19797_ + partialTicks;
        float pulse = 1.0F + 0.1F * Mth.m_14031_(tick * 0.16F);

        // A null host means no offset below and no health bar, so the effect sits at the
        // controller itself.
        LivingEntity host = hostOf(entity);
        // Opens the outer pose entry, which is closed before the super call so that call sees the
        // pose it was given.
        poseStack.m_85836_();
        if (host != null) {
            // Follow the host's interpolated position rather than our own
            double hx = Mth.m_14139_(partialTicks, host.f_19790_, host.m_20185_()) - Mth.m_14139_(partialTicks, entity.f_19790_, entity.m_20185_());
            double hy = Mth.m_14139_(partialTicks, host.f_19791_, host.m_20186_()) - Mth.m_14139_(partialTicks, entity.f_19791_, entity.m_20186_());
            double hz = Mth.m_14139_(partialTicks, host.f_19792_, host.m_20189_()) - Mth.m_14139_(partialTicks, entity.f_19792_, entity.m_20189_());
            poseStack.m_85837_(hx, hy, hz);
        }
        float wpulse = pulse;

        // Halo half-sizes: width 0.6 and height 1.8 at pulse 1 give rx 0.58 and ry 1.12; the inner
        // halo uses 0.62 of these, about 0.36 by 0.69.
        float rx = (w * 0.5F + 0.28F) * wpulse;
        float ry = (h * 0.5F + 0.22F) * wpulse;
        poseStack.m_85836_();
        // Lifts the halo centre to half the host height so it sits around the body rather than at
        // the feet.
        poseStack.m_252880_(0.0F, h * 0.5F, 0.0F);
        poseStack.m_252781_(this.f_114476_.m_253208_());
        Tesselator tesselator = Tesselator.m_85913_();
        BufferBuilder bb = tesselator.m_85915_();
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        // State is set up before the builder starts, and the finally block clears it even if
        // building or uploading throws.
        RenderType orbType = FxRenderTypes.GLOW;
        orbType.m_110185_();
        try {
            bb.m_166779_(VertexFormat.Mode.TRIANGLES, FxRenderTypes.FORMAT_TEX);
            // Inner halo is smaller with alpha 0.55, outer is full size with alpha 0.30; both
            // share one draw.
            emitHalo(bb, matrix, rx * 0.62F, ry * 0.62F, 0.30F, 0.95F, 0.35F, 0.55F);
            emitHalo(bb, matrix, rx, ry, 0.25F, 0.80F, 0.22F, 0.30F);
            // A null result from the builder skips the upload.
            BufferBuilder.RenderedBuffer orbBuf = bb.m_231168_();
            if (orbBuf != null) {
                BufferUploader.m_231202_(orbBuf);
            }
        } finally {
            orbType.m_110188_();
        }
        poseStack.m_85849_();

        // The ring gets its own pose entry without the half-height lift, so it stays at the base.
        poseStack.m_85836_();
        renderGroundRing(poseStack, w);
        poseStack.m_85849_();

        if (host != null) {
            renderHealthBar(poseStack, buffer, host, w, h);
        }

        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    @Nullable
    private static LivingEntity hostOf(CorruptionControllerEntity entity) {
        // A negative id marks a controller with no host.
        int id = entity.hostId();
        if (id < 0) {
            return null;
        }
        Entity e = entity.m_9236_().m_6815_(id);
        // An id that resolves to nothing, or to an entity that is not a LivingEntity, yields null.
        return e instanceof LivingEntity le ? le : null;
    }

    private void renderHealthBar(PoseStack poseStack, MultiBufferSource buffer, LivingEntity host,
                                 float hostW, float hostH) {
        // The floor of 1 on the maximum guards the division. The ratio is clamped to 0..1, so 15
        // of 20 gives 0.75.
        float max = Math.max(1.0F, host.m_21233_());
        float ratio = Mth.m_14036_(host.m_21223_() / max, 0.0F, 1.0F);
        // Bar width tracks the host width within fixed limits: width 0.6 gives 0.69, while width 2
        // gives 2.3, clamped to 1.2.
        float bw = Mth.m_14036_(hostW * 1.15F, 0.55F, 1.2F);
        float bh = 0.085F;
        float half = bw * 0.5F;

        poseStack.m_85836_();
        // Places the bar 0.42 above the host height.
        poseStack.m_252880_(0.0F, hostH + 0.42F, 0.0F);
        poseStack.m_252781_(this.f_114476_.m_253208_());
        Matrix4f m = poseStack.m_85850_().m_252922_();
        VertexConsumer vc = buffer.m_6299_(FxRenderTypes.SMOKE);

        // Order matters, since all quads lie at depth 0 and later ones cover earlier ones. The
        // order is a dark border 0.012 wider on each side, then the background, the green fill and
        // a lighter strip over the lower part of the fill.
        rect(vc, m, -half - 0.012F, -bh * 0.5F - 0.012F, half + 0.012F, bh * 0.5F + 0.012F,
                0.020F, 0.030F, 0.030F, 0.92F);
        rect(vc, m, -half, -bh * 0.5F, half, bh * 0.5F, 0.060F, 0.100F, 0.080F, 0.95F);
        if (ratio > 0.0F) {
            // Right edge of the fill: with bw 0.69 and ratio 0.75, half is 0.345 and fill is
            // -0.345 + 0.5175 = 0.1725.
            float fill = -half + bw * ratio;
            rect(vc, m, -half, -bh * 0.5F, fill, bh * 0.5F, 0.160F, 0.860F, 0.360F, 1.0F);
            rect(vc, m, -half, -bh * 0.5F, fill, -bh * 0.10F, 0.550F, 1.000F, 0.660F, 0.85F);
        }
        poseStack.m_85849_();
    }

    /**
     * Emits six vertices as two triangles that share the (x0,y0)–(x1,y1) diagonal, with one flat
     * colour and z fixed at 0.
     */
    private static void rect(VertexConsumer vc, Matrix4f m, float x0, float y0, float x1, float y1,
                             float r, float g, float b, float a) {
        vc.m_252986_(m, x0, y0, 0.0F).m_85950_(r, g, b, a).m_5752_();
        vc.m_252986_(m, x0, y1, 0.0F).m_85950_(r, g, b, a).m_5752_();
        vc.m_252986_(m, x1, y1, 0.0F).m_85950_(r, g, b, a).m_5752_();
        vc.m_252986_(m, x0, y0, 0.0F).m_85950_(r, g, b, a).m_5752_();
        vc.m_252986_(m, x1, y1, 0.0F).m_85950_(r, g, b, a).m_5752_();
        vc.m_252986_(m, x1, y0, 0.0F).m_85950_(r, g, b, a).m_5752_();
    }

    /**
     * Centres the quad at the current origin, with rx along x and ry along y.
     */
    private static void emitHalo(BufferBuilder bb, Matrix4f m, float rx, float ry,
                                 float r, float g, float b, float a) {
        FxSprites.quad(bb, m,
                0.0F, 0.0F, 0.0F, rx, 0.0F, 0.0F, 0.0F, ry, 0.0F,
                r, g, b, a);
    }

    private static void renderGroundRing(PoseStack poseStack, float w) {
        Tesselator tesselator = Tesselator.m_85913_();
        BufferBuilder bb = tesselator.m_85915_();
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        RenderType ringType = FxRenderTypes.RING;
        ringType.m_110185_();
        try {
            bb.m_166779_(VertexFormat.Mode.TRIANGLES, FxRenderTypes.FORMAT_TEX);
            // Ring half-size scaled by RING_BAND_RADIUS, with the quad lying flat in x–z at 0.06
            // above the origin.
            float r = (w * 0.5F + 0.30F) / RING_BAND_RADIUS;
            float y = 0.06F;
            FxSprites.quad(bb, matrix,
                    0.0F, y, 0.0F, r, 0.0F, 0.0F, 0.0F, 0.0F, r,
                    0.30F, 0.95F, 0.35F, 0.50F);
            BufferBuilder.RenderedBuffer buf = bb.m_231168_();
            if (buf != null) {
                BufferUploader.m_231202_(buf);
            }
        } finally {
            ringType.m_110188_();
        }
    }
}
