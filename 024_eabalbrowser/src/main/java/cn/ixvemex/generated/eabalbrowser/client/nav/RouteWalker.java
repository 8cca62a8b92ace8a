package cn.ixvemex.generated.eabalbrowser.client.nav;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Offline kinematics checker for a planned route: walk the exact polyline
 * and report where that lands against the requested target, which rides it
 * took, and whether the body ever clips a solid block between consecutive
 * samples ("穿模").
 *
 * <p>It is a static kinematic replay, not the live follower.
 */
public final class RouteWalker {

    private RouteWalker() {}

    /** Outcome of a static walk: where the body ends and what it stepped through. */
    public record WalkResult(double endDistance, double endX, double endY, double endZ,
                             int wallHits, int doorOpens, int elevatorRides, boolean usedUnmapped,
                             boolean usedHint, boolean reached) {
        /** One-line human verdict. */
        public String verdict() {
            // Any wall hit decides the verdict before the hint, unmapped-ride or reached checks.
            if (wallHits > 0) return "路线中途撞了 " + wallHits + " 次墙（引导带穿过阻挡方块），不算可达";
            String doors = doorOpens > 0 ? "（途中要开 " + doorOpens + " 道关着的门）" : "";
            // A chain that walks road and then dead-ends in a directional HINT
            // is partial, not blocked: the walkable prefix is mapped ground.
            if (usedHint) return "实线部分全程能走；末端是方向虚线（只指方向不承诺可达），模拟走到位：距目标 "
                    + String.format("%.1f", endDistance) + " 格" + doors;
            if (usedUnmapped) return "按「未坐过电梯的真实停机位（脚下绿宝石块）」走完：终点距目标 "
                    + String.format("%.1f", endDistance) + " 格（真坐一次这部电梯后规划会更准）" + doors;
            return reached
                    ? "模拟跟线行走到达路径点：终点距目标 " + String.format("%.1f", endDistance) + " 格" + doors
                    : "模拟走完仍差 " + String.format("%.1f", endDistance) + " 格，没到位" + doors;
        }
    }

    /** Walk the route's own polyline. */
    public static WalkResult simulate(NavRoute r, NavWorld w, List<ElevatorEdge> learned) {
        // An empty route yields an infinite gap and is never reached.
        if (r.isEmpty()) return new WalkResult(Double.MAX_VALUE, 0, 0, 0, 0, 0, 0, false, false, false);
        double px = r.pts.get(0)[0], py = r.pts.get(0)[1], pz = r.pts.get(0)[2];
        int wallHits = 0, rides = 0;
        boolean usedUnmapped = false, usedHint = false;
        // Distinct cells, not per sample: a walked span re-crosses the
        // same cells several times at 0.4-block resolution.
        Set<Long> doorSeen = new HashSet<>();
        for (int i = 1; i < r.pts.size(); i++) {
            double[] q = r.pts.get(i);
            // kinds.get(i - 1) describes the segment that ends at pts[i].
            NavRoute.Kind kind = r.kinds.get(i - 1);
            if (kind == NavRoute.Kind.HINT) {
                // The chain dead-ends in a directional ray, never a reachable
                // point: end the static replay here instead of simulating a
                // fake walk along the line. endDistance carries the remaining gap.
                usedHint = true;
                break;
            }
            if (kind == NavRoute.Kind.ELEVATOR) {
                int colX = (int) Math.floor(px);
                int colZ = (int) Math.floor(pz);
                // The +0.4 tolerates feet slightly below a block top. Example: py 63.7 gives layer
                // 64.
                int inLayer = (int) Math.floor(py + 0.4);
                ElevatorEdge e = findEdge(learned, colX, colZ, inLayer);
                if (e != null) {
                    int land = e.otherSide(inLayer, 2);
                    // Lands 0.06 above the learned stand-y. An edge with no opposite end falls
                    // back to the route's own y.
                    py = land == Integer.MIN_VALUE ? q[1] : land + 0.06;
                    // Only the last ride decides the flag, so a later learned ride clears an
                    // earlier unmapped one.
                    usedUnmapped = false;
                } else {
                    py = q[1];
                    usedUnmapped = true;
                }
                rides++;
                continue;
            }
            double dx = q[0] - px, dy = q[1] - py, dz = q[2] - pz;
            double len = Math.hypot(Math.hypot(dx, dy), dz);
            // Samples at roughly 0.4-block spacing, with at least one per segment. Example: a
            // 2-block segment gives 5 samples.
            int steps = Math.max(1, (int) (len / 0.4));
            for (int s = 1; s <= steps; s++) {
                double t = s / (double) steps;
                double mx = px + dx * t, my = py + dy * t, mz = pz + dz * t;
                int bx = (int) Math.floor(mx), bz = (int) Math.floor(mz);
                int by = (int) Math.floor(my);
                // A sample counts as walkable when a standable cell exists at,
                // one above or one below its layer; otherwise it is a wall hit
                // unless a closed door explains the blockage.
                boolean stand = w.standable(bx, by, bz)
                        || w.standable(bx, by + 1, bz)
                        || w.standable(bx, by - 1, bz);
                boolean viaDoor = !stand && NavPlanner.cellOk(w, bx, by, bz, true)
                        && (NavPlanner.closedDoorKind(w, bx, by, bz) > 0
                        || NavPlanner.closedDoorKind(w, bx, by + 1, bz) > 0
                        || NavPlanner.closedDoorKind(w, bx, by - 1, bz) > 0);
                if (viaDoor) {
                    // A closed door in the way is not an impassable wall —
                    // count it separately and go on.
                    doorSeen.add(((long) bx << 32) ^ ((long) bz << 8) ^ (by & 0xFF));
                } else if (!stand || !w.loaded(bx, bz)) {
                    wallHits++;
                }
            }
            px = q[0]; py = q[1]; pz = q[2];
        }
        double endDist = Math.hypot(Math.hypot(px - r.gx, py - r.gy), pz - r.gz);
        // Reaching requires a clean walk within 2.6 blocks of the goal, plus the route's own
        // arrival and elevator flags.
        boolean reached = wallHits == 0 && !usedHint && endDist <= 2.6 && !r.needsElevatorHint
                && r.groundedArrival && !r.elevatorUnmapped;
        return new WalkResult(endDist, px, py, pz, wallHits, doorSeen.size(), rides, usedUnmapped, usedHint, reached);
    }

    /**
     * Among edges in this column that have an end near the layer, prefers the smallest yFrom
     * distance from the layer.
     */
    private static ElevatorEdge findEdge(List<ElevatorEdge> learned, int x, int z, int layer) {
        ElevatorEdge best = null;
        for (ElevatorEdge e : learned) {
            if (!e.sameColumn(x, z) || e.otherSide(layer, 2) == Integer.MIN_VALUE) continue;
            if (best == null || Math.abs(e.yFrom() - layer) < Math.abs(best.yFrom() - layer)) {
                best = e;
            }
        }
        return best;
    }
}
