/*
 * Stateless geometry helpers that place points around a center in the horizontal plane and measure
 * distances. Every placement leaves y unchanged except local, which adds its height argument.
 */
package cn.ixvemex.generated.bboss9;

import net.minecraft.world.phys.Vec3;

public final class CosmicPatterns {
    private CosmicPatterns() {
    }

    public static Vec3 meteor(
            final Vec3 center,
            final int index,
            final float angle
    ) {
        // Index 0 is the center itself; indices 1 to 6 sit on a 6-block ring 60 degrees apart,
        // starting at angle.
        if (index == 0) return center;
        final double itemAngle = angle + (index - 1) * Math.PI / 3.0D;
        return center.m_82520_(Math.cos(itemAngle) * 6.0D, 0.0D, Math.sin(itemAngle) * 6.0D);
    }

    public static Vec3 star(
            final Vec3 center,
            final int index,
            final float angle
    ) {
        // Five points 72 degrees apart on an 8-block ring, so indices past 4 repeat earlier
        // positions.
        final double itemAngle = angle + index * Math.PI * 2.0D / 5.0D;
        return center.m_82520_(Math.cos(itemAngle) * 8.0D, 0.0D, Math.sin(itemAngle) * 8.0D);
    }

    public static double segmentDistance(
            final Vec3 point,
            final Vec3 start,
            final Vec3 end
    ) {
        final Vec3 segment = end.m_82546_(start);
        // The projection factor is clamped to 0..1 so the nearest point stays on the segment; the
        // 0.001 floor stops a zero-length segment from dividing by zero, and that case yields the
        // distance to start.
        final double amount = Math.max(
                0.0D,
                Math.min(1.0D, point.m_82546_(start).m_82526_(segment) / Math.max(0.001D, segment.m_82556_()))
        );
        return point.m_82554_(start.m_82549_(segment.m_82490_(amount)));
    }

    public static Vec3 radial(
            final Vec3 center,
            final int index,
            final int count,
            final float angle,
            final double radius
    ) {
        // Spreads count points evenly around the circle, with index 0 at angle.
        final double itemAngle = angle + index * Math.PI * 2.0D / count;
        return center.m_82520_(Math.cos(itemAngle) * radius, 0.0D, Math.sin(itemAngle) * radius);
    }

    public static Vec3 local(
            final Vec3 center,
            final float yRadians,
            final double right,
            final double height,
            final double forward
    ) {
        // Rotates the (right, forward) offset by yRadians in the x/z plane; at yRadians 0, right
        // maps to +x and forward to +z.
        final double rotatedX = right * Math.cos(yRadians) - forward * Math.sin(yRadians);
        final double rotatedZ = right * Math.sin(yRadians) + forward * Math.cos(yRadians);
        return center.m_82520_(rotatedX, height, rotatedZ);
    }

    public static Vec3 sanctuary(
            final Vec3 center,
            final float angle,
            final int index
    ) {
        // Three points 120 degrees apart on a 6-block ring.
        return radial(center, index, 3, angle, 6.0D);
    }

    public static double flatDistance(final Vec3 first, final Vec3 second) {
        // Horizontal distance only; y is ignored.
        return Math.hypot(first.f_82479_ - second.f_82479_, first.f_82481_ - second.f_82481_);
    }
}
