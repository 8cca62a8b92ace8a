/*
 * Writes coloured rings, tubes and helices into a caller's VertexConsumer under a given pose
 * matrix. COS and SIN hold a circle computed once and shared by tube and ringBand, while helix
 * computes its own angles. Every vertex goes through the private vertex helper, which writes only
 * position and colour, and each loop step emits four vertices.
 */
package cn.ixvemex.generated.idxianidxianaquapir.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Matrix4f;

/** Small shared geometry writer for the light effects. */
final class LightGeometry {
    private static final int SIDES = 24;
    /**
     * The tables hold SIDES + 1 entries so index i + 1 stays valid at the last step; entry 24 lies
     * at 2π, matching entry 0, which closes the circle in 15-degree steps.
     */
    private static final float[] COS = new float[SIDES + 1];
    private static final float[] SIN = new float[SIDES + 1];

    static {
        for (int i = 0; i <= SIDES; i++) {
            double angle = Math.PI * 2.0D * i / SIDES;
            COS[i] = (float) Math.cos(angle);
            SIN[i] = (float) Math.sin(angle);
        }
    }

    private LightGeometry() {
    }

    static void tube(VertexConsumer out, Matrix4f pose, float fromZ, float toZ,
                     float fromRadius, float toRadius, float red, float green, float blue,
                     float fromAlpha, float toAlpha) {
        // Joins the fromRadius circle at fromZ to the toRadius circle at toZ in 24 strips, with
        // alpha going from fromAlpha to toAlpha; equal radii give a cylinder and a zero radius
        // gives a cone.
        for (int i = 0; i < SIDES; i++) {
            vertex(out, pose, COS[i] * fromRadius, SIN[i] * fromRadius, fromZ,
                    red, green, blue, fromAlpha);
            vertex(out, pose, COS[i + 1] * fromRadius, SIN[i + 1] * fromRadius, fromZ,
                    red, green, blue, fromAlpha);
            vertex(out, pose, COS[i + 1] * toRadius, SIN[i + 1] * toRadius, toZ,
                    red, green, blue, toAlpha);
            vertex(out, pose, COS[i] * toRadius, SIN[i] * toRadius, toZ,
                    red, green, blue, toAlpha);
        }
    }

    /** A flat band in the XZ plane, brightest midway and fading out at its inner and outer edges. */
    static void ring(VertexConsumer out, Matrix4f pose, float radius, float width, float alpha) {
        // Clamped at zero: radius 1 and width 0.4 give inner 0.6 and middle 0.8, while width 2
        // gives inner 0 and middle 0.5, a filled disc.
        float inner = Math.max(0.0F, radius - width);
        float middle = (inner + radius) * 0.5F;
        ringBand(out, pose, inner, middle, 0.0F, alpha);
        ringBand(out, pose, middle, radius, alpha, 0.0F);
    }

    private static void ringBand(VertexConsumer out, Matrix4f pose, float inner, float outer,
                                 float innerAlpha, float outerAlpha) {
        // The y coordinate is fixed at zero and the colour is fixed; alpha runs from innerAlpha to
        // outerAlpha across the band.
        for (int i = 0; i < SIDES; i++) {
            vertex(out, pose, COS[i] * inner, 0.0F, SIN[i] * inner,
                    0.38F, 1.0F, 0.88F, innerAlpha);
            vertex(out, pose, COS[i] * outer, 0.0F, SIN[i] * outer,
                    0.38F, 1.0F, 0.88F, outerAlpha);
            vertex(out, pose, COS[i + 1] * outer, 0.0F, SIN[i + 1] * outer,
                    0.38F, 1.0F, 0.88F, outerAlpha);
            vertex(out, pose, COS[i + 1] * inner, 0.0F, SIN[i + 1] * inner,
                    0.38F, 1.0F, 0.88F, innerAlpha);
        }
    }

    static void helix(VertexConsumer out, Matrix4f pose, float fromZ, float toZ,
                      float radius, float width, float phase, float turns, float alpha) {
        final int steps = 32;
        // Each step advances the angle by turns times 2π over 32, so two turns give 22.5 degrees
        // per step, while z moves linearly from fromZ to toZ.
        for (int i = 0; i < steps; i++) {
            float u = i / (float) steps;
            float v = (i + 1) / (float) steps;
            double a = phase + u * Math.PI * 2.0D * turns;
            double b = phase + v * Math.PI * 2.0D * turns;
            float ax = (float) Math.cos(a);
            float ay = (float) Math.sin(a);
            float bx = (float) Math.cos(b);
            float by = (float) Math.sin(b);
            float az = fromZ + (toZ - fromZ) * u;
            float bz = fromZ + (toZ - fromZ) * v;
            // Alpha follows sin(πu), so it is zero at both ends and full at the midpoint.
            float aa = alpha * (float) Math.sin(Math.PI * u);
            float ba = alpha * (float) Math.sin(Math.PI * v);
            vertex(out, pose, ax * (radius - width), ay * (radius - width), az, 0.65F, 1.0F, 0.94F, aa);
            vertex(out, pose, ax * radius, ay * radius, az, 0.65F, 1.0F, 0.94F, aa);
            vertex(out, pose, bx * radius, by * radius, bz, 0.65F, 1.0F, 0.94F, ba);
            vertex(out, pose, bx * (radius - width), by * (radius - width), bz, 0.65F, 1.0F, 0.94F, ba);
        }
    }

    private static void vertex(VertexConsumer out, Matrix4f pose, float x, float y, float z,
                               float red, float green, float blue, float alpha) {
        out.m_252986_(pose, x, y, z).m_85950_(red, green, blue, alpha).m_5752_();
    }
}
