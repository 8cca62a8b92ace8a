/*
 * Plans a walking route from the player's position to a goal block, using the block data read
 * through NavWorld, and returns a NavRoute whose points are tagged ground, elevator or hint. plan
 * runs planCore twice: the first pass forbids closed doors, and the second allows them only if
 * ground travel failed. planCore calls planBody and then scans the ground segments for doors so it
 * can add to the message. planBody first tries a chained ground path, then falls back to an
 * elevator hop chosen by findHop, and otherwise gives the walkable part from walkToward plus a
 * hint point. Every ground path comes from legAStar, a bounded 8-direction A* inside a rectangle
 * around start and goal, and smoothPath straightens it before it is added.
 */
package cn.ixvemex.generated.eabalbrowser.client.nav;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

/**
 * 导航算法核心。算路只依赖 {@link NavWorld} 的读块能力与纯列表：
 * <ul>
 *   <li>{@link #plan} / {@link #planBody}：先试地面直达，不行再换乘电梯，都不行给出提示虚线；</li>
 *   <li>{@link #findHop} / {@link #chainedGround}：电梯换乘选择与逐段拼接地面路径；</li>
 *   <li>{@link #shaftDirs} / {@link #shaftStops}：电梯井方向与停靠层；</li>
 *   <li>{@link #legAStar}：8 向地面 A*（节点上限、斜走不切角）；</li>
 *   <li>{@link #smoothPath}：按视线把路径捋直。</li>
 * </ul>
 */
public final class NavPlanner {
    /**
     * Padding in blocks added on every side of the start–goal bounding rectangle that limits
     * legAStar's search, so a detour can leave that box by at most this much.
     */
    private static final int RECT_MARGIN = 14;
    /**
     * Default cap on nodes expanded per legAStar call; once it is exceeded the search gives up and
     * returns null.
     */
    private static final int MAX_NODES = 35_000;
    private static final int MAX_DIST = 200;     // 单段 A* 起点到终点的最大水平距离
    private static final int CHAIN_MAX = 460;    // chainedGround 总距离上限
    private static final int LAST_LEG = 150;     // chainedGround 单段最大距离
    private static final int SHAFT_SCAN = 160;   // 井道向上/向下扫描深度上限
    private static final double DOOR_PENALTY = 25.0; // 穿越封闭门的额外代价
    /**
     * Flat cost added once per elevator ride, both to the hop ranking in findHop and tryHop and to
     * NavRoute.elevatorCost for the message.
     */
    public static final double ELEVATOR_COST = 50.0;
    /**
     * Bit flags: UP and DOWN combine into BOTH (1 | 2 = 3), and edgeCanGo and findHop test them
     * with 1 for going up and 2 for going down.
     */
    public static final int DIR_UP = 1;
    public static final int DIR_DOWN = 2;
    public static final int DIR_BOTH = 3;
    public static final int DIR_UNKNOWN = 0;
    private NavPlanner() { }

    /** 扫描到的电梯井位置。 */
    public record ElevCol(int x, int z, int y) { }

    /**
     * Overload that always tries the direct ground route before elevators.
     */
    public static NavRoute plan(NavWorld w, List<ElevatorEdge> learned, List<ElevCol> detected,
                                double px, double py, double pz, double gx, double gy, double gz) {
        return plan(w, learned, detected, px, py, pz, gx, gy, gz, true);
    }

    public static NavRoute plan(NavWorld w, List<ElevatorEdge> learned, List<ElevCol> detected,
                                double px, double py, double pz, double gx, double gy, double gz,
                                boolean tryGroundFirst) {
        // 两段式规划：第一趟不允许穿门；地面走不通时再允许穿门算一趟
        NavRoute strict = planCore(w, learned, detected, px, py, pz, gx, gy, gz, tryGroundFirst, false);
        // The door-allowing pass runs only when the strict pass both failed to arrive grounded and
        // recorded groundFailed, so a strict route that arrived is returned untouched.
        if (!strict.groundedArrival && strict.groundFailed) {
            NavRoute loose = planCore(w, learned, detected, px, py, pz, gx, gy, gz, tryGroundFirst, true);
            // A loose result is preferred only when it actually reached the goal; groundFailed is
            // then set so callers still know no door-free ground path existed.
            if (loose.groundedArrival) {
                loose.groundFailed = true; // 不开门时地面走不通
                return loose;
            }
            return strict; // 开门也到不了就返回不开门那趟
        }
        return strict;
    }

    /**
     * One planning pass; doorCells entries are {x, y, z, kind}, where kind 3 marks a trapdoor that
     * can be walked over and any other non-zero kind has to be opened.
     */
    public static NavRoute planCore(NavWorld w, List<ElevatorEdge> learned, List<ElevCol> detected,
                                    double px, double py, double pz, double gx, double gy, double gz,
                                    boolean tryGroundFirst, boolean allowDoors) {
        NavRoute r = planBody(w, learned, detected, px, py, pz, gx, gy, gz, tryGroundFirst, allowDoors);
        scanDoors(w, r); // 标出路径上经过的关闭门，区分需要打开的门和可直接踩过的活板门
        boolean mustOpen = false;
        // A single non-trapdoor entry is enough to set usedDoors; with only trapdoors the route is
        // reported as passable without opening anything.
        for (int[] d : r.doorCells) if (d[3] != 3) { mustOpen = true; break; }
        if (mustOpen) {
            r.usedDoors = true;
            r.message = r.message + "；实带穿过 " + countDoors(r, false) + " 道关着的门/栅栏门（红圈标出，走到跟前右键打开即过）";
        } else if (!r.doorCells.isEmpty()) {
            r.message = r.message + "；途中经过 " + countDoors(r, true) + " 块关着的活板门（薄板可直接踩过去，不用开）";
        }
        return r;
    }

    /**
     * Counts doorCells whose trapdoor status matches the flag: true counts only kind 3, false
     * counts every other kind.
     */
    private static int countDoors(NavRoute r, boolean onlyTrapdoor) {
        int n = 0;
        for (int[] d : r.doorCells) if (((d[3] == 3)) == onlyTrapdoor) n++;
        return n;
    }

    /** 沿地面段采样，记录经过的关闭门格（去重），格式 {x, y, z, kind}。 */
    private static void scanDoors(NavWorld w, NavRoute r) {
        // Only segments whose starting point is GROUND are sampled, so elevator rides and hint
        // lines never register doors.
        for (int i = 1; i < r.pts.size(); i++) {
            if (r.kinds.get(i - 1) != NavRoute.Kind.GROUND) continue;
            double[] a = r.pts.get(i - 1), b = r.pts.get(i);
            double len = Math.hypot(Math.hypot(b[0] - a[0], b[1] - a[1]), b[2] - a[2]);
            // Example: a 3-block segment gives n = 6 and seven samples at t = 0, 1/6 … 1; a very
            // short segment still samples both ends because n is at least 1.
            int n = Math.max(1, (int) (len / 0.5)); // 每 0.5 格采样一次
            for (int s = 0; s <= n; s++) {
                double t = (double) s / n;
                int x = (int) Math.floor(a[0] + (b[0] - a[0]) * t);
                int y = (int) Math.floor(a[1] + (b[1] - a[1]) * t);
                int z = (int) Math.floor(a[2] + (b[2] - a[2]) * t);
                int k = closedDoorKind(w, x, y, z);
                if (k == 0) continue;
                boolean dup = false;
                // The linear duplicate check keeps doorCells unique by position, and the first
                // kind recorded for a cell wins.
                for (int[] d : r.doorCells) if (d[0] == x && d[1] == y && d[2] == z) { dup = true; break; }
                if (!dup) r.doorCells.add(new int[]{x, y, z, k});
            }
        }
    }

    /** 脚格 (x,y,z) 或头格 (y+1) 的封闭可开障碍类型，0 表示没有，3 为活板门。 */
    public static int closedDoorKind(NavWorld w, int x, int y, int z) {
        // The foot cell takes priority; the head cell at y + 1 is checked only when the foot holds
        // no openable block.
        int k = w.openableKind(x, y, z);
        return k > 0 ? k : w.openableKind(x, y + 1, z);
    }

    /** 可走格：{@link NavWorld#standable} 站得住；或 allowDoors 时脚格/头格含关闭的门，且下方有支撑或电梯块。 */
    public static boolean cellOk(NavWorld w, int x, int y, int z, boolean allowDoors) {
        // Cells that are already standable pass whatever allowDoors says; the remaining checks can
        // only admit cells that contain a door.
        if (w.standable(x, y, z)) return true;
        if (!allowDoors || !w.loaded(x, z)) return false;
        // Both the foot and the head must lie inside the world height, because the head at y + 1
        // is read below.
        if (y < w.minY() || y + 1 > w.maxY()) return false;
        int kF = w.openableKind(x, y, z), kH = w.openableKind(x, y + 1, z);
        if (kF == 0 && kH == 0) return false; // 没有门，standable 已经判过
        if (w.solid(x, y, z) && kF == 0) return false;     // 脚格有实心障碍（非门）
        if (w.solid(x, y + 1, z) && kH == 0) return false; // 头格有实心障碍（非门）
        // A door cell still needs something underneath, either a supporting block or an elevator
        // block.
        return w.supportAt(x, y - 1, z) || w.elevatorAt(x, y - 1, z);
    }

    /** 规划主体：目标未加载、无落脚点或过远时给提示线；否则先试地面直达，再试电梯换层。 */
    private static NavRoute planBody(NavWorld w, List<ElevatorEdge> learned, List<ElevCol> detected,
                                     double px, double py, double pz, double gx, double gy, double gz,
                                     boolean tryGroundFirst, boolean allowDoors) {
        NavRoute r = new NavRoute();
        // The goal is stored as the block centre (+0.5 on each axis).
        r.gx = gx + 0.5; r.gy = gy + 0.5; r.gz = gz + 0.5;
        int cx = (int) Math.floor(px), cz = (int) Math.floor(pz);
        // The player's standing layer is searched near the floored Y; if standY finds none, the
        // raw floored Y is used so planning can still go on.
        int sy = standY(w, cx, cz, (int) Math.floor(py));
        if (sy == Integer.MIN_VALUE) sy = (int) Math.floor(py);

        int gcx = (int) Math.floor(gx), gcz = (int) Math.floor(gz);
        r.goalChunkLoaded = w.loaded(gcx, gcz);
        if (!r.goalChunkLoaded) {
            // 目标区块未加载：先沿已加载的路走一段，剩下用虚线指方向
            walkThenHint(r, w, px, sy, pz, gcx, gcz, gx, gy, gz, allowDoors);
            r.message = "目标那片地图还没加载：实带先沿已加载、能走的路送一程，远处虚线只是方向参考，走近会自动换成真实路线";
            r.finish();
            return r;
        }
        // approach is {x, z, y}, an order that differs from path points, which are {x, y, z}.
        int[] approach = bestApproach(w, gcx, gcz, (int) Math.floor(gy));
        if (approach == null) {
            // The fallback goes from the player's position to the raw goal centre at the goal's
            // own Y.
            straightLine(r, px, sy + 0.06, pz, gx + 0.5, gy + 0.06, gz + 0.5);
            r.message = "目标格附近 3 格内找不到能站的地面，直线仅供参考";
            r.finish();
            return r;
        }
        // gLayer is the foot Y of the chosen landing cell and is the target layer for every later
        // search.
        int gLayer = approach[2];
        double hDist = Math.hypot(gx - px, gz - pz);
        // Beyond CHAIN_MAX (460), chainedGround would refuse anyway, so the route goes straight to
        // the partial walk plus hint.
        if (hDist > CHAIN_MAX) {
            walkThenHint(r, w, px, sy, pz, gcx, gcz, gx, gy, gz, allowDoors);
            r.message = String.format("还有 %.0f 格：超出逐格绕路的上限，实带只画已加载、确实能走的一段，虚线只是方向参考（建议先传送再引导）", hDist);
            r.finish();
            return r;
        }

        // 路线按段拼接：地面段 / 电梯段 / 提示段
        List<Segment> segs = new ArrayList<>();
        boolean unmapped = false;
        boolean usedStairs = false; // 地面路是否走台阶换了层
        int elevExit = Integer.MIN_VALUE; boolean elevUnlearned = false; // 没用电梯时为 MIN_VALUE；elevUnlearned = 电梯来自井道扫描
        boolean elevOutOk = true; // 出电梯后地面能否走到目标
        double hDist0 = Math.hypot((double) approach[0] - px, (double) approach[1] - pz);
        // The ground attempt is gated on the distance to the landing cell, not the raw goal; the
        // two can differ by up to 3 blocks.
        List<int[]> direct = (tryGroundFirst && hDist0 <= CHAIN_MAX)
                ? chainedGround(w, cx, cz, sy, approach[0], approach[1], gLayer, allowDoors) : null;
        // 地面直达失败
        if (direct == null && tryGroundFirst) r.groundFailed = true;
        if (direct != null) {
            // Example: starting at y 64 and arriving at y 67 gives a difference of 3 and is
            // reported as stairs, while arriving at 66 is not.
            usedStairs = Math.abs(gLayer - sy) > 2; // 高差超过 2 视为走了台阶
            segs.add(new Segment(direct, NavRoute.Kind.GROUND));
        } else {
            // The elevator search runs whenever the direct ground path is missing, including when
            // tryGroundFirst is false.
            Hop hop = findHop(w, learned, detected, cx, cz, sy, approach[0], approach[1], gLayer, allowDoors);
            if (hop == null) {
                r.needsElevatorHint = true;
                walkThenHint(r, w, px, sy, pz, gcx, gcz, gx, gy, gz, allowDoors);
                // The message tells a same-layer block (height difference within 2) apart from a
                // needed layer change.
                r.message = Math.abs(gLayer - sy) <= 2
                        ? "已加载的范围里没找到绕得开的路（可能被墙围住），实带送到能走的尽头，虚线只是方向参考，走近一些会自动换真实路线"
                        : "要到 " + gLayer + " 层，但这次没算出走得到的路：地面绕不过去，也没有走得通的跨层走法。实带送到能走的尽头，虚线只是方向参考，走近或换层后会自动重算";
                r.finish();
                return r;
            }
            // 段 1：地面走到电梯口
            List<int[]> in1 = chainedGround(w, cx, cz, sy, hop.ex, hop.ez, hop.entryY, allowDoors);
            // The fallback repeats the same leg-one A* call, with entry Y equal to the start
            // layer, that findHop made when it accepted this hop.
            if (in1 == null) in1 = legAStar(w, cx, cz, sy, hop.ex, hop.ez, hop.entryY, MAX_NODES, allowDoors);
            segs.add(new Segment(in1, NavRoute.Kind.GROUND));
            // 段 2：乘电梯，只含上梯点与出梯点
            elevExit = hop.exitY; elevUnlearned = hop.fromScan;
            // The elevator segment holds just two points on one column, the entry foot and the
            // exit foot; it is never smoothed.
            segs.add(new Segment(List.of(new int[] { hop.ex, hop.entryY, hop.ez },
                    new int[] { hop.ex, hop.exitY, hop.ez }), NavRoute.Kind.ELEVATOR));
            r.elevatorCost += ELEVATOR_COST;
            // 段 3：出电梯走到目标；走不通就走到尽头再接虚线
            List<int[]> out2 = chainedGround(w, hop.ex, hop.ez, hop.exitY, approach[0], approach[1], gLayer, allowDoors);
            // When the exit side cannot be chained, walkToward gets as close as it can to the
            // landing column, and a HINT segment covers the rest from wherever that walk ended, or
            // from the elevator exit if it moved nowhere.
            if (out2 == null) {
                unmapped = true; elevOutOk = false;
                int px2 = hop.ex, pz2 = hop.ez, py2 = hop.exitY;
                List<int[]> part = walkToward(w, hop.ex, hop.ez, hop.exitY, approach[0], approach[1], allowDoors);
                if (part != null) {
                    segs.add(new Segment(part, NavRoute.Kind.GROUND));
                    int[] e = part.get(part.size() - 1); px2 = e[0]; py2 = e[1]; pz2 = e[2];
                }
                segs.add(new Segment(List.of(new int[] { px2, py2, pz2 },
                        new int[] { approach[0], gLayer, approach[1] }), NavRoute.Kind.HINT));
            } else segs.add(new Segment(out2, NavRoute.Kind.GROUND));
            unmapped = unmapped || hop.unmapped;
        }

        // 从玩家位置开始生成路线点
        r.add(px, sy + 0.06, pz, NavRoute.Kind.GROUND);
        for (Segment s : segs) {
            // Only GROUND segments are smoothed; elevator and hint segments keep their two
            // endpoints.
            List<int[]> pts = (s.kind == NavRoute.Kind.GROUND) ? smoothPath(w, s.path) : s.path;
            for (int i = 1; i < pts.size(); i++) {
                int[] c = pts.get(i);
                // Integer cells become block centres, raised 0.06 above the foot Y.
                r.add(c[0] + 0.5, c[1] + 0.06, c[2] + 0.5, s.kind);
            }
        }
        // 末点离落脚点太远就补上落脚点
        double[] last = r.pts.get(r.pts.size() - 1);
        // Example: a last point 0.9 blocks from the landing centre horizontally, or 1.5 above
        // gLayer + 0.06, gets the landing point appended as an extra ground point.
        if (Math.hypot(last[0] - (approach[0] + 0.5), last[2] - (approach[1] + 0.5)) > 0.7
                || Math.abs(last[1] - (gLayer + 0.06)) > 1.2) {
            r.add(approach[0] + 0.5, gLayer + 0.06, approach[1] + 0.5, NavRoute.Kind.GROUND);
        }
        // groundedArrival is set on every path that reaches here, including an elevator route
        // whose exit leg ends in a hint; plan uses it to choose between its passes.
        r.groundedArrival = true;
        r.elevatorUnmapped = unmapped;

        // elevExit stays Integer.MIN_VALUE unless an elevator hop was used, so it also serves as
        // the flag that an elevator was taken.
        if (elevExit != Integer.MIN_VALUE) { // 走了电梯
            String pad = "（出梯处脚下有真实的" + (elevUnlearned ? "绿宝石块停机位，这部还没坐过、真坐一次更准" : "绿宝石块落点") + "）";
            r.message = elevOutOk
                    ? "地面绕不过去：乘绿宝石电梯到 " + elevExit + " 层" + pad + "，再沿地面到点位"
                    : "地面绕不过去：乘绿宝石电梯到 " + elevExit + " 层" + pad + "，出梯后实带先送到能走的尽头，剩下虚线只是方向参考";
            r.message += "（乘梯计寻路成本 " + (int) r.elevatorCost + "）";
        }
        else r.message = usedStairs ? "沿地面带台阶走到（不用电梯）" : "沿地面走（含绕开障碍物）";
        r.finish();
        return r;
    }

    /** 井道方向：在 nearY 下方 1~3 格找电梯块作井座，再向上/向下扫描是否还有电梯块，
     *  返回 {@link #DIR_UP} / {@link #DIR_DOWN} 的位组合，0 表示未知。 */
    public static int shaftDirs(NavWorld w, int x, int z, int nearY) {
        // An unloaded column reports unknown rather than "no direction".
        if (!w.loaded(x, z)) return DIR_UNKNOWN;
        int base = Integer.MIN_VALUE;
        // The base is the highest elevator block among the three blocks below nearY, scanning down
        // from nearY − 1.
        for (int d = -1; d >= -3 && base == Integer.MIN_VALUE; d--) {
            int y = nearY + d;
            if (y >= w.minY() && y <= w.maxY() && w.elevatorAt(x, y, z)) base = y;
        }
        if (base == Integer.MIN_VALUE) return DIR_UNKNOWN;
        int bits = 0;
        // Each direction stops at the first further elevator block, scanning at most SHAFT_SCAN
        // (160) blocks and clamped to the world's height range.
        int top = Math.min(base + SHAFT_SCAN, w.maxY());
        for (int y = base + 1; y <= top; y++) {
            if (w.elevatorAt(x, y, z)) { bits |= DIR_UP; break; }
        }
        int bot = Math.max(base - SHAFT_SCAN, w.minY());
        for (int y = base - 1; y >= bot; y--) {
            if (w.elevatorAt(x, y, z)) { bits |= DIR_DOWN; break; }
        }
        // Result: 1 up only, 2 down only, 3 both, and 0 both when no base was found and when the
        // base has no other elevator block in range.
        return bits;
    }

    /** 井道所有停靠层：电梯块上方站得住的脚面 Y。 */
    public static List<Integer> shaftStops(NavWorld w, int x, int z) {
        List<Integer> out = new ArrayList<>();
        if (!w.loaded(x, z)) return out;
        // The loop stops at maxY − 1 so that y + 1 stays in range; each elevator block with a
        // standable cell directly above contributes that cell's Y.
        for (int y = w.minY(); y <= w.maxY() - 1; y++) {
            if (!w.elevatorAt(x, y, z)) continue;
            if (w.standable(x, y + 1, z)) out.add(y + 1);
        }
        return out;
    }

    /** 学过的电梯边能否从 from 层去 to 层。 */
    private static boolean edgeCanGo(NavWorld w, ElevatorEdge e, int from, int to) {
        // need is the DIR_UP or DIR_DOWN bit; equal levels count as going down.
        int need = (to > from) ? 1 : 2;
        if ((e.dir() & need) != 0) return true; // 记录带着方向，直接信它
        int shaft = shaftDirs(w, e.x(), e.z(), from);
        if (shaft == 0) return e.dir() == 0; // 井道扫不出方向：只有方向未知的记录才放行
        return (shaft & need) != 0;          // 以当前扫描到的井道方向为准
    }

    /**
     * Sums the 3D straight-line lengths between consecutive points, so a diagonal grid step counts
     * about 1.414.
     */
    private static double pathLen(List<int[]> p) {
        double s = 0;
        for (int i = 1; i < p.size(); i++) {
            int[] a = p.get(i - 1), b = p.get(i);
            s += Math.hypot(Math.hypot(b[0] - a[0], b[1] - a[1]), b[2] - a[2]);
        }
        return s;
    }

    /**
     * A candidate transfer at column (ex, ez) from foot entryY to exitY; cost ranks candidates,
     * unmapped marks an exit leg that is only estimated, and fromScan marks a hop built from a
     * scanned shaft rather than from a learned edge.
     */
    private static final class Hop { int ex, ez, entryY, exitY; double cost; boolean unmapped, fromScan; }
    private static final class Segment {
        final List<int[]> path; final NavRoute.Kind kind;
        Segment(List<int[]> p, NavRoute.Kind k) { path = p; kind = k; }
    }

    /** 找电梯换乘：① 学过且出口在目标层 2 格内的边；② 学过、出口在目标层 12 格内的边；③ 扫描到的电梯井。 */
    private static Hop findHop(NavWorld w, List<ElevatorEdge> learned, List<ElevCol> detected,
                               int sx, int sz, int sy, int gx, int gz, int gy, boolean allowDoors) {
        // The tiers run in order: any tier-one hit returns at once, while tiers two and three
        // share best, so a scanned shaft wins only if it is cheaper than every tier-two hop.
        Hop best = null;
        // ① 学过的边
        List<ElevatorEdge> tryLearned = nearestLearned(learned, sx, sz, gx, gz, gy, 6);
        List<ElevCol> tryDetected = nearestDetected(detected, sx, sz, 6);
        for (ElevatorEdge e : tryLearned) {
            // An edge is skipped when otherSide returns Integer.MIN_VALUE; otherwise the value is
            // used as the exit layer, which tier one requires to be within 2 of the target layer.
            int out = e.otherSide(sy, 2);
            if (out == Integer.MIN_VALUE || Math.abs(out - gy) > 2) continue;
            if (!edgeCanGo(w, e, sy, out)) continue;
            Hop h = tryHop(w, e.x(), e.z(), sy, out, sx, sz, gx, gz, gy, false, allowDoors);
            if (h != null && (best == null || h.cost < best.cost)) best = h;
        }
        if (best != null) return best;
        // ② 出口离目标层稍远的学过的边
        for (ElevatorEdge e : tryLearned) {
            int out = e.otherSide(sy, 2);
            if (out == Integer.MIN_VALUE || Math.abs(out - gy) > 12) continue;
            if (!edgeCanGo(w, e, sy, out)) continue;
            Hop h = tryHop(w, e.x(), e.z(), sy, out, sx, sz, gx, gz, gy, false, allowDoors);
            if (h != null && (best == null || h.cost < best.cost)) best = h;
        }
        // ③ 扫描到的电梯井
        for (ElevCol c : tryDetected) {
            // Only shafts whose recorded Y is within 2 of the start layer and that lie within
            // MAX_DIST (200) horizontally are considered.
            if (Math.abs(c.y - sy) > 2 || Math.hypot(c.x - sx, c.z - sz) > MAX_DIST) continue;
            // 井道方向已知且不通往目标方向就跳过
            int shaft = shaftDirs(w, c.x, c.z, sy);
            int need = (gy > sy) ? 1 : 2;
            // An unknown direction (0) is still tried; only a shaft known to point the wrong way
            // is skipped.
            if (shaft != 0 && (shaft & need) == 0) continue;
            List<Integer> stops = shaftStops(w, c.x, c.z);
            // Kept stops must lie more than one block beyond the start layer in the travel
            // direction; example: going up from sy 64, stops at 65 or below are dropped and 66 is
            // kept.
            stops.removeIf(foot -> (need == 1) ? foot <= sy + 1 : foot >= sy - 1);
            // The remaining stops are ordered by how close their foot is to the target layer.
            stops.sort(Comparator.comparingInt(foot -> Math.abs(foot - gy)));
            if (stops.isEmpty()) continue;
            // leg1 runs on the start layer from the player to the shaft column.
            List<int[]> leg1 = legAStar(w, sx, sz, sy, c.x, c.z, sy, MAX_NODES, allowDoors);
            if (leg1 == null) continue;
            double c1 = pathLen(leg1);
            for (int i = 0; i < Math.min(2, stops.size()); i++) { // 只试最接近目标层的两个停靠层
                int out = stops.get(i);
                List<int[]> leg2 = legAStar(w, c.x, c.z, out, gx, gz, gy, MAX_NODES, allowDoors);
                // Without an exit leg, the cost uses the horizontal straight-line distance plus
                // the height gap, which is then doubled in the cost below.
                double c2 = (leg2 != null) ? pathLen(leg2) : Math.hypot(gx - c.x, gz - c.z) + Math.abs(gy - out);
                Hop h = new Hop();
                h.ex = c.x; h.ez = c.z; h.entryY = sy; h.exitY = out;
                h.unmapped = true; h.fromScan = true;
                // Scanned shafts always pay LAST_LEG (150) on top, so an otherwise equal learned
                // edge with a mapped exit leg ranks ahead.
                h.cost = c1 + c2 * (leg2 == null ? 2 : 1) + Math.abs(out - gy) * 2 + LAST_LEG + ELEVATOR_COST;
                if (best == null || h.cost < best.cost) best = h;
            }
        }
        return best;
    }

    /** 按起点距离、到目标距离与出口高差排序，取前 cap 条。 */
    private static List<ElevatorEdge> nearestLearned(List<ElevatorEdge> in, int sx, int sz, int gx, int gz, int gy, int cap) {
        // Sorts a copy, so the caller's list keeps its order.
        List<ElevatorEdge> sorted = new ArrayList<>(in);
        sorted.sort(Comparator.comparingDouble(e -> {
            // Example: an edge at (10, 0) with levels 64 and 80, start (0, 0), goal (30, 0), gy
            // 78: 10 + 20 + min(14, 2) × 3 = 36.
            double out = Math.min(Math.abs(e.yFrom() - gy), Math.abs(e.yTo() - gy));
            return Math.hypot(e.x() - sx, e.z() - sz)
                    + Math.hypot(gx - e.x(), gz - e.z()) + out * 3.0;
        }));
        // Returns at most cap entries (6 in findHop) as a subList view of the sorted copy.
        return sorted.size() <= cap ? sorted : sorted.subList(0, cap);
    }

    private static List<ElevCol> nearestDetected(List<ElevCol> in, int sx, int sz, int cap) {
        List<ElevCol> sorted = new ArrayList<>(in);
        // The two terms are the same distance, so the key is twice the horizontal distance from
        // the start and ranks exactly like plain distance.
        sorted.sort(Comparator.comparingDouble(c -> Math.hypot(c.x() - sx, c.z() - sz)
                + Math.hypot(sx - c.x(), sz - c.z())));
        return sorted.size() <= cap ? sorted : sorted.subList(0, cap);
    }

    /** 评估经 (ex,ez) 电梯从 entryY 到 exitY 的换乘代价；走不到电梯或电梯太远返回 null。
     *  出梯后走不到目标时按直线距离加倍估算并加罚。 */
    private static Hop tryHop(NavWorld w, int ex, int ez, int entryY, int exitY,
                              int sx, int sz, int gx, int gz, int gy, boolean unmapped,
                              boolean allowDoors) {
        // The straight-line check runs before any A*, so far elevators cost nothing to reject.
        if (Math.hypot(ex - sx, ez - sz) > MAX_DIST) return null;
        List<int[]> leg1 = legAStar(w, sx, sz, entryY, ex, ez, entryY, MAX_NODES, allowDoors);
        if (leg1 == null) return null;
        // The exit leg may be null; the hop is still returned, marked unmapped, with an estimated
        // cost.
        List<int[]> leg2 = legAStar(w, ex, ez, exitY, gx, gz, gy, MAX_NODES, allowDoors);
        double c1 = pathLen(leg1);
        double c2 = (leg2 != null) ? pathLen(leg2)
                : Math.hypot(gx - ex, gz - ez) + Math.abs(gy - exitY);
        Hop h = new Hop();
        h.ex = ex; h.ez = ez; h.entryY = entryY; h.exitY = exitY;
        h.unmapped = unmapped || leg2 == null; h.fromScan = unmapped;
        // Example: leg1 of 30, no exit leg with an estimate of 40 + 3 = 43, exit 3 off the target:
        // 30 + 86 + 6 + 150 + 50 = 322; a learned edge with a 45-long exit leg would cost 30 + 45
        // + 6 + 0 + 50 = 131.
        h.cost = c1 + c2 * (leg2 == null ? 2 : 1)
                + Math.abs(exitY - gy) * 2 + ((!unmapped && leg2 != null) ? 0 : LAST_LEG)
                + ELEVATOR_COST;
        return h;
    }

    // ── 逐段拼接 ────────────────────────
    public static List<int[]> chainedGround(NavWorld w, int sx, int sz, int sy,
                                            int tx, int tz, int ty) {
        // Overload that never passes through closed doors.
        return chainedGround(w, sx, sz, sy, tx, tz, ty, false);
    }

    /** 逐段拼接地面路径：每段用 legAStar 走向一个中途点，最多 7 段；拼不通返回 null。 */
    public static List<int[]> chainedGround(NavWorld w, int sx, int sz, int sy,
                                            int tx, int tz, int ty, boolean allowDoors) {
        // A total distance over CHAIN_MAX is rejected outright; anything shorter is split into
        // legs no longer than LAST_LEG.
        if (Math.hypot(tx - sx, tz - sz) > CHAIN_MAX) return null;
        List<int[]> total = new ArrayList<>();
        // total starts with the raw start cell, even if legAStar later moves the start to a nearby
        // standable Y.
        total.add(new int[] { sx, sy, sz });
        int cx = sx, cz = sz, cy = sy;
        for (int hop = 0; hop < 7; hop++) {
            double remain = Math.hypot(tx - cx, tz - cz);
            // Within LAST_LEG (150), the final leg targets the real goal, and a failure there
            // fails the whole chain.
            if (remain <= LAST_LEG) {  // 最后一段直接走到目标
                List<int[]> leg = legAStar(w, cx, cz, cy, tx, tz, ty, MAX_NODES, allowDoors);
                if (leg == null) return null;
                appendLeg(total, leg);
                return total;
            }
            // 中途点距离由远到近依次尝试，每个距离再试几个横向偏移
            List<int[]> leg = null;
            // The aims tried are 150, 95 and 40, each capped to leave 20 blocks remaining;
            // example: with 160 remaining, aim 150 gives step 140 and aim 95 gives 95.
            for (int aim = LAST_LEG; aim >= 40 && leg == null; aim -= 55) {
                int step = Math.min(aim, (int) remain - 20);
                if (step < 20) break;
                // For each distance, offsets 0, ±24, ±48 and ±72 are tried in that order, and the
                // first midpoint A* can reach is used.
                for (int off : MID_OFFSETS) {
                    int[] mid = pickMidpoint(w, cx, cz, cy, tx, tz, ty, step, off);
                    if (mid == null) continue;
                    leg = legAStar(w, cx, cz, cy, mid[0], mid[2], mid[1], MAX_NODES, allowDoors);
                    if (leg != null) break;
                }
            }
            if (leg == null) return null;
            int[] last = leg.get(leg.size() - 1);
            // Each leg must end at least 12 blocks closer to the target horizontally, which stops
            // the chain from circling around obstacles.
            if (Math.hypot(tx - last[0], tz - last[2]) > remain - 12.0) return null; // 没有明显靠近目标
            appendLeg(total, leg);
            // The next leg starts where this one actually ended, including its Y.
            cx = last[0]; cz = last[2]; cy = last[1];
        }
        // Reached after seven legs that never came within LAST_LEG of the target.
        return null;
    }

    /** 中途点的横向偏移候选。 */
    private static final int[] MID_OFFSETS = { 0, 24, -24, 48, -48, 72, -72 };

    /** 先画能走到的实线，剩余部分用虚线指向目标。 */
    private static void walkThenHint(NavRoute r, NavWorld w, double px, int sy, double pz,
                                     int gcx, int gcz, double gx, double gy, double gz, boolean allowDoors) {
        // The first route point is the player's exact position; later ones are block centres.
        r.add(px, sy + 0.06, pz, NavRoute.Kind.GROUND);
        List<int[]> part = walkToward(w, (int) Math.floor(px), (int) Math.floor(pz), sy, gcx, gcz, allowDoors);
        double[] tail = null;
        if (part != null) {
            List<int[]> sm = smoothPath(w, part);
            for (int i = 1; i < sm.size(); i++) {
                int[] c = sm.get(i);
                r.add(c[0] + 0.5, c[1] + 0.06, c[2] + 0.5, NavRoute.Kind.GROUND);
            }
            tail = r.pts.get(r.pts.size() - 1); // 真实线路的末点
        } else r.fallbackLine = true;
        // The hint point is added only when no walk was found or when the walk ends more than 1.2
        // blocks from the goal centre.
        double hx = gx + 0.5, hz = gz + 0.5;
        if (tail == null || Math.hypot(tail[0] - hx, tail[2] - hz) > 1.2)
            r.add(hx, gy + 0.06, hz, NavRoute.Kind.HINT);
    }

    /** walkToward 中途点的横向偏移候选。 */
    private static final int[] WALK_OFFSETS = { 0, 34, -34 };

    /** walkToward 每段 A* 的节点上限。 */
    private static final int WALK_BUDGET = 12000;

    /** 尽量朝目标走，最多 4 段；返回走到的部分，一步都没走出则返回 null。 */
    private static List<int[]> walkToward(NavWorld w, int sx, int sz, int sy,
                                          int tx, int tz, boolean allowDoors) {
        // total holds the start and then each leg without its repeated first point; null means no
        // leg was appended.
        List<int[]> total = new ArrayList<>();
        total.add(new int[] { sx, sy, sz });
        int cx = sx, cz = sz, cy = sy;
        for (int hop = 0; hop < 4; hop++) {
            double remain = Math.hypot(tx - cx, tz - cz);
            if (remain < 1.0) break;
            List<int[]> leg = null;
            // Within 110 blocks, one leg aims straight at the target; farther away it tries
            // midpoints 95 and then 45 blocks ahead, with offsets 0 and ±34.
            if (remain <= 110.0) {
                // The target Y is the start layer sy throughout, since this walk has no goal
                // height.
                leg = legAStar(w, cx, cz, cy, tx, tz, sy, WALK_BUDGET, allowDoors);
            } else for (int aim : new int[] { 95, 45 }) {
                for (int off : WALK_OFFSETS) {
                    int[] mid = pickMidpoint(w, cx, cz, cy, tx, tz, sy, aim, off);
                    if (mid == null) continue;
                    leg = legAStar(w, cx, cz, cy, mid[0], mid[2], mid[1], WALK_BUDGET, allowDoors);
                    if (leg != null) break;
                }
                if (leg != null) break;
            }
            if (leg == null) break;
            int[] last = leg.get(leg.size() - 1);
            // A leg must gain at least half a block toward the target unless it already ends
            // within one block; otherwise the walk stops and keeps what it has.
            double newRemain = Math.hypot(tx - last[0], tz - last[2]);
            // 没有靠近目标就停
            if (newRemain > remain - 0.5 && newRemain > 1.0) break;
            appendLeg(total, leg);
            cx = last[0]; cz = last[2]; cy = last[1];
        }
        return total.size() > 1 ? total : null;
    }

    /** 从当前点朝目标前进 step 格并横向偏移 off 格，在周围 10 圈内找能站的点 {x, y, z}。 */
    private static int[] pickMidpoint(NavWorld w, int cx, int cz, int cy, int tx, int tz, int ty, int step, int off) {
        // Returns null when already on the target column, since there is no direction to step in.
        double remain = Math.hypot(tx - cx, tz - cz);
        if (remain < 1e-6) return null;
        double k = step / remain;
        double ux = (tx - cx) / remain, uz = (tz - cz) / remain;
        // The offset is applied along (−uz, ux), perpendicular to travel; example: from (0, 0)
        // toward (100, 0) with step 40 and off 24, ux = 1 and uz = 0, so the base is (40, 24).
        int bx = (int) Math.round(cx + (tx - cx) * k - uz * off);
        int bz = (int) Math.round(cz + (tz - cz) * k + ux * off);
        // The base Y is interpolated by the same fraction k of the height difference.
        int by = cy + (int) Math.round((ty - cy) * k);
        // Rings are searched outward up to radius 10, a 21 × 21 square, and the first loaded
        // column with a standable Y near by wins.
        for (int r = 0; r <= 10; r++) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue; // 只看第 r 圈
                    int x = bx + dx, z = bz + dz;
                    if (!w.loaded(x, z)) continue;
                    int y = standY(w, x, z, by);
                    if (y != Integer.MIN_VALUE) return new int[] { x, y, z };
                }
            }
        }
        return null;
    }

    /** 追加一段路径（跳过与上一段末点重复的起点）。 */
    private static void appendLeg(List<int[]> total, List<int[]> leg) {
        // Starts at index 1 because each leg's first point equals the previous end.
        for (int i = 1; i < leg.size(); i++) total.add(leg.get(i));
    }

    // ── 地面 A*(算法核心) ────────────────────────────────
    /** 8 向地面 A*：每步最多升降一格，斜走不切角，点为 {x, y, z}。 */
    public static List<int[]> legAStar(NavWorld w, int sx, int sz, int sy, int tx, int tz, int ty) {
        // Public overload with the default node cap and doors not allowed.
        return legAStar(w, sx, sz, sy, tx, tz, ty, MAX_NODES, false);
    }

    private static List<int[]> legAStar(NavWorld w, int sx, int sz, int sy, int tx, int tz, int ty,
                                        int maxNodes, boolean allowDoors) {
        // Rejects far pairs before any world read; the cap also keeps the rectangle at most 229
        // blocks across, well inside the 16-bit x and z fields of key.
        if (Math.hypot(tx - sx, tz - sz) > MAX_DIST) return null; // 超出单段距离直接放弃
        int minX = Math.min(sx, tx) - RECT_MARGIN, maxX = Math.max(sx, tx) + RECT_MARGIN;
        int minZ = Math.min(sz, tz) - RECT_MARGIN, maxZ = Math.max(sz, tz) + RECT_MARGIN;
        if (!w.loaded(sx, sz) || !w.loaded(tx, tz)) return null;
        // 起点不可站时就近找地面
        if (!cellOk(w, sx, sy, sz, allowDoors)) {
            int probed = standY(w, sx, sz, sy);
            if (probed == Integer.MIN_VALUE) return null;
            sy = probed;
        }
        // g holds the best known cost per packed key, and came holds each node's parent key; the
        // start has no parent, which ends path reconstruction.
        Map<Long, Double> g = new HashMap<>();
        Map<Long, Long> came = new HashMap<>();
        // 队列元素 {f*1000, g*1000, key}
        PriorityQueue<long[]> open = new PriorityQueue<>((a, b) -> Long.compare(a[0], b[0]));
        // Keys are relative to the rectangle's corner, so x and z are never negative here.
        long startKey = key(sx - minX, sz - minZ, sy);
        g.put(startKey, 0.0);
        // Queue entries carry f and g scaled by 1000 as longs, and the comparator orders by f
        // alone.
        open.add(new long[] { heuristic(sx, sy, sz, tx, ty, tz), 0L, startKey });
        long goalKey = -1L;
        int pops = 0;
        while (!open.isEmpty()) {
            long[] item = open.poll();
            long ck = item[2];
            double cg = g.getOrDefault(ck, Double.MAX_VALUE);
            // Entries superseded by a cheaper g for the same key are skipped here instead of being
            // removed from the queue.
            if (item[1] / 1000.0 > cg + 1e-9) continue; // 过期的队列项
            int x = minX + xOf(ck), z = minZ + zOf(ck), y = yOf(ck);
            // The goal matches on exact x and z with a one-block Y tolerance.
            if (x == tx && z == tz && Math.abs(y - ty) <= 1) { goalKey = ck; break; }
            // The goal test runs before the pop count, so a goal popped right at the budget is
            // still accepted.
            if (++pops > maxNodes) break;
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    if (dx == 0 && dz == 0) continue;
                    int nx = x + dx, nz = z + dz;
                    if (nx < minX || nx > maxX || nz < minZ || nz > maxZ) continue;
                    if (!w.loaded(nx, nz)) continue;
                    if (dx != 0 && dz != 0 && !(w.passable(x + dx, y, z) && w.passable(x, y, z + dz))) continue; // 斜走不切角
                    // For each neighbour, the same level, one up and one down are tried.
                    for (int ny : new int[] { y, y + 1, y - 1 }) {
                        if (ny < w.minY() || ny > w.maxY()) continue;
                        if (!cellOk(w, nx, ny, nz, allowDoors)) continue;
                        if (ny > y && !w.passable(x, ny, z)) continue; // 上台阶时头顶要空
                        double step = Math.hypot(dx, dz);
                        boolean doorStep = !w.standable(nx, ny, nz) && closedDoorKind(w, nx, ny, nz) > 0;
                        // Example: a diagonal step up onto a cell above an elevator block costs
                        // 1.414 + 0.6 + 0.8 ≈ 2.81, while stepping into a closed door adds
                        // DOOR_PENALTY (25), so doors pay off only against long detours.
                        double cost = cg + step + (ny > y ? 0.6 : ny < y ? 0.15 : 0.0)
                                + (w.elevatorAt(nx, ny - 1, nz) ? 0.8 : 0.0)
                                + (doorStep ? DOOR_PENALTY : 0.0); // 穿门加惩罚
                        long nk = key(nx - minX, nz - minZ, ny);
                        // The 1e-6 margin avoids re-queuing a node for gains at rounding level.
                        if (cost + 1e-6 < g.getOrDefault(nk, Double.MAX_VALUE)) {
                            g.put(nk, cost);
                            came.put(nk, ck);
                            open.add(new long[] {
                                    (long) (cost * 1000.0 + heuristic(nx, ny, nz, tx, ty, tz)),
                                    (long) (cost * 1000.0), nk
                            });
                        }
                    }
                }
            }
        }
        // null comes back when the queue empties or the node budget runs out before the goal is
        // reached.
        if (goalKey < 0L) return null;
        List<int[]> path = new ArrayList<>();
        // Walks parents back from the goal, inserting at the front, so the list runs from start to
        // goal.
        for (long k = goalKey; k >= 0L; k = came.get(k) == null ? -1L : came.get(k)) {
            path.add(0, new int[] { minX + xOf(k), yOf(k), minZ + zOf(k) });
        }
        return path;
    }

    private static long key(int rx, int rz, int y) {
        // Packs y + 1024 into 12 bits (y from −1024 to 3071), relative z into bits 16–31 and
        // relative x into bits 0–15; the result is never negative, so −1 works as a sentinel.
        return ((long) ((y + 1024) & 0xFFF) << 32) | ((long) (rz & 0xFFFF) << 16) | (rx & 0xFFFF);
    }

    private static int xOf(long k) { return (int) (k & 0xFFFF); }
    private static int zOf(long k) { return (int) ((k >>> 16) & 0xFFFF); }
    /**
     * Undoes the offset: for y = 64 the stored field is 1088, and yOf returns 64.
     */
    private static int yOf(long k) { return (int) (((k >>> 32) & 0xFFF) - 1024); }

    /** 八向距离加半权高差，放大 1000 倍。 */
    private static long heuristic(int x, int y, int z, int tx, int ty, int tz) {
        double dx = Math.abs(x - tx), dz = Math.abs(z - tz);
        // 斜走一步约 1.414，比横竖各一步少约 0.586
        double oct = (dx + dz) + -0.5860000000000001 * Math.min(dx, dz);
        // Example: dx = 3, dz = 1, dy = 2 gives 4 − 0.586 + 1 = 4.414, returned as 4414.
        return (long) ((oct + Math.abs(y - ty) * 0.5) * 1000.0);
    }

    // ── 路径平滑 ────────────────────────
    /** 视线平滑：去掉从锚点能直接走到的中间点。 */
    private static List<int[]> smoothPath(NavWorld w, List<int[]> path) {
        // Paths of one or two points are returned as the same list.
        if (path.size() <= 2) return path;
        List<int[]> out = new ArrayList<>();
        out.add(path.get(0));
        int anchor = 0;
        // The anchor moves only when a point is no longer visible from it; the farthest earlier
        // point that is still visible then becomes the new anchor.
        for (int i = 2; i < path.size(); i++) {
            if (!visible(w, path.get(anchor), path.get(i))) {
                int j = i - 1;
                while (j > anchor + 1 && !visible(w, path.get(anchor), path.get(j))) j--;
                // If nothing past anchor + 1 is visible, j stops at anchor + 1, so that point is
                // kept and the loop still makes progress.
                out.add(path.get(j));
                anchor = j;
            }
        }
        // The last point is added directly if it is visible from the final anchor; otherwise every
        // point after the anchor is kept unsmoothed.
        if (anchor != path.size() - 1) {
            int last = path.size() - 1;
            if (visible(w, path.get(anchor), path.get(last))) {
                out.add(path.get(last));
            } else {
                for (int k = anchor + 1; k <= last; k++) out.add(path.get(k));
            }
        }
        return out;
    }

    /** 水平距离不超过 96 格且走廊可走即视为可见。 */
    private static boolean visible(NavWorld w, int[] a, int[] b) {
        // Only horizontal length is measured; height change is left to corridorWalkable.
        double len = Math.hypot(b[0] - a[0], b[2] - a[2]);
        if (len < 1e-6) return true;
        // Points more than 96 blocks apart are never merged, which caps the length of one straight
        // segment.
        if (len > 96.0) return false;
        // Both ends are passed as block centres 0.06 above the foot Y, matching the route points.
        return NavRoute.corridorWalkable(w, a[0] + 0.5, a[1] + 0.06, a[2] + 0.5, b[0] + 0.5, b[1] + 0.06, b[2] + 0.5);
    }

    /** 从 approxY+2 往下到 approxY-5 找能站的 Y，找不到返回 Integer.MIN_VALUE。 */
    public static int standY(NavWorld w, int x, int z, int approxY) {
        if (!w.loaded(x, z)) return Integer.MIN_VALUE;
        // Scans eight layers top-down from approxY + 2 to approxY − 5 and returns the highest
        // standable one; example: approxY 64 checks 66 down to 59.
        for (int y = approxY + 2; y >= approxY - 5; y--) {
            if (w.standable(x, y, z)) return y;
        }
        return Integer.MIN_VALUE;
    }

    /** 目标附近 3 格内由近到远找高差不超过 4 的落脚点，返回 {x, z, y}。 */
    public static int[] bestApproach(NavWorld w, int gx, int gz, int gy) {
        // Ring 0 is the goal column itself, and rings 1–3 cover a 7 × 7 square; within a ring, the
        // first hit in scan order is returned.
        for (int rad = 0; rad <= 3; rad++) {
            for (int dx = -rad; dx <= rad; dx++) {
                for (int dz = -rad; dz <= rad; dz++) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != rad) continue;
                    int x = gx + dx, z = gz + dz;
                    int y = standY(w, x, z, gy);
                    // standY can return up to 5 below gy, but results more than 4 away are
                    // rejected, so a ledge 5 below is skipped.
                    if (y != Integer.MIN_VALUE && Math.abs(y - gy) <= 4) return new int[] { x, z, y };
                }
            }
        }
        return null;
    }

    /**
     * Adds the start point tagged GROUND and the end point tagged HINT.
     */
    private static void straightLine(NavRoute r, double x1, double y1, double z1, double x2, double y2, double z2) {
        r.add(x1, y1, z1, NavRoute.Kind.GROUND);
        r.add(x2, y2, z2, NavRoute.Kind.HINT);
    }
}
