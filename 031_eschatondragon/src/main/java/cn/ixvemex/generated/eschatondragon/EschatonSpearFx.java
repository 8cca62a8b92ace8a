/*
 * Draws the client-side glow of a spear in flight: a two-layer trail built from the spear's
 * recorded positions and turned to face the camera, plus a cross-shaped star at its head. When a
 * spear has landed near the camera, it also triggers a screen shake once per spear ID. render
 * builds a camera basis, runs the shake check and hands off to draw, which calls drawnTrail and
 * then crossStar. All geometry ends up in ribbon, spike and quad, which emit double-sided quads
 * through vertex. recordHeading is called separately by the renderer and adds the trail points
 * that drawnTrail reads, using the same static scratch arrays.
 */
package cn.ixvemex.generated.eschatondragon;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class EschatonSpearFx {
    // The trail is drawn in world space, relative to the spear's head.
    //
    //   halo    — wide faint orange-gold ribbon.
    //   core    — bright butter-white inner ribbon.
    //   star    — cross-shaped sparkle that fades in once the spear has
    //             flown a while.
    //
    // halo/core share the same trail vertices; they differ only in color,
    // width and alpha. Each segment's ribbon side is perpendicular to both
    // the segment and the direction to the eye, so it faces the camera.

    private static final float TRAIL_MAX_LENGTH = 7.0F;
    /**
     * Half width of the core ribbon at full shape. trailWidthShape scales it at each point, and
     * the halo multiplies it by TRAIL_HALO_WIDTH, so a full-shape halo reaches about 0.17 × 2.2 ≈
     * 0.37 to each side.
     */
    private static final float TRAIL_HALF_WIDTH = 0.17F;
    private static final float TRAIL_HALO_WIDTH = 2.2F;
    /**
     * One slot holds the head point at the origin, which leaves room for 40 recorded samples.
     * drawnTrail stops at this many points even if 7 blocks have not been covered.
     */
    private static final int TRAIL_MAX_POINTS = 41;
    /**
     * Scratch path built by drawnTrail and rewritten on every call. Because it is shared static
     * state, calls must not overlap. PATH_T holds each point's fraction of TRAIL_MAX_LENGTH,
     * PATH_W its half width and PATH_A its alpha.
     */
    private static final double[] PATH_X = new double[TRAIL_MAX_POINTS];
    private static final double[] PATH_Y = new double[TRAIL_MAX_POINTS];
    private static final double[] PATH_Z = new double[TRAIL_MAX_POINTS];
    private static final float[] PATH_T = new float[TRAIL_MAX_POINTS];
    private static final float[] PATH_W = new float[TRAIL_MAX_POINTS];
    private static final float[] PATH_A = new float[TRAIL_MAX_POINTS];
    /**
     * Receives one x, y, z sample from trailPoint; recordHeading and drawnTrail both use it.
     */
    private static final double[] SAMPLE = new double[3];

    private static final double HEADING_BACKTRACK = 0.5D;
    private static final int HEADING_MAX_SAMPLES = 6;

    private static final float STAR_START_DISTANCE = 10.0F;
    private static final float STAR_RAMP_DISTANCE = 30.0F;
    private static final float STAR_SPIKE_HALF_LENGTH = 1.7F;
    private static final float STAR_SPIKE_HALF_WIDTH = 0.03F;
    private static final float STAR_CORE_OUTER = 0.32F;
    private static final float STAR_CORE_INNER = 0.06F;
    private static final float STAR_MAX_BRIGHTNESS = 0.85F;
    /**
     * Every 30 units of flown distance add the star's base size again, with no upper bound.
     */
    private static final float STAR_DISTANCE_GROWTH_DIVISOR = 30.0F;
    /**
     * Maximum camera distance for a landing shake, its peak amplitude, and the duration passed to
     * EschatonShader.triggerShake.
     */
    private static final float LAND_SHAKE_RANGE = 18.0F;
    private static final float LAND_SHAKE_AMP = 1.6F;
    private static final int LAND_SHAKE_TICKS = 8;

    /**
     * IDs of spears whose landing has already been handled, so a landed spear that is rendered
     * every frame shakes only on the first frame handled. The whole set is dropped once it holds
     * more than 128 IDs.
     */
    private static final Set<UUID> LAND_SHAKEN = new HashSet<>();

    // Trail and star colors. RenderType.lightning() blends additively, so
    // lowering these values dims the whole weapon FX.
    private static final float HALO_R = 1.00F;
    private static final float HALO_G = 0.62F;
    private static final float HALO_B = 0.20F;
    private static final float CORE_R = 1.00F;
    private static final float CORE_G = 0.94F;
    private static final float CORE_B = 0.76F;
    private static final float STAR_R = 1.00F;
    private static final float STAR_G = 0.90F;
    private static final float STAR_B = 0.62F;
    private static final float STAR_CORE_R = 1.00F;
    private static final float STAR_CORE_G = 0.97F;
    private static final float STAR_CORE_B = 0.86F;

    private EschatonSpearFx() {
    }

    /**
     * Per-frame entry point. Trail vertices are given relative to the interpolated head, so the
     * pose must sit at the spear without the model's rotation. The renderer pops that rotation
     * before calling this method.
     */
    public static void render(EschatonSpearEntity spear, float partialTick, PoseStack pose, MultiBufferSource buffers) {
        if (!EschatonRenderSettings.weaponFx()) {
            return;
        }
        Camera camera = Minecraft.getInstance().gameRenderer.getMainCamera();
        Vec3 here = new Vec3(
                Mth.lerp(partialTick, spear.xOld, spear.getX()),
                Mth.lerp(partialTick, spear.yOld, spear.getY()),
                Mth.lerp(partialTick, spear.zOld, spear.getZ()));
        // Camera position expressed in the same head-relative frame as the trail points. Its
        // length is the camera distance used for the shake.
        Vec3 eye = camera.getPosition().subtract(here);

        Vec3 look = toVec3(camera.getLookVector());
        Vec3 camUp = toVec3(camera.getUpVector());
        // Screen-right and screen-up for the star's spikes. If look and up are parallel, the cross
        // product collapses, and the fixed axes below keep the star drawable.
        Vec3 right = look.cross(camUp).normalize();
        if (right.lengthSqr() < 1.0E-8D) {
            right = new Vec3(1.0D, 0.0D, 0.0D);
        }
        Vec3 up = right.cross(look).normalize();
        if (up.lengthSqr() < 1.0E-8D) {
            up = new Vec3(0.0D, 1.0D, 0.0D);
        }

        // A landed spear shakes the screen once, scaled by distance.
        landedShake(spear, here, eye.length());
        // The shake call must stay above this return, because landed spears leave the method here.
        if (spear.hasLanded()) {
            // A landed spear draws no trail or star.
            return;
        }

        // With additive blending, overlapping halo, core and star add their brightness instead of
        // hiding one another.
        VertexConsumer vc = buffers.getBuffer(RenderType.lightning());
        draw(vc, pose.last().pose(), right, up, eye, here, spear);
    }

    /**
     * Records the spear's current interpolated position into its trail and
     * returns the flight direction, measured from the sample roughly half a
     * block of flight back (at most six samples) to the current position.
     * Returns null when there are no samples or the direction is degenerate.
     */
    public static Vec3 recordHeading(EschatonSpearEntity spear, float partialTick) {
        Vec3 here = new Vec3(
                Mth.lerp(partialTick, spear.xOld, spear.getX()),
                Mth.lerp(partialTick, spear.yOld, spear.getY()),
                Mth.lerp(partialTick, spear.zOld, spear.getZ()));
        // Each call records a point, so how dense the trail is depends on how often the caller
        // runs this.
        spear.recordTrailPoint(here.x, here.y, here.z);
        int count = spear.trailPointCount();
        if (count <= 0) {
            return null;
        }
        double px = here.x;
        double py = here.y;
        double pz = here.z;
        double bx = px;
        double by = py;
        double bz = pz;
        double acc = 0.0D;
        int used = 0;
        // Walks backwards from the newest sample, summing the gaps between samples, until half a
        // block is covered or six samples are used. If the newest sample equals here and older
        // ones are 0.2 apart, acc runs 0, 0.2, 0.4, 0.6 and the loop stops on the fourth sample.
        for (int i = count - 1; i >= 0 && used < HEADING_MAX_SAMPLES; i--) {
            spear.trailPoint(i, SAMPLE);
            double dx = SAMPLE[0] - px;
            double dy = SAMPLE[1] - py;
            double dz = SAMPLE[2] - pz;
            acc += Math.sqrt(dx * dx + dy * dy + dz * dz);
            // The last visited sample becomes both the base of the direction and the start point
            // for the next gap.
            bx = SAMPLE[0];
            by = SAMPLE[1];
            bz = SAMPLE[2];
            px = bx;
            py = by;
            pz = bz;
            used++;
            if (acc >= HEADING_BACKTRACK) {
                break;
            }
        }
        // Measuring from a sample up to half a block back follows the recent curve of flight
        // rather than only the latest step.
        Vec3 dir = here.subtract(bx, by, bz);
        return dir.lengthSqr() < 1.0E-8D ? null : dir.normalize();
    }

    /**
     * The ID is stored before the range check, so a spear that lands out of range never shakes,
     * even if the camera later moves closer.
     */
    private static void landedShake(EschatonSpearEntity spear, Vec3 here, double distance) {
        if (!spear.hasLanded() || LAND_SHAKEN.contains(spear.getUUID())) {
            return;
        }
        if (LAND_SHAKEN.size() > 128) {
            LAND_SHAKEN.clear();
        }
        LAND_SHAKEN.add(spear.getUUID());
        if (distance >= LAND_SHAKE_RANGE) {
            return;
        }
        // Quadratic falloff. At 9 blocks the falloff is 0.5, giving an amplitude of 1.6 × 0.25 =
        // 0.4; at 0 blocks the full 1.6 applies.
        float falloff = 1.0F - (float) (distance / LAND_SHAKE_RANGE);
        EschatonShader.triggerShake(LAND_SHAKE_TICKS, LAND_SHAKE_AMP * falloff * falloff);
    }

    private static void draw(
            VertexConsumer vc,
            Matrix4f matrix,
            Vec3 right,
            Vec3 up,
            Vec3 eye,
            Vec3 head,
            EschatonSpearEntity spear) {
        drawnTrail(vc, matrix, eye, head, spear);
        // Treats 2.5 units per tick of age as distance flown. The star appears once tickCount
        // passes 4 (flown above 10) and reaches its full ramp at tickCount 16 (flown 40).
        float flown = spear.tickCount * 2.5F;
        float ramp = Mth.clamp((flown - STAR_START_DISTANCE) / STAR_RAMP_DISTANCE, 0.0F, 1.0F);
        if (ramp > 0.002F) {
            // Smoothstep easing. At tickCount 10: flown is 25, ramp 0.5, ease 0.5, brightness
            // 0.425, and grow (0.55 + 0.225) × (1 + 25/30) ≈ 1.42, so the spikes reach about 2.4
            // from the head. Because the distance term keeps rising, tickCount 100 gives grow ≈
            // 9.3.
            float ease = ramp * ramp * (3.0F - 2.0F * ramp);
            float brightness = ease * STAR_MAX_BRIGHTNESS;
            float grow = (0.55F + 0.45F * ease) * (1.0F + flown / STAR_DISTANCE_GROWTH_DIVISOR);
            crossStar(vc, matrix, 0.0D, 0.0D, 0.0D, right, up,
                    STAR_SPIKE_HALF_LENGTH * grow,
                    STAR_SPIKE_HALF_WIDTH * grow,
                    STAR_CORE_OUTER * grow,
                    STAR_CORE_INNER * grow,
                    brightness);
        }
    }

    // Builds up to TRAIL_MAX_LENGTH blocks of the recorded path, relative to
    // the head, then draws two ribbons per segment, both fading towards the
    // tail:
    //
    //   1. halo — TRAIL_HALO_WIDTH times the core's width, orange-gold, faint
    //   2. core — thin, butter-white
    private static void drawnTrail(
            VertexConsumer vc,
            Matrix4f matrix,
            Vec3 eye,
            Vec3 head,
            EschatonSpearEntity spear) {
        int samples = spear.trailPointCount();
        if (samples <= 0) {
            return;
        }
        // Point 0 is the head itself, at the origin with t = 0.
        int n = 0;
        PATH_X[n] = 0.0D;
        PATH_Y[n] = 0.0D;
        PATH_Z[n] = 0.0D;
        PATH_T[n] = 0.0F;
        n++;
        double acc = 0.0D;
        // Samples are read newest first, converted to head-relative coordinates and measured from
        // the last kept path point.
        for (int i = samples - 1; i >= 0 && n < TRAIL_MAX_POINTS; i--) {
            spear.trailPoint(i, SAMPLE);
            double rx = SAMPLE[0] - head.x;
            double ry = SAMPLE[1] - head.y;
            double rz = SAMPLE[2] - head.z;
            double dx = rx - PATH_X[n - 1];
            double dy = ry - PATH_Y[n - 1];
            double dz = rz - PATH_Z[n - 1];
            double seg = Math.sqrt(dx * dx + dy * dy + dz * dz);
            // Near-duplicate points are skipped so no segment has zero length. This also drops a
            // newest sample that coincides with the head.
            if (seg < 1.0E-5D) {
                continue;
            }
            // The segment that would cross TRAIL_MAX_LENGTH is cut short. With acc 6.5 and seg
            // 1.0, k is 0.5, the end point lands halfway, and acc becomes exactly 7, which ends
            // the walk.
            if (acc + seg >= TRAIL_MAX_LENGTH) {
                double k = (TRAIL_MAX_LENGTH - acc) / seg;
                PATH_X[n] = PATH_X[n - 1] + dx * k;
                PATH_Y[n] = PATH_Y[n - 1] + dy * k;
                PATH_Z[n] = PATH_Z[n - 1] + dz * k;
                acc = TRAIL_MAX_LENGTH;
            } else {
                PATH_X[n] = rx;
                PATH_Y[n] = ry;
                PATH_Z[n] = rz;
                acc += seg;
            }
            // t runs from 0 at the head to 1 at a full-length tail. A trail shorter than 7 blocks
            // ends below 1, so its end keeps some alpha.
            PATH_T[n] = (float) (acc / TRAIL_MAX_LENGTH);
            n++;
            if (acc >= TRAIL_MAX_LENGTH) {
                break;
            }
        }
        // Fewer than two points means no sample was far enough from the head to form a segment.
        if (n < 2) {
            return;
        }
        for (int i = 0; i < n; i++) {
            float t = PATH_T[i];
            PATH_W[i] = TRAIL_HALF_WIDTH * trailWidthShape(t);
            // Alpha falls off faster than linearly: t = 0.5 gives about 0.31.
            PATH_A[i] = (float) Math.pow(1.0F - t, 1.7D);
        }
        // Both ribbons of a segment share one side vector. The halo uses 2.2 times the width and
        // 0.38 times the alpha; the core uses the plain values.
        for (int i = 0; i + 1 < n; i++) {
            Vec3 side = segmentSide(i, eye);
            ribbon(vc, matrix,
                    PATH_X[i], PATH_Y[i], PATH_Z[i],
                    PATH_X[i + 1], PATH_Y[i + 1], PATH_Z[i + 1],
                    side,
                    PATH_W[i] * TRAIL_HALO_WIDTH, PATH_W[i + 1] * TRAIL_HALO_WIDTH,
                    HALO_R, HALO_G, HALO_B, PATH_A[i] * 0.38F, PATH_A[i + 1] * 0.38F);
            ribbon(vc, matrix,
                    PATH_X[i], PATH_Y[i], PATH_Z[i],
                    PATH_X[i + 1], PATH_Y[i + 1], PATH_Z[i + 1],
                    side,
                    PATH_W[i], PATH_W[i + 1],
                    CORE_R, CORE_G, CORE_B, PATH_A[i], PATH_A[i + 1]);
        }
    }

    /**
     * Returns the unit cross product of segment i with the vector from the segment's midpoint to
     * the eye, so the ribbon lies flat towards the camera. If the segment points straight at the
     * eye, the product vanishes; the method then reuses the previous segment's side, recursing at
     * most i levels, and uses +X for the first segment.
     */
    private static Vec3 segmentSide(int i, Vec3 eye) {
        double ax = PATH_X[i];
        double ay = PATH_Y[i];
        double az = PATH_Z[i];
        double bx = PATH_X[i + 1];
        double by = PATH_Y[i + 1];
        double bz = PATH_Z[i + 1];
        double dx = bx - ax;
        double dy = by - ay;
        double dz = bz - az;
        double cx = eye.x - (ax + bx) * 0.5D;
        double cy = eye.y - (ay + by) * 0.5D;
        double cz = eye.z - (az + bz) * 0.5D;
        double sx = dy * cz - dz * cy;
        double sy = dz * cx - dx * cz;
        double sz = dx * cy - dy * cx;
        double len = Math.sqrt(sx * sx + sy * sy + sz * sz);
        if (len < 1.0E-8D) {
            if (i > 0) {
                return segmentSide(i - 1, eye);
            }
            sx = 1.0D;
            sy = 0.0D;
            sz = 0.0D;
            len = 1.0D;
        }
        return new Vec3(sx / len, sy / len, sz / len);
    }

    // Narrower at both ends: widens over the first 18% of the trail and
    // narrows again over the last 45%, never below 35% of full width.
    private static float trailWidthShape(float t) {
        // For t = 0.1: head = 0.556 and tail = 1, giving a factor of 0.35 + 0.65 × 0.556 ≈ 0.71.
        // Full width holds from t = 0.18 to t = 0.55.
        float head = Mth.clamp(t / 0.18F, 0.0F, 1.0F);
        float tail = Mth.clamp((1.0F - t) / 0.45F, 0.0F, 1.0F);
        return 0.35F + 0.65F * Math.min(head, tail);
    }

    // One flat ribbon quad-pair between two points with per-end widths and
    // alpha. Faces both ways so no culling interferes with an additive trail.
    private static void ribbon(
            VertexConsumer vc,
            Matrix4f m,
            double ax,
            double ay,
            double az,
            double bx,
            double by,
            double bz,
            Vec3 side,
            float wa,
            float wb,
            float r,
            float g,
            float b,
            float aa,
            float ab) {
        // Left and right edges at each end, offset along side by that end's own half width.
        double axl = ax - side.x * wa;
        double ayl = ay - side.y * wa;
        double azl = az - side.z * wa;
        double axr = ax + side.x * wa;
        double ayr = ay + side.y * wa;
        double azr = az + side.z * wa;
        double bxl = bx - side.x * wb;
        double byl = by - side.y * wb;
        double bzl = bz - side.z * wb;
        double bxr = bx + side.x * wb;
        double byr = by + side.y * wb;
        double bzr = bz + side.z * wb;
        // Each quad is one half of the ribbon. The centre line carries the alpha and the outer
        // edge carries 0, so the ribbon fades from its middle out to both sides.
        quad(vc, m, r, g, b,
                axl, ayl, azl, 0.0F,
                ax, ay, az, aa,
                bx, by, bz, ab,
                bxl, byl, bzl, 0.0F);
        quad(vc, m, r, g, b,
                ax, ay, az, aa,
                axr, ayr, azr, 0.0F,
                bxr, byr, bzr, 0.0F,
                bx, by, bz, ab);
    }

    // Four spikes along +/-right and +/-up plus a four-sided core ring that
    // fades from the inner to the outer radius.
    private static void crossStar(
            VertexConsumer vc,
            Matrix4f m,
            double x,
            double y,
            double z,
            Vec3 right,
            Vec3 up,
            float halfLength,
            float halfWidth,
            float coreOuter,
            float coreInner,
            float brightness) {
        if (brightness <= 0.002F) {
            return;
        }
        spike(vc, m, x, y, z, right, up, halfLength, halfWidth, brightness);
        spike(vc, m, x, y, z, right.scale(-1.0D), up, halfLength, halfWidth, brightness);
        // The vertical spikes are 10% narrower than the horizontal ones.
        spike(vc, m, x, y, z, up, right, halfLength, halfWidth * 0.9F, brightness);
        spike(vc, m, x, y, z, up.scale(-1.0D), right, halfLength, halfWidth * 0.9F, brightness);
        // Core ring: four quads, each spanning two adjacent spike directions, at full brightness
        // at coreInner and fading to zero at coreOuter.
        Vec3[] outward = {right, up, right.scale(-1.0D), up.scale(-1.0D)};
        for (int i = 0; i < outward.length; i++) {
            Vec3 a = outward[i];
            Vec3 b = outward[(i + 1) % outward.length];
            quad(vc, m, STAR_CORE_R, STAR_CORE_G, STAR_CORE_B,
                    x + a.x * coreInner, y + a.y * coreInner, z + a.z * coreInner, brightness,
                    x + b.x * coreInner, y + b.y * coreInner, z + b.z * coreInner, brightness,
                    x + b.x * coreOuter, y + b.y * coreOuter, z + b.z * coreOuter, 0.0F,
                    x + a.x * coreOuter, y + a.y * coreOuter, z + a.z * coreOuter, 0.0F);
        }
    }

    private static void spike(
            VertexConsumer vc,
            Matrix4f m,
            double x,
            double y,
            double z,
            Vec3 axis,
            Vec3 across,
            float halfLength,
            float halfWidth,
            float brightness) {
        // The spike is a constant-width strip from the centre to a tip halfLength along axis. It
        // is bright at the centre and zero at the tip, so it tapers in brightness rather than in
        // width.
        double tx = x + axis.x * halfLength;
        double ty = y + axis.y * halfLength;
        double tz = z + axis.z * halfLength;
        quad(vc, m, STAR_R, STAR_G, STAR_B,
                x - across.x * halfWidth, y - across.y * halfWidth, z - across.z * halfWidth, brightness,
                x + across.x * halfWidth, y + across.y * halfWidth, z + across.z * halfWidth, brightness,
                tx + across.x * halfWidth, ty + across.y * halfWidth, tz + across.z * halfWidth, 0.0F,
                tx - across.x * halfWidth, ty - across.y * halfWidth, tz - across.z * halfWidth, 0.0F);
    }

    private static void quad(
            VertexConsumer vc,
            Matrix4f m,
            float r,
            float g,
            float b,
            double x0,
            double y0,
            double z0,
            float a0,
            double x1,
            double y1,
            double z1,
            float a1,
            double x2,
            double y2,
            double z2,
            float a2,
            double x3,
            double y3,
            double z3,
            float a3) {
        // The first four vertices give one winding and the last four repeat the same corners in
        // reverse. Without the second half, the quad would vanish when seen from behind while
        // culling is on.
        vertex(vc, m, r, g, b, x0, y0, z0, a0);
        vertex(vc, m, r, g, b, x1, y1, z1, a1);
        vertex(vc, m, r, g, b, x2, y2, z2, a2);
        vertex(vc, m, r, g, b, x3, y3, z3, a3);
        vertex(vc, m, r, g, b, x3, y3, z3, a3);
        vertex(vc, m, r, g, b, x2, y2, z2, a2);
        vertex(vc, m, r, g, b, x1, y1, z1, a1);
        vertex(vc, m, r, g, b, x0, y0, z0, a0);
    }

    private static void vertex(
            VertexConsumer vc, Matrix4f m, float r, float g, float b, double x, double y, double z, float alpha) {
        // Alpha is clamped to 0–1 here, so callers can pass scaled values such as PATH_A × 0.38
        // without range checks.
        vc.addVertex(m, (float) x, (float) y, (float) z).setColor(r, g, b, Mth.clamp(alpha, 0.0F, 1.0F));
    }

    private static Vec3 toVec3(Vector3f v) {
        return new Vec3(v.x(), v.y(), v.z());
    }
}
