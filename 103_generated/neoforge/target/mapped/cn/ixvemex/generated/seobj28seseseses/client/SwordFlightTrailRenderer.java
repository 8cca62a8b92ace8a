package cn.ixvemex.generated.seobj28seseseses.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.phys.Vec3;

/**
 * Extends RenderType only to reach its protected state constants; the constructor is never called.
 */
final class SwordFlightTrailRenderer extends RenderType {
    private SwordFlightTrailRenderer() {
        super("slashblade_casket_flight_trail", DefaultVertexFormat.POSITION_COLOR,
                VertexFormat.Mode.QUADS, 4096, false, false, () -> {}, () -> {});
    }

    private static final RenderType GLOW = create(
            "slashblade_casket_flight_trail", DefaultVertexFormat.POSITION_COLOR,
            VertexFormat.Mode.QUADS, 4096, false, false,
            RenderType.CompositeState.builder()
                    .setShaderState(SwordFlightTrailRenderer.RENDERTYPE_LIGHTNING_SHADER)
                    .setTransparencyState(SwordFlightTrailRenderer.LIGHTNING_TRANSPARENCY)
                    .setCullState(SwordFlightTrailRenderer.NO_CULL)
                    .setDepthTestState(SwordFlightTrailRenderer.LEQUAL_DEPTH_TEST)
                    .setWriteMaskState(SwordFlightTrailRenderer.COLOR_WRITE)
                    .createCompositeState(false));

    static void draw(SwordFlightTrail trail, double time, Vec3 camera, PoseStack pose,
                     MultiBufferSource.BufferSource buffers) {
        // Fewer than two samples cannot form a visible segment.
        if (trail.size() < 2) return;
        VertexConsumer vertices = buffers.getBuffer(GLOW);
        trail.segments(time, (start, end, startFade, endFade) -> {
            Vec3 direction = end.subtract(start);
            Vec3 toCamera = camera.subtract(start.add(end).scale(0.5D));
            // The side vector faces the camera, so the ribbon lies flat toward the viewer.
            Vec3 side = direction.cross(toCamera);
            // If the segment points straight at the camera, world up and then world X are tried; a
            // zero-length segment is skipped.
            if (side.lengthSqr() < 1.0E-10D) side = direction.cross(new Vec3(0.0D, 1.0D, 0.0D));
            if (side.lengthSqr() < 1.0E-10D) side = direction.cross(new Vec3(1.0D, 0.0D, 0.0D));
            if (side.lengthSqr() < 1.0E-10D) return;
            side = side.normalize();
            // Two ribbons per segment: a wide faint outer glow and a narrow bright core.
            ribbon(vertices, pose, camera, start, end, side, 0.130D, startFade, endFade,
                    65, 190, 255, 80);
            ribbon(vertices, pose, camera, start, end, side, 0.036D, startFade, endFade,
                    195, 245, 255, 200);
        });
    }

    /**
     * Flushes the glow batch; call it after draw so the queued quads are rendered.
     */
    static void finish(MultiBufferSource.BufferSource buffers) { buffers.endBatch(GLOW); }

    private static void ribbon(VertexConsumer out, PoseStack pose, Vec3 camera, Vec3 start, Vec3 end,
                               Vec3 side, double width, double startFade, double endFade,
                               int red, int green, int blue, int alpha) {
        Vec3 startRel = start.subtract(camera);
        Vec3 endRel = end.subtract(camera);
        // Width shrinks with the square root of fade, so fade 0.25 gives half width.
        Vec3 startOffset = side.scale(width * Math.sqrt(startFade));
        Vec3 endOffset = side.scale(width * Math.sqrt(endFade));
        int startAlpha = (int) (alpha * startFade);
        int endAlpha = (int) (alpha * endFade);
        // Two quads share the centre line at full alpha and fade to alpha 0 at each outer edge,
        // giving a soft-edged strip.
        vertex(out, pose, startRel.subtract(startOffset), red, green, blue, 0);
        vertex(out, pose, startRel, red, green, blue, startAlpha);
        vertex(out, pose, endRel, red, green, blue, endAlpha);
        vertex(out, pose, endRel.subtract(endOffset), red, green, blue, 0);
        vertex(out, pose, startRel, red, green, blue, startAlpha);
        vertex(out, pose, startRel.add(startOffset), red, green, blue, 0);
        vertex(out, pose, endRel.add(endOffset), red, green, blue, 0);
        vertex(out, pose, endRel, red, green, blue, endAlpha);
    }

    private static void vertex(VertexConsumer out, PoseStack pose, Vec3 point, int red, int green,
                               int blue, int alpha) {
        out.vertex(pose.last().pose(), (float) point.x, (float) point.y,
                        (float) point.z)
                .color(red, green, blue, alpha).endVertex();
    }
}
