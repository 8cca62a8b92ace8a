/*
 * Implements the overlap tests used for fields: plain box checks, and pyramid checks in which the
 * box is the outer frame and the cross-section shrinks linearly from full size at the bottom to a
 * point at the top centre. Every test widens its bounds by the shared EPSILON, so points and
 * bodies just outside still count. Each shape has point, body and segment variants. The pyramid
 * segment test clips the segment against six half-spaces.
 */
package cn.ixvemex.generated.stasisward;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * 场的几何判定：普通 AABB 判定，以及以 AABB 为外框、顶部收成尖的锥形场判定。
 */
public final class StasisGeometry {
    private StasisGeometry() {}

    /** 所有判定共用的边界容差。 */
    private static final double EPSILON = 0.08;

    /** 带容差的 AABB 点包含判定。 */
    public static boolean containsBox(AABB box, double x, double y, double z) {
        return x >= box.f_82288_ - EPSILON && x <= box.f_82291_ + EPSILON
                && y >= box.f_82289_ - EPSILON && y <= box.f_82292_ + EPSILON
                && z >= box.f_82290_ - EPSILON && z <= box.f_82293_ + EPSILON;
    }

    public static boolean overlapsBox(AABB box, AABB body) {
        return body.f_82291_ >= box.f_82288_ - EPSILON && body.f_82288_ <= box.f_82291_ + EPSILON
                && body.f_82292_ >= box.f_82289_ - EPSILON && body.f_82289_ <= box.f_82292_ + EPSILON
                && body.f_82293_ >= box.f_82290_ - EPSILON && body.f_82290_ <= box.f_82293_ + EPSILON;
    }

    /** 点是否在锥形场内：截面半宽随高度线性收缩，顶部为 0。 */
    public static boolean contains(AABB pyramid, double x, double y, double z) {
        if (y < pyramid.f_82289_ - EPSILON || y > pyramid.f_82292_ + EPSILON) return false;
        // The 0.001 height floor avoids dividing by zero on a flat box. Example: with height 10
        // and width 8, a point 5 above the bottom gives t 0.5 and scale 0.5, so it may sit up to
        // 2.08 from the centre.
        double t = (y - pyramid.f_82289_) / Math.max(0.001, pyramid.m_82376_());
        double scale = 1.0 - Mth.m_14008_(t, 0, 1);
        return Math.abs(x - pyramid.m_82399_().f_82479_) <= pyramid.m_82362_() * 0.5 * scale + EPSILON
                && Math.abs(z - pyramid.m_82399_().f_82481_) <= pyramid.m_82385_() * 0.5 * scale + EPSILON;
    }

    /** 体 AABB 是否与锥形场相交：y 范围重叠，且与体所在高度内最大的截面在水平上相交。 */
    public static boolean overlaps(AABB pyramid, AABB body) {
        if (body.f_82292_ < pyramid.f_82289_ - EPSILON || body.f_82289_ > pyramid.f_82292_ + EPSILON) return false;
        // Example: for a body spanning y 3 to 5 over a pyramid starting at y 0, y is 3, the widest
        // cross-section the body reaches; a body starting below the pyramid uses the full base.
        double y = Math.max(pyramid.f_82289_, body.f_82289_);   // 体在锥高度内最靠下侧=最大截面
        double t = (y - pyramid.f_82289_) / Math.max(0.001, pyramid.m_82376_());
        double scale = 1.0 - Mth.m_14008_(t, 0, 1);
        var cench = pyramid.m_82399_();
        double rx = pyramid.m_82362_() * 0.5 * scale + EPSILON;
        double rz = pyramid.m_82385_() * 0.5 * scale + EPSILON;
        // 水平：body 与该截面矩形（中心±r）投影相交
        return body.f_82291_ >= cench.f_82479_ - rx && body.f_82288_ <= cench.f_82479_ + rx
            && body.f_82293_ >= cench.f_82481_ - rz && body.f_82290_ <= cench.f_82481_ + rz;
    }

    /** 线段与外扩 EPSILON 后的 AABB 的首交点；无交返回 null。 */
    public static Vec3 interceptBox(AABB box, Vec3 sg, Vec3 eg) {
        // The Optional result of the clip is mapped to null on a miss.
        return box.m_82400_(EPSILON).m_82371_(sg, eg).orElse(null);
    }

    /** 线段 from→to 与锥形场的首个接触点；无交返回 null。
     *  对底面、顶面与四个侧面逐一裁剪线段参数区间。 */
    public static Vec3 intercept(AABB pyramid, Vec3 from, Vec3 to) {
        var c = pyramid.m_82399_();
        double s = Math.max(0.001, pyramid.m_82376_());
        // px and pz give how much the half-width shrinks per unit of height, so each side plane
        // limits the offset from the centre to that slope times the distance below the top, plus
        // EPSILON.
        double px = pyramid.m_82362_() * 0.5 / s, pz = pyramid.m_82385_() * 0.5 / s;
        // [a,b,c,d]: a*x + b*y + c*z <= d 为锥内
        double[][] planes = {
            {0, -1, 0, -pyramid.f_82289_ + EPSILON},  // 底：y ≥ minY
            {0,  1, 0,  pyramid.f_82292_ + EPSILON},  // 顶：y ≤ maxY
            { 1, px, 0, c.f_82479_ + px * pyramid.f_82292_ + EPSILON},  // +x
            {-1, px, 0, -c.f_82479_ + px * pyramid.f_82292_ + EPSILON},  // -x
            {0, pz, 1, c.f_82481_ + pz * pyramid.f_82292_ + EPSILON},    // +z
            {0, pz, -1, -c.f_82481_ + pz * pyramid.f_82292_ + EPSILON},  // -z
        };
        Vec3 d = to.m_82546_(from);
        // Parametric clipping: t0 tracks the latest entry and t1 the earliest exit along from→to.
        double t0 = 0, t1 = 1;
        for (double[] p : planes) {
            double a = p[3] - p[0] * from.f_82479_ - p[1] * from.f_82480_ - p[2] * from.f_82481_;
            double b = p[0] * d.f_82479_ + p[1] * d.f_82480_ + p[2] * d.f_82481_;
            // A segment parallel to a plane lies either wholly inside it or, when a is negative,
            // wholly outside, which rules out any hit.
            if (Math.abs(b) < 1e-9) { if (a < 0) return null; }
            else if (b > 0) t1 = Math.min(t1, a / b);
            else t0 = Math.max(t0, a / b);
            if (t0 > t1) return null;
        }
        // Returns the entry point; if from is already inside, t0 stays 0 and from itself comes
        // back.
        return from.m_82549_(d.m_82490_(t0));
    }
}
