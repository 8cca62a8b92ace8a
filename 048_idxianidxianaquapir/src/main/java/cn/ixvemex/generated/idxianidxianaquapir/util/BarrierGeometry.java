package cn.ixvemex.generated.idxianidxianaquapir.util;

import net.minecraft.world.phys.Vec3;

/**
 * Volume tests for a fixed barrier's shell around the origin. The shell's radius may scale by
 * direction (surfaceDistance); the shell is a sphere, so that scale is 1 in every direction and
 * each test is the sphere's.
 */
public final class BarrierGeometry {
    /**
     * Only static helpers; no instances.
     */
    private BarrierGeometry() {
    }

    /** The shell's distance from the centre along a unit direction, as a share of its radius. */
    public static double surfaceDistance(Vec3 direction) {
        return 1.0D;
    }

    /**
     * Each test forwards to SphereGeometry with the same arguments, so that class's rules for
     * expand, margin, inset and outset hold here unchanged.
     */
    public static boolean contains(Vec3 local, double radius, double expand) {
        return SphereGeometry.contains(local, radius, expand);
    }

    public static boolean boxIntersects(Vec3 center, Vec3 half, double radius) {
        return SphereGeometry.boxIntersects(center, half, radius);
    }

    public static boolean boxFullyInside(Vec3 center, Vec3 half, double radius) {
        return SphereGeometry.boxFullyInside(center, half, radius);
    }

    public static boolean boxInside(Vec3 center, Vec3 half, double radius, double margin) {
        return SphereGeometry.boxInside(center, half, radius, margin);
    }

    public static Vec3 pushOutside(Vec3 local, double radius, double inset) {
        return SphereGeometry.pushOutside(local, radius, inset);
    }

    public static Vec3 pushBoxOutside(Vec3 center, Vec3 half, double radius, double margin) {
        return SphereGeometry.pushBoxOutside(center, half, radius, margin);
    }

    public static Vec3 surfacePoint(Vec3 localDirection, double radius, double outset) {
        return SphereGeometry.surfacePoint(localDirection, radius, outset);
    }

    public static boolean segmentCrosses(Vec3 from, Vec3 to, double radius, double margin) {
        return SphereGeometry.segmentCrosses(from, to, radius, margin);
    }

    public static double segmentEntry(Vec3 from, Vec3 to, double radius, double margin) {
        return SphereGeometry.segmentEntry(from, to, radius, margin);
    }
}
