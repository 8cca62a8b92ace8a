/*
 * Draws lightning arcs that crawl over a spiral cloud's surface. `SurfaceArcPath` decides which
 * arc ids are live for a given seed and time. `draw` ranks the live arcs and keeps at most the
 * concurrency limit, then draws each one as a bolt on the bottom surface, the top surface, or
 * both. A bolt is a main path plus two shorter forks, revealed up to its progress tip, with
 * optional glow patches projected onto the cloud at flash time. Every segment becomes square tubes
 * of four quads, and all vertices sample the centre of a single atlas slot. The static
 * `LIVE_SCRATCH` array is shared and overwritten by every `draw` call.
 */
package cn.ixvemex.generated.thundercloud.client;

import cn.ixvemex.generated.thundercloud.config.CloudTypeSpec;

import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Matrix4f;

public final class StormArcVisuals {
    private static final double TAU = Math.PI * 2.0D;
    private static final int BOTTOM = -1;
    private static final int TOP = 1;
    /**
     * Fractions along the main path where flash glow patches are centred.
     */
    private static final double[] FLASH_SPOTS = {0.30D, 0.72D};
    /**
     * Five entries for four corners, with index 4 repeating index 0, so the tube loop can read i+1
     * without wrapping.
     */
    private static final double[] RING_COS = new double[5];
    private static final double[] RING_SIN = new double[5];
    /**
     * Skip threshold for tubes and patches; 0.0045 × 255 ≈ 1.1, so anything fainter would truncate
     * to an alpha of 0 or 1.
     */
    private static final double MIN_OPACITY = 0.0045D;
    /**
     * Reused by every call: slots 0..count-1 are rewritten per frame and nulled as each arc is
     * drawn.
     */
    private static final SurfaceArcPath.Frame[] LIVE_SCRATCH = new SurfaceArcPath.Frame[16];

    static {
        for (int i = 0; i <= 4; i++) {
            RING_COS[i] = Math.cos(i * TAU / 4.0D);
            RING_SIN[i] = Math.sin(i * TAU / 4.0D);
        }
    }

    private StormArcVisuals() {
    }

    public static void draw(VertexConsumer consumer, Matrix4f pose, CloudTypeSpec spec, SpiralCloudFlow flow,
            double dx, double dy, double dz, long seed, double seconds, double interiorVisibility) {
        // Layer 0 draws the bottom bolt plus a chance-based top bolt.
        draw(consumer, pose, spec, flow, dx, dy, dz, seed, seconds, interiorVisibility, 0);
    }

    /**
     * topLayer < 0 draws bottom bolts only, > 0 top bolts only, and 0 bottom bolts plus a
     * per-strike random top copy.
     */
    public static void draw(VertexConsumer consumer, Matrix4f pose, CloudTypeSpec spec, SpiralCloudFlow flow,
            double dx, double dy, double dz, long seed, double seconds, double interiorVisibility, int topLayer) {
        CloudTypeSpec.ArcSpec arcs = spec.arcs;
        if (arcs == null || !arcs.enabled) {
            return;
        }
        int count = arcs.clampedCount();
        if (count == 0) {
            return;
        }
        int maxConcurrent = arcs.clampedConcurrent();
        int arcColor = CloudTypeSpec.parseColor(arcs.color, 0xCFB0FF);
        int coreColor = CloudTypeSpec.parseColor(arcs.coreColor, 0xFAF3FF);
        // Width is clamped to [0.035, 0.80] and scaled by radius/64 × 1.70: width 0.2 on a
        // radius-128 cloud gives 0.2 × 2 × 1.7 = 0.68.
        double armThickness = Math.max(0.035D, Math.min(0.80D, arcs.width)) * flow.radius() / 64.0D * 1.70D;
        int slot = CloudMaterialAtlas.slot("__arc_white__");

        SurfaceArcPath.Frame[] live = LIVE_SCRATCH;
        int liveCount = 0;
        for (int id = 0; id < count; id++) {
            SurfaceArcPath.Frame frame = SurfaceArcPath.frame(arcs, seed, id, seconds);
            // A null frame means that arc is not live at this time.
            live[id] = frame;
            if (frame != null) {
                liveCount++;
            }
        }
        // A non-positive concurrency setting means no cap beyond the number of live arcs.
        int limit = maxConcurrent <= 0 ? liveCount : Math.min(maxConcurrent, liveCount);

        // Draw the live arcs in priority order: furthest progress first, then strongest flash.
        for (int selected = 0; selected < limit; selected++) {
            int id = -1;
            double best = -1.0D;
            for (int candidate = 0; candidate < count; candidate++) {
                SurfaceArcPath.Frame frame = live[candidate];
                if (frame == null) {
                    continue;
                }
                // Progress counts twice as much as flash. The 1e-4 × id term breaks ties toward
                // the higher id, because only a strictly greater priority replaces the best.
                double priority = frame.progress() * 2.0D + frame.flash() + candidate * 1.0e-4D;
                if (priority > best) {
                    best = priority;
                    id = candidate;
                }
            }
            if (id < 0) {
                break;
            }
            SurfaceArcPath.Frame frame = live[id];
            // Clearing the slot removes the chosen arc from later passes, making this a selection
            // sort of `limit` rounds over all ids.
            live[id] = null;
            if (topLayer != 0) {
                drawBolt(consumer, pose, spec, flow, slot, dx, dy, dz, seed, id, frame, seconds,
                    interiorVisibility, armThickness, arcColor, coreColor, topLayer < 0 ? BOTTOM : TOP);
            } else {
                drawBolt(consumer, pose, spec, flow, slot, dx, dy, dz, seed, id, frame, seconds,
                    interiorVisibility, armThickness, arcColor, coreColor, BOTTOM);
                if (arcs.clampedTopChance() > 0.0D) {
                    // Hashing seed, strike and id makes the top-bolt decision fixed for a whole
                    // strike instead of re-rolled every frame.
                    long pick = seed ^ frame.strike() * -4658895280553007687L
                        ^ (id + 1L) * -7723592293110705685L;
                    if (SurfaceArcPath.chance(pick) < arcs.clampedTopChance()) {
                        drawBolt(consumer, pose, spec, flow, slot, dx, dy, dz, seed, id, frame, seconds,
                            interiorVisibility, armThickness, arcColor, coreColor, TOP);
                    }
                }
            }
        }
    }

    private static void drawBolt(VertexConsumer consumer, Matrix4f pose, CloudTypeSpec spec, SpiralCloudFlow flow,
            int slot, double dx, double dy, double dz, long seed, int id, SurfaceArcPath.Frame frame,
            double seconds, double interiorVisibility, double armThickness, int arcColor, int coreColor, int side) {
        SurfaceArcPath.Point[] main = SurfaceArcPath.main(spec, flow, seed, id, frame.strike(), seconds, side);
        // The main path takes the whole progress range, from offset 0 with share 1.
        line(consumer, pose, slot, main, dx, dy, dz, armThickness, arcColor, coreColor,
            frame, interiorVisibility, 0.0D, 1.0D);

        for (int branch = 0; branch < 2; branch++) {
            // Forks start at 28% and 62% of the main path's points, truncated: 25 points give
            // indices 6 and 14.
            int from = (int) ((main.length - 1) * (0.28D + branch * 0.34D));
            SurfaceArcPath.Point[] fork = SurfaceArcPath.branch(flow, main[from], seed, branch,
                frame.strike(), seconds, side);
            // The fork's offset is where it leaves the main path, so it appears only once the tip
            // passes that point, and it grows over 0.23 of progress.
            line(consumer, pose, slot, fork, dx, dy, dz, armThickness * 0.52D, arcColor, coreColor,
                frame, interiorVisibility * 0.75D, from / (main.length - 1.0D), 0.23D);
        }

        // Glow patches are added only during a noticeable flash.
        if (frame.flash() <= 0.04D) {
            return;
        }
        for (double spot : FLASH_SPOTS) {
            int index = (int) ((main.length - 1) * spot);
            glowPatch(consumer, pose, slot, flow, main[index], dx, dy, dz, seed, seconds,
                side, arcColor, frame.flash() * interiorVisibility * 0.11D);
        }
    }

    private static void line(VertexConsumer consumer, Matrix4f pose, int slot, SurfaceArcPath.Point[] points,
            double dx, double dy, double dz, double armThickness, int arcColor, int coreColor,
            SurfaceArcPath.Frame frame, double interiorVisibility, double offset, double share) {
        // `life` is the fraction of the arc's duration elapsed. The fade window is 0.22 of the
        // duration, held between 0.06 and 0.16, so `taper` drops from 1 to 0 over that last
        // stretch. Example: duration 0.5 gives fade 0.11/0.5 = 0.22, and at life 0.9 the taper is
        // 0.1/0.22 ≈ 0.45.
        double life = frame.age() / frame.duration();
        double fade = Math.min(0.16D, Math.max(0.06D, frame.duration() * 0.22D)) / frame.duration();
        double taper = Math.min(1.0D, Math.max(0.0D, (1.0D - life) / fade));
        int steps = points.length - 1;
        // Progress covered by one segment of this path.
        double span = share / steps;
        double tip = frame.progress();
        double imageLife = frame.flash();

        for (int i = 0; i < steps; i++) {
            double heat = offset + (double) i / steps * share;
            // `heat` is the progress where this segment starts, so segments beyond the tip are not
            // drawn yet and the bolt appears to grow.
            if (heat > tip) {
                break;
            }
            double distance = (tip - heat) / 0.10D;
            // Gaussian of about 0.1 progress width that brightens the segments nearest the tip.
            double head = Math.exp(-distance * distance);
            double opacity = (0.26D + head * 0.84D + imageLife * 0.95D) * taper * interiorVisibility;
            // Fraction of this segment the tip has reached, so the leading segment is drawn only
            // partway.
            double partial = Math.max(0.0D, Math.min(1.0D, (tip - heat) / span));
            SurfaceArcPath.Point a = points[i];
            SurfaceArcPath.Point b = points[i + 1];
            double ax = a.x() + dx;
            double ay = a.y() + dy;
            double az = a.z() + dz;
            double bx = a.x() + (b.x() - a.x()) * partial + dx;
            double by = a.y() + (b.y() - a.y()) * partial + dy;
            double bz = a.z() + (b.z() - a.z()) * partial + dz;

            // Every third segment adds a wide, faint halo tube spanning up to three points.
            if (i % 3 == 0) {
                int across = Math.min(i + 3, steps);
                double cx = bx;
                double cy = by;
                double cz = bz;
                // The halo ends three points ahead only once the tip has passed that point;
                // otherwise it stops at the partial end of this segment.
                if (offset + (double) across / steps * share <= tip) {
                    SurfaceArcPath.Point c = points[across];
                    cx = c.x() + dx;
                    cy = c.y() + dy;
                    cz = c.z() + dz;
                }
                tube(consumer, pose, slot, ax, ay, az, cx, cy, cz, armThickness * 5.5D,
                    arcColor, opacity * 0.055D);
            }

            // Each segment gets a wide dim tube in the arc colour and a thin bright tube in the
            // core colour.
            tube(consumer, pose, slot, ax, ay, az, bx, by, bz, armThickness * 2.2D, arcColor, opacity * 0.20D);
            tube(consumer, pose, slot, ax, ay, az, bx, by, bz, armThickness * 0.50D, coreColor, opacity * 0.85D);
        }
    }

    private static void glowPatch(VertexConsumer consumer, Matrix4f pose, int slot, SpiralCloudFlow flow,
            SurfaceArcPath.Point center, double dx, double dy, double dz, long seed, double seconds,
            int side, int color, double opacity) {
        if (opacity < MIN_OPACITY) {
            return;
        }
        // Glow patches span 15% of the cloud radius.
        double radius = flow.radius() * 0.15D;
        // Two rings of quads projected onto the cloud surface, fading towards the rim.
        for (int ring = 0; ring < 2; ring++) {
            for (int i = 0; i < 10; i++) {
                double a0 = i * TAU / 10.0D;
                double a1 = (i + 1) * TAU / 10.0D;
                // Ring 0 covers rim 0 to 0.5 and ring 1 covers 0.5 to 1, each split into 10
                // sectors, with one quad per sector wound inner, outer, outer, inner.
                patchVertex(consumer, pose, slot, flow, center, dx, dy, dz, seed, seconds, side,
                    color, opacity, radius, ring / 2.0D, a0);
                patchVertex(consumer, pose, slot, flow, center, dx, dy, dz, seed, seconds, side,
                    color, opacity, radius, (ring + 1) / 2.0D, a0);
                patchVertex(consumer, pose, slot, flow, center, dx, dy, dz, seed, seconds, side,
                    color, opacity, radius, (ring + 1) / 2.0D, a1);
                patchVertex(consumer, pose, slot, flow, center, dx, dy, dz, seed, seconds, side,
                    color, opacity, radius, ring / 2.0D, a1);
            }
        }
    }

    private static void patchVertex(VertexConsumer consumer, Matrix4f pose, int slot, SpiralCloudFlow flow,
            SurfaceArcPath.Point center, double dx, double dy, double dz, long seed, double seconds,
            int side, int color, double opacity, double radius, double rim, double angle) {
        double x = center.x() + Math.cos(angle) * radius * rim;
        double z = center.z() + Math.sin(angle) * radius * rim;
        // Each vertex is projected back onto the cloud surface, so the patch follows the surface
        // height.
        SurfaceArcPath.Point point = SurfaceArcPath.project(flow, x, z, seed, seconds, side);
        vertex(consumer, pose, slot, dx + point.x(), dy + point.y(), dz + point.z(), color,
            opacity * (1.0D - rim) * (1.0D - rim));
    }

    private static void tube(VertexConsumer consumer, Matrix4f pose, int slot, double ax, double ay, double az,
            double bx, double by, double bz, double radius, int color, double opacity) {
        if (opacity < MIN_OPACITY) {
            return;
        }
        double vx = bx - ax;
        double vy = by - ay;
        double vz = bz - az;
        double length = Math.sqrt(vx * vx + vy * vy + vz * vz);
        // Degenerate segments, such as a tip sitting exactly on a point, are skipped.
        if (length < 1.0e-6D) {
            return;
        }
        vx /= length;
        vy /= length;
        vz /= length;

        // u = (−vz, 0, vx) is horizontal and perpendicular to the segment; for a vertical segment
        // it falls back to the x axis.
        double ux = -vz;
        double uz = vx;
        double horizontal = Math.sqrt(ux * ux + uz * uz);
        if (horizontal < 1.0e-6D) {
            ux = 1.0D;
            uz = 0.0D;
        } else {
            ux /= horizontal;
            uz /= horizontal;
        }
        // k is the cross product v × u, so u, k and v form an orthonormal frame. The cross-section
        // is a square whose corners lie along ±u and ±k.
        double kx = vy * uz;
        double ky = vz * ux - vx * uz;
        double kz = -vy * ux;

        // Four side quads of a square prism, with the ends left open.
        for (int i = 0; i < 4; i++) {
            double a0x = (ux * RING_COS[i] + kx * RING_SIN[i]) * radius;
            double a0y = (ky * RING_SIN[i]) * radius;
            double a0z = (uz * RING_COS[i] + kz * RING_SIN[i]) * radius;
            double a1x = (ux * RING_COS[i + 1] + kx * RING_SIN[i + 1]) * radius;
            double a1y = (ky * RING_SIN[i + 1]) * radius;
            double a1z = (uz * RING_COS[i + 1] + kz * RING_SIN[i + 1]) * radius;
            vertex(consumer, pose, slot, ax + a0x, ay + a0y, az + a0z, color, opacity);
            vertex(consumer, pose, slot, bx + a0x, by + a0y, bz + a0z, color, opacity);
            vertex(consumer, pose, slot, bx + a1x, by + a1y, bz + a1z, color, opacity);
            vertex(consumer, pose, slot, ax + a1x, ay + a1y, az + a1z, color, opacity);
        }
    }

    private static void vertex(VertexConsumer consumer, Matrix4f pose, int slot, double x, double y, double z,
            int color, double opacity) {
        // The pose transforms the position, the colour is split into 8-bit channels with the
        // clamped opacity scaled to 0–255 as the fourth value, and the texture coordinate is the
        // centre of the atlas slot.
        consumer.m_252986_(pose, (float) x, (float) y, (float) z)
            .m_6122_((color >>> 16) & 0xFF, (color >>> 8) & 0xFF, color & 0xFF,
                (int) (Math.max(0.0D, Math.min(1.0D, opacity)) * 255.0D))
            .m_7421_(CloudMaterialAtlas.u(slot, 0.5D), CloudMaterialAtlas.v(slot, 0.5D))
            .m_5752_();
    }
}
