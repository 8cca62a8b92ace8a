package com.brisarel;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * Renders a three-segment life bar above any living entity carrying a
 * {@linkplain LifeScar life scar}, so that scar obstruction can be told apart from
 * ordinary missing health at a glance.
 *
 * <p>The segments, drawn left to right, come from {@link LifeScar#barSegments}:
 *
 * <ol>
 *   <li><strong>Current health</strong>.</li>
 *   <li><strong>Scar-obstructed</strong> — the max health the scar has taken away.</li>
 *   <li><strong>Missing</strong> — ordinary lost health within the effective max.</li>
 * </ol>
 *
 * The bar always spans the full width and faces the camera. Visual only; the actual
 * max-health reduction is the attribute modifier in {@link LifeScar}.
 */
@Mod.EventBusSubscriber(value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class LifeBarRenderer {

    /**
     * Full bar width in pose units. The three segment widths add up to it, because barSegments
     * renormalizes its fractions to sum to 1 unless all are zero.
     */
    private static final float WIDTH = 0.9f;
    private static final float HEIGHT = 0.11f;
    /**
     * Gap above the entity's height at which the bar's center sits.
     */
    private static final float OFFSET = 0.55f;

    private static final int COLOR_CURRENT = 0xFFD63A3E;
    private static final int COLOR_OBSTRUCTION = 0xFF4A4A55;
    private static final int COLOR_REMAINING = 0xFF2A1418;
    private static final int COLOR_BORDER = 0xFF0A0507;

    private LifeBarRenderer() {
    }

    @SubscribeEvent
    public static void onRenderLiving(RenderLivingEvent.Post<?, ?> event) {
        EventListenerGuard.run("LifeBarRenderer.onRenderLiving",
                () -> onRenderLivingInner(event));
    }

    private static void onRenderLivingInner(RenderLivingEvent.Post<?, ?> event) {
        LivingEntity entity = event.getEntity();
        if (!EternityConfig.get(EternityConfig.LIFE_BAR_ENABLED)) return;
        double scar = LifeScar.of(entity);
        // Unscarred entities draw nothing, so ordinary damage alone never shows this bar.
        if (scar <= 0) return;
        // No bar for invisible entities or spectators.
        if (entity.m_20145_() || entity.m_5833_()) return;

        float current = entity.m_21223_();
        float effectiveMax = entity.m_21233_();
        float originalMax = (float) (effectiveMax + scar);
        float[] seg = LifeScar.barSegments(current, effectiveMax, scar);
        float curW = WIDTH * seg[0];
        float obsW = WIDTH * seg[1];
        float remW = WIDTH * seg[2];

        Minecraft mc = Minecraft.m_91087_();
        Camera camera = mc.f_91063_.m_109153_();
        camera.m_90583_();

        PoseStack pose = event.getPoseStack();
        pose.m_85836_();
        pose.m_85837_(0, entity.m_20206_() + OFFSET, 0);
        // Face the camera, then flip so the quads read upright.
        pose.m_252781_(Axis.f_252436_.m_252977_(-camera.m_90590_()));
        pose.m_252781_(Axis.f_252529_.m_252977_(camera.m_90589_()));
        pose.m_85841_(-1f, -1f, 1f);

        Matrix4f matrix = pose.m_85850_().m_252922_();
        MultiBufferSource bufferSource = event.getMultiBufferSource();
        int light = 0xF000F0;

        // Border frame, 0.02 larger than the bar on every side.
        quad(bufferSource, matrix, -0.47f, -0.075f, 0.94f, 0.15f, COLOR_BORDER, light);

        // Segments are laid end to end from the left edge, each call returning the next x.
        // Example: seg {0.5, 0.3, 0.2} gives widths 0.45, 0.27 and 0.18, spanning -0.45 to 0.45.
        float x = -WIDTH / 2f;
        x = drawSegment(bufferSource, matrix, x, curW, COLOR_CURRENT, light);
        x = drawSegment(bufferSource, matrix, x, obsW, COLOR_OBSTRUCTION, light);
        drawSegment(bufferSource, matrix, x, remW, COLOR_REMAINING, light);

        // Pairs with the push above, so later renderers get the pose back unchanged.
        pose.m_85849_();
    }

    /** Draws one vertically-centered segment of {@code width} starting at {@code x}; returns the next x. */
    private static float drawSegment(MultiBufferSource bufferSource, Matrix4f matrix,
                                     float x, float width, int argb, int light) {
        // Near-zero fractions emit no quad and leave x where it was, so the next segment starts
        // flush.
        if (width <= 0.0001f) return x;
        quad(bufferSource, matrix, x, -HEIGHT / 2f, width, HEIGHT, argb, light);
        return x + width;
    }

    private static void quad(MultiBufferSource bufferSource, Matrix4f matrix,
                             float x, float y, float w, float h, int argb, int light) {
        // Unpacks ARGB into 0–1 channels. For example, 0xFF alpha becomes 1.0, fully opaque.
        float a = ((argb >> 24) & 0xFF) / 255f;
        float r = ((argb >> 16) & 0xFF) / 255f;
        float g = ((argb >> 8) & 0xFF) / 255f;
        float b = (argb & 0xFF) / 255f;
        VertexConsumer vc = bufferSource.m_6299_(RenderType.m_269058_());
        // Every quad uses this same vertex order, so all of them share one winding after the flip.
        vertex(vc, matrix, x, y + h, r, g, b, a, light);
        vertex(vc, matrix, x + w, y + h, r, g, b, a, light);
        vertex(vc, matrix, x + w, y, r, g, b, a, light);
        vertex(vc, matrix, x, y, r, g, b, a, light);
    }

    private static void vertex(VertexConsumer vc, Matrix4f matrix,
                               float x, float y, float r, float g, float b, float a, int light) {
        vc.m_252986_(matrix, x, y, 0f)
                .m_85950_(r, g, b, a)
                .m_85969_(light)
                .m_5752_();
    }
}
