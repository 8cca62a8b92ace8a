/*
 * Holds one planned path as a polyline plus a parallel list of per-segment kinds. add keeps kinds
 * one shorter than pts, and finish must be called after the last add to fill in length.
 * distanceToPolyline measures the horizontal gap between a position and the path. The static
 * corridorWalkable samples a straight line against NavWorld.standable to decide whether it can be
 * walked.
 */
package cn.ixvemex.generated.eabalbrowser.client.nav;

import java.util.ArrayList;
import java.util.List;

/**
 * 规划出的一条路线：折线点 pts，kinds.get(i) 是 pts[i] → pts[i+1] 这一段的走法。
 * 其余字段是规划器给跟线/提示用的结论。
 */
public final class NavRoute {
    /** 一段怎么走：地面实带、乘电梯、只是方向参考的虚线。 */
    public enum Kind { GROUND, ELEVATOR, HINT }

    public final List<double[]> pts = new ArrayList<>();
    public final List<Kind> kinds = new ArrayList<>();
    /** 途中的门：{x, y, z, 种类(NavWorld.openableKind)}。 */
    public final List<int[]> doorCells = new ArrayList<>();
    /** 目标（格子中心）。 */
    public double gx, gy, gz;
    public String message = "";
    /** 折线总长，finish() 时算出。 */
    public double length;
    public double elevatorCost;
    public boolean groundedArrival, groundFailed, needsElevatorHint, elevatorUnmapped, usedDoors;
    /** 目标所在区块已加载；没加载时只走一段，余下是虚线（fallbackLine：连一段实路都没走出来）。 */
    public boolean goalChunkLoaded, fallbackLine;

    /** 加一个点；kind 是从上一个点走到这里的走法（第一个点的 kind 不用）。 */
    public void add(double x, double y, double z, Kind kind) {
        // The first point has no incoming segment, so its kind is dropped. This keeps kinds.get(i)
        // aligned with the segment pts[i] → pts[i+1].
        if (!pts.isEmpty()) kinds.add(kind);
        pts.add(new double[]{x, y, z});
    }

    /** 规划结束：算总长。 */
    public void finish() {
        double len = 0;
        for (int i = 1; i < pts.size(); i++) {
            double[] a = pts.get(i - 1), b = pts.get(i);
            // Full 3-D segment length. For example, (0,0,0) to (3,0,4) adds 5.
            len += Math.sqrt(sq(b[0] - a[0]) + sq(b[1] - a[1]) + sq(b[2] - a[2]));
        }
        length = len;
    }

    /**
     * With fewer than two points there is no segment to follow.
     */
    public boolean isEmpty() { return pts.size() < 2; }

    /** (x, z) 到折线的水平最近距离。 */
    public double distanceToPolyline(double x, double z) {
        // An empty route counts as infinitely far, so any nearest-distance comparison rejects it.
        if (pts.isEmpty()) return Double.MAX_VALUE;
        if (pts.size() == 1) return Math.hypot(x - pts.get(0)[0], z - pts.get(0)[2]);
        double best = Double.MAX_VALUE;
        for (int i = 1; i < pts.size(); i++) {
            double[] a = pts.get(i - 1), b = pts.get(i);
            double dx = b[0] - a[0], dz = b[2] - a[2];
            double l2 = dx * dx + dz * dz;
            // t projects the point onto the segment and is clamped to [0,1]. A near-zero-length
            // segment uses t=0 instead of dividing by about zero. For example, a=(0,0), b=(10,0)
            // and point (5,3) give t=0.5 and distance 3; point (-2,0) clamps to t=0 and gives
            // distance 2.
            double t = l2 < 1e-9 ? 0 : Math.max(0, Math.min(1, ((x - a[0]) * dx + (z - a[2]) * dz) / l2));
            best = Math.min(best, Math.hypot(x - (a[0] + dx * t), z - (a[2] + dz * t)));
        }
        return best;
    }

    /** 两点间的直线走廊每隔 0.25 格都能站人（高差一格以内的台阶算能走）。 */
    public static boolean corridorWalkable(NavWorld w, double x1, double y1, double z1, double x2, double y2, double z2) {
        // Only horizontal distance sets the sample count; height is interpolated separately.
        double len = Math.hypot(x2 - x1, z2 - z1);
        // At least one step, so both ends are always checked. A length of 1 gives 4 steps and 5
        // samples.
        int steps = Math.max(1, (int) Math.ceil(len / 0.25));
        int prevY = (int) Math.floor(y1);
        for (int i = 0; i <= steps; i++) {
            double t = (double) i / steps;
            int bx = (int) Math.floor(x1 + (x2 - x1) * t), bz = (int) Math.floor(z1 + (z2 - z1) * t);
            int y = (int) Math.floor(y1 + (y2 - y1) * t);
            int found = Integer.MIN_VALUE;
            // Tries the same level first, then one up, then one down. A candidate counts only if
            // it is within one block of the previous accepted level, so a single sample cannot
            // climb two blocks.
            for (int dy : new int[]{0, 1, -1}) {
                if (Math.abs(y + dy - prevY) <= 1 && w.standable(bx, y + dy, bz)) { found = y + dy; break; }
            }
            // Any sample with no standable cell rejects the whole corridor.
            if (found == Integer.MIN_VALUE) return false;
            prevY = found;
        }
        return true;
    }

    private static double sq(double v) { return v * v; }
}
