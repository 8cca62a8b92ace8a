package cn.ixvemex.generated.idxianidxianaquapir.util;

import net.minecraft.world.phys.Vec3;

/**
 * Volume tests for a sphere of the given radius around the origin; positions are local to its
 * centre. A margin, expand or outset grows the sphere by that much.
 */
public final class SphereGeometry {
    /** Steps the box sweep is first sampled in before the first touch is narrowed down. */
    private static final int SWEEP_STEPS = 32;
    /** Extra distance two touching shields may drift apart before their contact ends. */
    private static final double CONTACT_SLACK = 0.5D;

    private SphereGeometry() {
    }

    /**
     * A point on the surface counts as inside. With radius 8 and expand 0.5, the squared length is
     * tested against 72.25.
     */
    public static boolean contains(Vec3 local, double radius, double expand) {
        double r = radius + expand;
        return local.m_82556_() <= r * r;
    }

    /** Squared distance from the centre to the nearest point of the box. */
    private static double nearestSqr(Vec3 center, Vec3 half) {
        // abs folds the centre into one octant, so the box must be symmetric about its centre with
        // non-negative half extents. An axis the box already spans adds nothing. Example: centre
        // (5,0,0) and half (1,1,1) give 4 squared, which is 16.
        double dx = Math.max(0.0D, Math.abs(center.f_82479_) - half.f_82479_);
        double dy = Math.max(0.0D, Math.abs(center.f_82480_) - half.f_82480_);
        double dz = Math.max(0.0D, Math.abs(center.f_82481_) - half.f_82481_);
        return dx * dx + dy * dy + dz * dz;
    }

    public static boolean boxIntersects(Vec3 center, Vec3 half, double radius) {
        return nearestSqr(center, half) <= radius * radius;
    }

    public static boolean boxFullyInside(Vec3 center, Vec3 half, double radius) {
        // This is the corner farthest from the centre; it lies within the radius only when the
        // whole box does.
        double fx = Math.abs(center.f_82479_) + half.f_82479_;
        double fy = Math.abs(center.f_82480_) + half.f_82480_;
        double fz = Math.abs(center.f_82481_) + half.f_82481_;
        return fx * fx + fy * fy + fz * fz <= radius * radius;
    }

    /** Whether the box reaches into the sphere grown by the margin. */
    public static boolean boxInside(Vec3 center, Vec3 half, double radius, double margin) {
        return boxIntersects(center, half, radius + margin);
    }

    /** Direction from the centre, +X where the point sits on the centre. */
    private static Vec3 direction(Vec3 local) {
        // A squared length under 1e-8 (a length under 1e-4) falls back to +X, so a point at the
        // centre is never normalised.
        return local.m_82556_() < 1.0e-8 ? new Vec3(1.0D, 0.0D, 0.0D) : local.m_82541_();
    }

    public static Vec3 surfacePoint(Vec3 localDirection, double radius, double outset) {
        return direction(localDirection).m_82490_(radius + outset);
    }

    /** The point moved out along its direction to the grown surface; null when it is already outside. */
    public static Vec3 pushOutside(Vec3 local, double radius, double inset) {
        return contains(local, radius, inset) ? surfacePoint(local, radius, inset) : null;
    }

    /** The box's centre moved out along its direction until the box clears the grown sphere; null when it already does. */
    public static Vec3 pushBoxOutside(Vec3 center, Vec3 half, double radius, double margin) {
        if (!boxInside(center, half, radius, margin)) {
            return null;
        }
        Vec3 dir = direction(center);
        // how far the box reaches towards the centre along that direction
        double reach = Math.abs(dir.f_82479_) * half.f_82479_ + Math.abs(dir.f_82480_) * half.f_82480_ + Math.abs(dir.f_82481_) * half.f_82481_;
        // The box reaches exactly `reach` back towards the centre. With its centre at radius +
        // margin + reach, every point lies at least radius + margin along dir, which puts it
        // outside the grown sphere.
        return dir.m_82490_(radius + margin + reach);
    }

    /** Whether the segment passes the wall of the grown sphere: one end inside and one outside, or through it. */
    public static boolean segmentCrosses(Vec3 from, Vec3 to, double radius, double margin) {
        boolean fromInside = contains(from, radius, margin);
        if (fromInside != contains(to, radius, margin)) {
            return true;
        }
        // Two ends inside never cross. Two ends outside cross only when the segment dips into the
        // sphere between them.
        return !fromInside && segmentEntry(from, to, radius, margin) >= 0.0D;
    }

    /**
     * Fraction along from→to where the segment first enters the grown sphere from outside, or -1
     * when it starts inside or never reaches it.
     */
    public static double segmentEntry(Vec3 from, Vec3 to, double radius, double margin) {
        double r = radius + margin;
        // A start inside or on the surface gives -1, which also keeps c positive below.
        if (from.m_82556_() <= r * r) {
            return -1.0D;
        }
        Vec3 d = to.m_82546_(from);
        double a = d.m_82556_();
        // A segment of near-zero length has no direction to solve along.
        if (a < 1.0e-12) {
            return -1.0D;
        }
        double b = 2.0D * from.m_82526_(d);
        double c = from.m_82556_() - r * r;
        double disc = b * b - 4.0D * a * c;
        if (disc < 0.0D) {
            return -1.0D;
        }
        // The smaller root of |from + t*d|^2 = r^2 is the entry. Example: from (10,0,0) to the
        // origin with r = 5 gives a = 100, b = -200, c = 75, disc = 10000 and t = 0.5.
        double t = (-b - Math.sqrt(disc)) / (2.0D * a);
        return t >= 0.0D && t <= 1.0D ? t : -1.0D;
    }

    /**
     * Fraction along from→to where a box of that half extent, moved with its centre along the
     * segment, first reaches into the grown sphere; -1 when it starts there or never does.
     */
    public static double segmentEntryBox(Vec3 from, Vec3 to, Vec3 half, double radius, double margin) {
        if (boxInside(from, half, radius, margin)) {
            return -1.0D;
        }
        Vec3 d = to.m_82546_(from);
        double before = 0.0D;
        for (int i = 1; i <= SWEEP_STEPS; i++) {
            double t = (double) i / SWEEP_STEPS;
            if (boxInside(from.m_82549_(d.m_82490_(t)), half, radius, margin)) {
                double lo = before, hi = t;
                // 20 halvings narrow the 1/32 step down to about 3e-8 of the segment.
                for (int k = 0; k < 20; k++) {
                    double mid = (lo + hi) / 2.0D;
                    if (boxInside(from.m_82549_(d.m_82490_(mid)), half, radius, margin)) hi = mid; else lo = mid;
                }
                // lo is the last fraction found outside, so a box placed there does not yet reach
                // the grown sphere.
                return lo;
            }
            before = t;
        }
        return -1.0D;
    }

    /**
     * Whether two spheres whose centres are that far apart touch; two already in contact stay in
     * contact until they drift a little further apart, so the contact does not flicker at the edge.
     */
    public static boolean spheresTouch(Vec3 distance, double otherRadius, double radius, boolean touching) {
        // With radii 1 and 2, the spheres touch at 3 apart, and once touching they stay in contact
        // up to 3.5 apart.
        double reach = otherRadius + radius + (touching ? CONTACT_SLACK : 0.0D);
        return distance.m_82556_() <= reach * reach;
    }
}
