/*
 * Shared maths for the cleave, used by both server hit tests and client drawing. angle eases the
 * swing from 0 to 90 degrees over 100 ticks. direction turns that angle into a vector tilting from
 * straight up toward forward. bladeHits checks the swinging blade box against an entity box.
 */
package cn.ixvemex.generated.mod0694cbb6;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class WorldCleavingGeometry {
    public static double angle(double age) {
        // Smoothstep of the clamped age fraction. For example, age 50 gives 45 degrees and age 25
        // gives about 14.1 degrees.
        double t = Math.max(0, Math.min(1, age / 100));
        return Math.toRadians(90 * t * t * (3 - 2 * t));
    }

    public static Vec3 direction(Vec3 forward, double age) {
        double angle = angle(age);
        // With a horizontal unit forward, age 0 gives straight up and age 100 gives forward.
        return forward.m_82490_(Math.sin(angle)).m_82520_(0, Math.cos(angle), 0);
    }

    public static double riftWidth(double length) {
        return length / 6.0;
    }

    // Separating axis test between the blade's oriented box and the target's box.
    public static boolean bladeHits(RefiningNetwork.CleavePacket p, AABB box, double age) {
        // Horizontal perpendicular to forward. Blade depth lies along it.
        Vec3 side = new Vec3(p.forward().f_82481_, 0, -p.forward().f_82479_);
        Vec3 along = direction(p.forward(), age);
        Vec3 normal = side.m_82537_(along);
        Vec3 center = p.origin().m_82520_(0, 2, 0).m_82549_(along.m_82490_(p.length() / 2));
        Vec3 delta = box.m_82399_().m_82546_(center);
        // Half extents along side, along and normal, with width and depth floored at .05.
        double[] half = {Math.max(.05, p.depth() / 2), p.length() / 2, Math.max(.05, p.width() / 2)};
        Vec3[] axes = {side, along, normal};
        double[] target = {box.m_82362_() / 2, box.m_82376_() / 2, box.m_82385_() / 2};
        Vec3[] world = {new Vec3(1, 0, 0), new Vec3(0, 1, 0), new Vec3(0, 0, 1)};
        for (Vec3 axis : axes) if (separated(axis, delta, axes, half, world, target)) return false;
        for (Vec3 axis : world) if (separated(axis, delta, axes, half, world, target)) return false;
        // The nine edge-pair axes complete the 15-axis test. Degenerate cross products are skipped
        // inside separated.
        for (Vec3 a : axes) for (Vec3 b : world) if (separated(a.m_82537_(b), delta, axes, half, world, target)) return false;
        return true;
    }

    private static boolean separated(Vec3 axis, Vec3 delta, Vec3[] a, double[] ah, Vec3[] b, double[] bh) {
        // A near-zero axis cannot prove separation.
        if (axis.m_82556_() < 1.0E-10) return false;
        double radius = 0;
        for (int i = 0; i < 3; i++) radius += Math.abs(axis.m_82526_(a[i])) * ah[i] + Math.abs(axis.m_82526_(b[i])) * bh[i];
        // The small margin counts touching boxes as overlapping.
        return Math.abs(delta.m_82526_(axis)) > radius + 1.0E-6;
    }

    private WorldCleavingGeometry() {
    }
}
