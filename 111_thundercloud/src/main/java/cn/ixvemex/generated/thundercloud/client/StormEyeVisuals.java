/*
 * Emits quads for a storm cloud's glowing eye: stacked disc layers split into rings and sectors,
 * plus spiral ribbon arms. Every vertex is lifted onto the flow surface through surfaceY and
 * written by one shared vertex helper. The shorter draw overloads fill in defaults: a new
 * SpiralCloudFlow with seed 0, HIGH detail, and a NaN camera height, which means both faces are
 * drawn.
 */
package cn.ixvemex.generated.thundercloud.client;

import cn.ixvemex.generated.thundercloud.config.CloudTypeSpec;

import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Matrix4f;

public final class StormEyeVisuals {
    private static final double TAU = Math.PI * 2.0;

    private StormEyeVisuals() {
    }

    public static void draw(VertexConsumer consumer, Matrix4f matrix, CloudTypeSpec spec,
                            double cx, double cy, double cz, double seconds, double fade) {
        draw(consumer, matrix, spec, new SpiralCloudFlow(spec), 0L, cx, cy, cz, seconds, fade);
    }

    public static void draw(VertexConsumer consumer, Matrix4f matrix, CloudTypeSpec spec, SpiralCloudFlow flow,
                            long seed, double cx, double cy, double cz, double seconds, double fade) {
        draw(consumer, matrix, spec, flow, seed, cx, cy, cz, seconds, fade, VortexCloudMesh.Detail.HIGH);
    }

    public static void draw(VertexConsumer consumer, Matrix4f matrix, CloudTypeSpec spec, SpiralCloudFlow flow,
                            long seed, double cx, double cy, double cz, double seconds, double fade,
                            VortexCloudMesh.Detail detail) {
        draw(consumer, matrix, spec, flow, seed, cx, cy, cz, seconds, fade, detail, Double.NaN);
    }

    /**
     * Returns without drawing when the eye spec is missing or disabled, or when fade is zero or
     * negative.
     */
    public static void draw(VertexConsumer consumer, Matrix4f matrix, CloudTypeSpec spec, SpiralCloudFlow flow,
                            long seed, double cx, double cy, double cz, double seconds, double fade,
                            VortexCloudMesh.Detail detail, double cameraY) {
        CloudTypeSpec.EyeSpec eye = spec.eye;
        if (eye == null || !eye.enabled || fade <= 0) return;
        // Layer count is clamped to 1..6.
        int layers = Math.max(1, Math.min(6, eye.layers));
        int color = eye.resolveEyeGlow(); int slot = CloudMaterialAtlas.slot(eye.texture);
        double alpha = Math.max(0.0, Math.min(1.0, eye.alpha)) * fade;
        // Outer eye radius: with cloud radius 100, flow inner 20 and sizeScale 1 this is min(38,
        // 15.33) = 15.33. sizeScale is floored at 0.5.
        double outer = Math.min(spec.clampedRadius() * 0.38,
                flow.inner() * 2.3 * Math.max(0.5, eye.sizeScale) / 3.0);
        // speedScale is clamped to 0.1..4 before dividing: a 60 s rotation period with speedScale
        // 2 gives a 30 s eye period.
        double period = spec.rotationPeriod() / Math.max(0.1, Math.min(4.0, eye.speedScale));
        // Angle in radians within the current period, shifted by the seed angle: at 45 s with a 30
        // s period the rotation is π minus the seed angle.
        double rotation = seconds % period * TAU / period - SpiralCloudFlow.seedAngle(seed);
        int rings = detail.eyeRings, sectors = detail.eyeSectors, ribbonSteps = detail.ribbonSteps;
        // Only the face toward the camera is drawn, unless the camera is within the cloud's thickness.
        boolean bothSides = Double.isNaN(cameraY) || Math.abs(cameraY - cy) < spec.clampedThickness();
        // The side loop below steps by 2, so it visits −1 and 1 for both faces, or only the chosen
        // face.
        int firstSide = bothSides ? -1 : (cameraY > cy ? 1 : -1), lastSide = bothSides ? 1 : firstSide;
        for (int side = firstSide; side <= lastSide; side += 2) {
        for (int layer = 0; layer < layers; layer++) {
            double phase = rotation + layer * 0.21;
            // Each deeper layer is turned 0.21 rad further, shrinks by 7% and loses 0.035
            // strength. Layer 5 has 0.65 of the outer radius and 0.185 × alpha.
            double radius = outer * (1.0 - layer * 0.07), strength = alpha * (0.36 - layer * 0.035);
            for (int ring = 0; ring < rings; ring++) {
                // Ring 0 starts at the center, so the innermost ring is a filled disc.
                double r0 = radius * ring / rings, r1 = radius * (ring + 1) / rings;
                for (int segment = 0; segment < sectors; segment++) {
                    double a0 = TAU * segment / sectors + phase, a1 = TAU * (segment + 1) / sectors + phase;
                    // Four vertices per quad, in order inner-start, outer-start, outer-end,
                    // inner-end.
                    eyeVertex(consumer, matrix, slot, flow, seed, seconds, side, layer, cx, cy, cz, r0, a0, radius, phase, color, strength);
                    eyeVertex(consumer, matrix, slot, flow, seed, seconds, side, layer, cx, cy, cz, r1, a0, radius, phase, color, strength);
                    eyeVertex(consumer, matrix, slot, flow, seed, seconds, side, layer, cx, cy, cz, r1, a1, radius, phase, color, strength);
                    eyeVertex(consumer, matrix, slot, flow, seed, seconds, side, layer, cx, cy, cz, r0, a1, radius, phase, color, strength);
                }
            }
        }
        // Ribbon arms are emitted inside the side loop, so each drawn face gets its own set.
        int arms = spec.clampedSwirlArms();
        for (int arm = 0; arm < arms; arm++) {
            for (int s = 0; s < ribbonSteps; s++) {
                double t0 = (double) s / ribbonSteps, t1 = (double) (s + 1) / ribbonSteps;
                // strip runs −1 and 0, making two quads across edges −1, 0 and 1. Only edge 0 is
                // opaque, so each ribbon fades toward both borders.
                for (int strip = -1; strip < 1; strip++) {
                    ribbonVertex(consumer, matrix, slot, flow, seed, seconds, side, cx, cy, cz, arm, arms, t0, strip, rotation, color, alpha);
                    ribbonVertex(consumer, matrix, slot, flow, seed, seconds, side, cx, cy, cz, arm, arms, t1, strip, rotation, color, alpha);
                    ribbonVertex(consumer, matrix, slot, flow, seed, seconds, side, cx, cy, cz, arm, arms, t1, strip + 1, rotation, color, alpha);
                    ribbonVertex(consumer, matrix, slot, flow, seed, seconds, side, cx, cy, cz, arm, arms, t0, strip + 1, rotation, color, alpha);
                }
            }
        }
        }
    }

    /**
     * f is the vertex's fraction of the layer radius. The wave gives three bright lobes per turn
     * that twist with f, and swirl keeps the result within 0.44..1. Opacity is further shaped by
     * two AlphaBaker.smoothstep factors over f.
     */
    private static void eyeVertex(VertexConsumer consumer, Matrix4f matrix, int slot, SpiralCloudFlow flow, long seed,
                                  double seconds, int side, int layer, double cx, double cy, double cz, double r,
                                  double angle, double outer, double phase, int color, double alpha) {
        double f = r / outer;
        double wave = 0.5 + 0.5 * Math.cos((angle - phase) * 3.0 + f * 10.0);
        double swirl = 0.44 + 0.56 * wave * wave;
        double opacity = alpha * AlphaBaker.smoothstep(0.04, 0.3, f) * AlphaBaker.smoothstep(1.0, 0.48, f) * swirl;
        double x = Math.cos(angle) * r, z = Math.sin(angle) * r;
        // The per-side offset of 0.10 plus 0.018 per layer keeps stacked layers apart and off the
        // surface.
        double y = flow.surfaceY(x, z, seed, seconds, side) + side * (0.10 + layer * 0.018);
        // UVs are centered at 0.5 with reach 0.48. Subtracting phase turns the texture together
        // with the geometry.
        vertex(consumer, matrix, cx + x, cy + y, cz + z, color, opacity,
                CloudMaterialAtlas.u(slot, 0.5 + Math.cos(angle - phase) * f * 0.48),
                CloudMaterialAtlas.v(slot, 0.5 + Math.sin(angle - phase) * f * 0.48));
    }

    /**
     * Ribbon radius runs from 0.15 to 1.95 times flow inner. The angle winds back by log1p(4t) ×
     * 2.5, about 4.02 rad at t = 1.
     */
    private static void ribbonVertex(VertexConsumer consumer, Matrix4f matrix, int slot, SpiralCloudFlow flow,
                                     long seed, double seconds, int side, double cx, double cy, double cz, int arm,
                                     int arms, double t, int strip, double rotation, int color, double alpha) {
        double r = flow.inner() * (0.15 + t * 1.8);
        double angle = arm * TAU / arms - Math.log1p(t * 4.0) * 2.5 + rotation;
        // Width grows along the ribbon, from 0.0015 to 0.0045 of the flow radius per strip step.
        r += strip * flow.radius() * (0.0015 + t * 0.0030);
        // sin(πt) makes the ribbon vanish at both ends and peak at 0.34 × alpha at its middle.
        double opacity = strip == 0 ? alpha * 0.34 * Math.sin(Math.PI * t) : 0.0;
        double x = Math.cos(angle) * r, z = Math.sin(angle) * r;
        // The 0.17 offset places the ribbons outside the first eye layer's 0.10.
        double y = flow.surfaceY(x, z, seed, seconds, side) + side * 0.17;
        vertex(consumer, matrix, cx + x, cy + y, cz + z, color, opacity,
                CloudMaterialAtlas.u(slot, t), CloudMaterialAtlas.v(slot, 0.5 + strip * 0.45));
    }

    /**
     * RGB is unpacked from a packed int, and alpha is clamped to 0..1 and truncated to 0..255; 0.5
     * becomes 127.
     */
    private static void vertex(VertexConsumer consumer, Matrix4f matrix, double x, double y, double z,
                               int rgb, double alpha, float u, float v) {
        consumer.m_252986_(matrix, (float) x, (float) y, (float) z)
                .m_6122_(rgb >>> 16 & 255, rgb >>> 8 & 255, rgb & 255, (int) (Math.max(0.0, Math.min(1.0, alpha)) * 255.0))
                .m_7421_(u, v).m_5752_();
    }
}
