package cn.ixvemex.generated.slashbladecasket.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.phys.Vec3;

/**
 * Subclass only to reach RenderType's protected state constants; it is never instantiated for
 * drawing.
 */
final class SwordFlightTrailRenderer extends RenderType {
    private static final RenderType GLOW = create(
            "slashblade_casket_flight_trail",
            DefaultVertexFormat.POSITION_COLOR,
            VertexFormat.Mode.QUADS,
            4096,
            false,
            false,
            CompositeState.builder()
                    .setShaderState(RENDERTYPE_LIGHTNING_SHADER)
                    .setTransparencyState(LIGHTNING_TRANSPARENCY)
                    .setCullState(NO_CULL)
                    .setDepthTestState(LEQUAL_DEPTH_TEST)
                    .setWriteMaskState(COLOR_WRITE)
                    .createCompositeState(false));

    private SwordFlightTrailRenderer() {
        super("slashblade_casket_flight_trail", DefaultVertexFormat.POSITION_COLOR,
                VertexFormat.Mode.QUADS, 4096, false, false, () -> {}, () -> {});
    }

    static void draw(SwordFlightTrail trail, double now, Vec3 camera, PoseStack pose,
            MultiBufferSource.BufferSource buffers) {
        // Under two samples there is no segment beyond the stub from the current position, so
        // nothing is drawn.
        if (trail.size() < 2) return;
        VertexConsumer out = buffers.getBuffer(GLOW);
        trail.segments(now, (start, end, startFade, endFade) -> {
            Vec3 lengthAxis = end.subtract(start);
            // Ribbon faces the camera; fall back to fixed axes when the segment points at it.
            Vec3 side = lengthAxis.cross(camera.subtract(start.add(end).scale(0.5D)));
            if (side.lengthSqr() < 1.0E-10D) {
                side = lengthAxis.cross(new Vec3(0.0D, 1.0D, 0.0D));
            }
            if (side.lengthSqr() < 1.0E-10D) {
                side = lengthAxis.cross(new Vec3(1.0D, 0.0D, 0.0D));
            }
            // A zero-length segment gives no usable side, so it is skipped.
            if (side.lengthSqr() < 1.0E-10D) return;
            side = side.normalize();
            ribbon(out, pose, camera, start, end, side, 0.130D,
                    startFade, endFade, 65, 190, 255, 80);
            ribbon(out, pose, camera, start, end, side, 0.036D,
                    startFade, endFade, 195, 245, 255, 200);
        });
    }

    /**
     * Must be called after all draws to flush the batched glow buffer.
     */
    static void finish(MultiBufferSource.BufferSource buffers) {
        buffers.endBatch(GLOW);
    }

    /**
     * Draws two quads mirrored about the centre line. Alpha is full on the spine and 0 at the
     * edges, and the width shrinks with the square root of the fade.
     */
    private static void ribbon(VertexConsumer out, PoseStack pose, Vec3 camera,
            Vec3 startWorld, Vec3 endWorld, Vec3 side, double width,
            double startFade, double endFade, int red, int green, int blue, int maxAlpha) {
        // Makes positions camera-relative, as the pose matrix expects.
        Vec3 start = startWorld.subtract(camera);
        Vec3 end = endWorld.subtract(camera);
        Vec3 startSide = side.scale(width * Math.sqrt(startFade));
        Vec3 endSide = side.scale(width * Math.sqrt(endFade));
        int startAlpha = (int) (maxAlpha * startFade);
        int endAlpha = (int) (maxAlpha * endFade);
        vertex(out, pose, start.subtract(startSide), red, green, blue, 0);
        vertex(out, pose, start, red, green, blue, startAlpha);
        vertex(out, pose, end, red, green, blue, endAlpha);
        vertex(out, pose, end.subtract(endSide), red, green, blue, 0);
        vertex(out, pose, start, red, green, blue, startAlpha);
        vertex(out, pose, start.add(startSide), red, green, blue, 0);
        vertex(out, pose, end.add(endSide), red, green, blue, 0);
        vertex(out, pose, end, red, green, blue, endAlpha);
    }

    private static void vertex(VertexConsumer out, PoseStack pose, Vec3 point, int red, int green,
            int blue, int alpha) {
        out.addVertex(pose.last().pose(), (float) point.x, (float) point.y, (float) point.z)
                .setColor(red, green, blue, alpha);
    }
}
