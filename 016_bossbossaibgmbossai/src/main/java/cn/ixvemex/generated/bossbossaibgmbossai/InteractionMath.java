/*
 * Static, state-free geometry and timing helpers for the boss attacks. InteractiveAttacks uses
 * star and neighbor to lay out and link a constellation.
 */
package cn.ixvemex.generated.bossbossaibgmbossai;

/** 纯交互数学。 */
public final class InteractionMath {
    private InteractionMath() {
    }

    public record Point(double x, double y, double z) {
    }

    /**
     * Angles are evenly spaced, except that index count/2 is pinned to π. The radius shrinks
     * linearly: radius 12 with shrink 0.58 gives 12 at progress 0 and 6.96 at progress 1. Height
     * waves with 2a, drops 1.2 by the end and never goes below 0.35.
     */
    public static Point star(int index, int count, double radius, double progress, double shrink) {
        double p = Math.min(1.0, Math.max(0.0, progress));
        double a = index == count / 2 ? Math.PI : index * Math.PI * 2.0 / count;
        double r = radius * (1.0 - p * (1.0 - shrink));
        return new Point(Math.cos(a) * r, Math.max(0.35, 2.5 + Math.sin(a * 2.0) * 2.0 - p * 1.2),
                Math.sin(a) * r);
    }

    /**
     * Picks the star a line runs to, wrapping modulo count. For count 7 it yields 0→3, 1→2, 2→3,
     * 3→5, 4→5, 5→6 and 6→1.
     */
    public static int neighbor(int index, int count) {
        return index == 0 ? count / 2 : (index + (index % 3 == 0 ? Math.max(2, count / 2 - 1) : 1)) % count;
    }

    /** 线性扇的中心空带；outer 是实际碰撞半径。 */
    public static boolean annulus(double lateral, double forward, double width, double length,
            double inner, double outer) {
        // near and far are the closest and farthest distances from the origin to a box of
        // half-size width by length centred at (lateral, forward). The test therefore passes when
        // that box overlaps the ring between inner and outer.
        double near = Math.hypot(Math.max(0.0, Math.abs(lateral) - width),
                Math.max(0.0, Math.abs(forward) - length));
        double far = Math.hypot(Math.abs(lateral) + width, Math.abs(forward) + length);
        // 中心洞口是碰撞体内部空间，必须用可入境最深点判定；最近点只表达入口边缘。
        return near <= outer && far >= inner;
    }

    /**
     * Off for the first 8 ticks and on for the last 10. In between it is on for the first burst
     * ticks of each burst+pause cycle: with burst 18 and pause 10, ages 8–25 are on and 26–35 are
     * off.
     */
    public static boolean tideActive(double age, int burst, int pause, double total) {
        return age >= 8.0 && (age >= total - 10.0 || ((age - 8.0) % (burst + pause)) < burst);
    }

    public static double tideRadius(double age, double max, double speed, boolean contract) {
        double travel = Math.max(0.0, age - 8.0) * speed;
        return contract ? Math.max(0.0, max - travel) : Math.min(max, 1.2 + travel);
    }

    public static boolean dawnRecovering(int elapsed, int usedDashTicks, int overloadTicks) {
        return elapsed >= usedDashTicks && elapsed < usedDashTicks + overloadTicks;
    }

    public static double lead(double configured, int phase) {
        // 预判量限制在 0–30；phase 1 时按 80% 计。
        return Math.min(30.0, Math.max(0.0, configured)) * (phase == 1 ? 0.8 : 1.0);
    }
}
