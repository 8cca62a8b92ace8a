/*
 * Guides the player to one target block, keeping the target, the current route and several
 * planning caches in static fields that every method shares. Each client tick runs tick: it learns
 * elevator edges from sudden vertical moves, drops the target on a dimension change or four
 * seconds after arrival, and replans through NavPlanner when the route is missing, stale or left
 * behind. It also rescans nearby emerald columns every five seconds and redraws the route as world
 * gizmos. Learned edges are read from a JSON file in the game directory at class load and
 * rewritten whenever one is added or extended. WorldNav lets the planner and RouteWalker query the
 * live client world.
 */
package cn.ixvemex.generated.eabalbrowser.client;

import cn.ixvemex.generated.eabalbrowser.client.nav.ElevatorEdge;
import cn.ixvemex.generated.eabalbrowser.client.nav.NavPlanner;
import cn.ixvemex.generated.eabalbrowser.client.nav.NavRoute;
import cn.ixvemex.generated.eabalbrowser.client.nav.NavWorld;
import cn.ixvemex.generated.eabalbrowser.client.nav.RouteWalker;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1109;
import net.minecraft.class_12179;
import net.minecraft.class_12180;
import net.minecraft.class_12187;
import net.minecraft.class_1263;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2323;
import net.minecraft.class_2338;
import net.minecraft.class_2349;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2533;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3417;
import net.minecraft.class_3481;
import net.minecraft.class_638;
import net.minecraft.class_746;

/**
 * 路面引导：目标状态、电梯自学、规划调度与世界内像素渲染。
 */
public final class NavGuide {
    /**
     * Private constructor, so the class is only ever used through its static state and methods.
     */
    private NavGuide() {
    }

    /* ═══════ 目标与路线 ═══════ */
    private static String targetName;
    /**
     * Target block coordinates. ty is also the stand layer used when bestApproach returns nothing.
     */
    private static int tx, ty, tz;
    /**
     * Dimension id captured by setTarget. tick drops the target as soon as the current world's id
     * differs, and learnedFor uses it to choose which learned edges reach the planner and the
     * walker.
     */
    private static String targetDim = "";
    /**
     * Route from the latest planNow. Null forces a plan attempt on every tick and makes draw show
     * only the goal marker.
     */
    private static NavRoute route;
    /**
     * lastPlanMs paces replanning, and setting it to zero forces a plan on the next tick.
     * arrivedMs is when the target was first found reached, and stays zero while the player is
     * away from it.
     */
    private static long lastPlanMs, arrivedMs;
    private static double planX, planZ; // 上次规划时玩家位置（偏离远了提前重算）
    /** 目标落位层：bestApproach 算出的站立层，算不出时用 ty。 */
    private static int approachLayer = Integer.MIN_VALUE;
    /**
     * Read through highlightingChest, which also requires a target and guidance to be on.
     */
    private static boolean hlChest; // 目标容器要在世界里高亮
    private static long groundFailMs; // 上次"地面没路"的时刻（位置近 + 时限内就不再试地面规划）
    /**
     * Horizontal position of that failed plan. planNow retries ground planning once the player is
     * more than 16 blocks from it.
     */
    private static double groundFailX, groundFailZ;
    private static int groundFailLayer = Integer.MIN_VALUE; // 地面失败时的起点高度（换层了就不用旧结论）
    /* "穿门的路"规划成败缓存：位置近、同层、20s 内沿用上次结论。 */
    private static long doorOkMs, doorFailMs;   // 上次穿门走通 / 上次没走通的规划时刻
    private static double doorOkX, doorOkZ, doorFailX, doorFailZ; // 那时的位置（偏离远了作废）
    private static int doorOkLayer = Integer.MIN_VALUE;   // 那时的起点高度（换层了作废）
    private static int doorFailLayer = Integer.MIN_VALUE; // 那时的起点高度
    private static String doorNotifyKey = ""; // 本段路门提示的指纹，变了才提示

    /* ═══════ 自学电梯 ═══════ */
    private record StoredEdge(String dim, ElevatorEdge edge) {
    }

    /**
     * Learned edges for all dimensions, oldest first. addEdge caps the list at 512 by dropping
     * entry 0, and saveEdges writes out the whole list.
     */
    private static final List<StoredEdge> LEARNED = new ArrayList<>();
    /**
     * Elevator columns from the latest scanElevators, rebuilt from scratch on each scan and capped
     * at the 48 nearest. They are passed to the planner without a dimension filter.
     */
    private static final List<NavPlanner.ElevCol> DETECTED = new ArrayList<>();
    private static long lastScanMs = -10_000;
    /**
     * Position on the previous tick. NaN means there is no previous tick, so the first tick after
     * entering a world is never taken for an elevator jump.
     */
    private static double lastX = Double.NaN, lastY, lastZ;
    private static int lastFeetY;
    private static long rideGuardUntilMs; // 刚乘过电梯的这段时间内不重规划
    /**
     * Passed to every gizmo call in this class. draw issues the whole picture again on each tick.
     */
    private static final int LIFE_MS = 60;
    /**
     * Half-width of a ground tile. pixelTile spans centre ± half, so a tile is 1.1 blocks wide, a
     * little wider than its block.
     */
    private static final double CELL = 0.55;

    /* 启动时读回已学电梯。 */
    static {
        // Any read or parse failure is swallowed, leaving LEARNED empty or holding the rows added
        // before the failure, so a bad file never stops the class from loading.
        try {
            Path p = edgeFile();
            if (Files.exists(p)) {
                // Gson needs the full generic type through a TypeToken to build EdgeRow records
                // rather than untyped maps.
                Type t = new TypeToken<List<EdgeRow>>() {
                }.getType();
                List<EdgeRow> rows = new Gson().fromJson(Files.readString(p, StandardCharsets.UTF_8), t);
                if (rows != null)
                    for (EdgeRow r : rows) {
                        // Null rows and rows with both layers zero are skipped. Rows without dim
                        // are loaded as overworld edges.
                        if (r == null || (r.a() == 0 && r.b() == 0)) continue;
                        LEARNED.add(new StoredEdge(r.dim() == null ? "minecraft:overworld" : r.dim(),
                                new ElevatorEdge(r.x(), r.z(), r.a(), r.b(), r.dir())));
                    }
            }
        } catch (Throwable ignored) {
        }
    }

    /* ══════════════════ 对外接口 ══════════════════ */

    public static boolean enabled() {
        // Reads the config on each call, so a toggle is seen at once by every getter and by tick.
        return ModConfig.guideEnabled();
    }

    public static boolean hasTarget() { return targetName != null; }

    /** 当前路线；引导关闭时为 null。 */
    public static NavRoute routeNow() { return enabled() ? route : null; }

    public static String targetName() { return targetName; }

    /** 设定引导目标。 */
    public static void setTarget(class_310 client, String name, int x, int y, int z) {
        setTarget(client, name, x, y, z, false);
    }

    /** 同上：chest 为 true 时同时高亮目标容器。 */
    public static void setTarget(class_310 client, String name, int x, int y, int z, boolean chest) {
        // A new target resets everything tied to the old one: the route, the plan and arrival
        // timers, the approach layer, the ground and door caches, and the door notice fingerprint.
        // The next tick therefore plans from scratch.
        targetName = name;
        tx = x;
        ty = y;
        tz = z;
        hlChest = chest;
        // tick compares this id with the current world's id on every tick, so a target set in one
        // dimension is dropped on entering another.
        targetDim = client.field_1687 != null ? client.field_1687.method_27983().method_29177().toString() : "";
        route = null;
        lastPlanMs = arrivedMs = 0;
        approachLayer = Integer.MIN_VALUE;
        groundFailMs = doorFailMs = doorOkMs = 0; // 新目标，地面也重新试
        doorNotifyKey = ""; // 新目标，门提示重来
        // The notice is sent only while guidance is enabled. The target is stored either way, so
        // turning guidance on later starts guiding to it.
        if (enabled())
            client.field_1724.method_7353(class_2561.method_43470("§b引导带已点亮 → " + name
                            + (chest ? "（目标容器已高亮）" : "") + "；/eabal guide off 可关"),
                    true);
    }

    /**
     * The ground and door caches and doorNotifyKey are left as they are here. setTarget resets
     * them when the next target arrives.
     */
    public static void clearTarget() {
        targetName = null;
        route = null;
        arrivedMs = 0;
        hlChest = false;
        approachLayer = Integer.MIN_VALUE;
    }

    /** 目标容器是否要在世界里高亮。 */
    public static boolean highlightingChest() {
        return hlChest && targetName != null && enabled();
    }

    /** 一行状态摘要。 */
    public static String statusLine() {
        // Picks one of four lines: guidance off, no target, target with no route yet, or a full
        // line. The full line shows the route message, the length in whole blocks, the count of
        // learned edges across all dimensions, and the elevator cost only when it is positive.
        if (!enabled()) return "路面引导：关（/eabal guide on 打开）";
        if (targetName == null)
            return "路面引导：开，还没有目标——浏览器里点商品「坐标」时自动亮引导带（现在点坐标："
                    + ModConfig.coordModeLabel() + "）";
        if (route == null)
            return "路面引导：目标「" + targetName + "」" + hlSuffix() + "，规划中…";
        return "路面引导：目标「" + targetName + "」" + hlSuffix() + "· " + route.message
                + " · 约 " + (int) route.length + " 格 · 已学电梯 " + LEARNED.size() + " 部"
                + (route.elevatorCost > 0 ? " · 寻路成本 " + (int) route.elevatorCost : "");
    }

    private static String hlSuffix() {
        return highlightingChest() ? "（目标容器已高亮）" : "";
    }

    /** 当前目标与路线的检查摘要。 */
    public static String checkSummary() {
        if (targetName == null)
            return "没有进行中的引导目标：先在浏览器点一个商品「坐标」。";
        StringBuilder sb = new StringBuilder();
        sb.append("目标「").append(targetName).append("」(").append(tx).append(' ').append(ty).append(' ')
                .append(tz).append(")：").append(route == null ? "还没规划出来" : route.message);
        if (route != null) {
            int elevSeg = 0;
            // kinds[i] describes the segment from pts[i] to pts[i+1], as draw reads them. Only
            // ELEVATOR entries are counted here.
            for (NavRoute.Kind k : route.kinds) if (k == NavRoute.Kind.ELEVATOR) elevSeg++;
            sb.append("｜折线 ").append(route.pts.size()).append(" 点、总长约 ").append((int) route.length).append(" 格");
            if (elevSeg > 0) sb.append("｜含电梯竖段 ").append(elevSeg).append(" 段");
            if (route.elevatorCost > 0) sb.append("｜乘电梯计寻路成本 ").append((int) route.elevatorCost);
            sb.append("｜已学电梯 ").append(LEARNED.size()).append(" 部");
        }
        return sb.toString();
    }

    /**
     * 用 RouteWalker 拿同一份 WorldNav 和当前路线模拟跟线行走，报告能否走到。
     * 还没有路线时先规划一次。
     */
    public static String verify(class_310 client) {
        // The check needs both a world and a player, since verify may plan, and planNow reads the
        // player's position.
        if (client == null || client.field_1687 == null || client.field_1724 == null)
            return "要先进入世界。";
        if (targetName == null)
            return "没有进行中的引导目标：先在浏览器点一个商品「坐标」。";
        // A fresh WorldNav reads live block states, so the walk is checked against the world as it
        // is now.
        WorldNav w = new WorldNav(client.field_1687);
        // Plans once if nothing is planned yet. planNow can still leave route null, during the
        // ride guard or with no stand layer under the player, and the next check reports that.
        if (route == null) planNow(client, w);
        if (route == null || route.isEmpty())
            return "当前没算出引导带（区块没加载/没找到路），无法验证。";
        // The simulated walk gets only the learned edges for the target's dimension. The planner
        // also receives DETECTED.
        RouteWalker.WalkResult wr = RouteWalker.simulate(route, w, learnedFor(targetDim));
        StringBuilder sb = new StringBuilder("跟线行走验证：").append(wr.verdict());
        if (wr.elevatorRides() > 0) sb.append("（途中乘电梯 ").append(wr.elevatorRides()).append(" 次）");
        if (wr.doorOpens() > 0) sb.append("（途中要开 ").append(wr.doorOpens()).append(" 道关着的门）");
        return sb.toString();
    }

    /** 切换引导开关，返回切换后的状态。 */
    public static boolean toggle(class_310 client) {
        // The new state is stored in ModConfig, so enabled() reflects it at once.
        boolean now = !enabled();
        ModConfig.setGuideEnabled(now);
        if (!now)
            route = null; // 关了立刻清掉路线
        else
            lastPlanMs = 0; // 开了立刻重规划
        return now;
    }

    /* ══════════════════ 每 tick 驱动 ══════════════════ */

    public static void tick(class_310 client) {
        if (client == null || client.field_1687 == null || client.field_1724 == null) {
            lastX = Double.NaN; // 离开世界后重置，回来首帧不算位移
            return;
        }
        // The position is read once per tick, and every step below uses these values.
        double px = client.field_1724.method_23317(), py = client.field_1724.method_23318(), pz = client.field_1724.method_23321();
        // WorldNav caches no block data, so building one per tick costs only a small object.
        WorldNav w = new WorldNav(client.field_1687);

        /* 每帧都学电梯：竖直快速位移 + 附近有绿宝石块 → 记一条电梯。 */
        learnFromMovement(client, w, px, py, pz);
        // Stored only after learning, because learnFromMovement compares the new position with the
        // previous tick's values.
        lastX = px;
        lastY = py;
        lastZ = pz;

        // Elevator learning above runs even with guidance off or no target. Everything below needs
        // both.
        if (!enabled() || targetName == null) return;
        String dim = client.field_1687.method_27983().method_29177().toString();
        if (!dim.equals(targetDim)) {
            clearTarget();
            return;
        }

        long now = System.currentTimeMillis();
        if (targetReached(client, w)) {
            // Only the first reached tick sends the message and plays the sound. arrivedMs then
            // stays fixed until the player leaves or the target is cleared.
            if (arrivedMs == 0) {
                arrivedMs = now;
                client.field_1724.method_7353(class_2561.method_43470("§a✓ 已沿引导带到达路径点：" + targetName), true);
                client.method_1483().method_4873(class_1109.method_47978(class_3417.field_14725, 1.6F));
            }
            if (now - arrivedMs > 4000) {
                clearTarget();
                return; // 到达后停留 4s 自动收起
            }
        } else {
            // Leaving the target area resets the timer, so the four-second countdown starts again
            // on the next arrival.
            arrivedMs = 0;
        }

        /* 偏离路线 >10 格或移动 >8 格立刻重排；地面能到达时每 1s 重排，否则每 5s。 */
        boolean offRoute = route != null && !route.isEmpty() && route.distanceToPolyline(px, pz) > 10;
        boolean movedFar = Math.hypot(px - planX, pz - planZ) > 8;
        // Example: with a route that does not end on the ground and the player still on it, period
        // is 5000, so a player standing still replans every five seconds. Walking 9 blocks from
        // planX/planZ triggers movedFar at once.
        long period = (route == null || route.groundedArrival || offRoute) ? 1000 : 5000;
        if (route == null || offRoute || movedFar || now - lastPlanMs > period) {
            // The time and position are stamped before planning, so a plan that planNow skips
            // still waits a full period, unless route is still null, which retries on every tick.
            lastPlanMs = now;
            planX = px;
            planZ = pz;
            planNow(client, w);
        }

        if (now - lastScanMs > 5000) { // 5s 扫一次近处电梯位（首次 lastScan=-10s 立刻触发）
            lastScanMs = now;
            // The position is floored to block coordinates. The scan checks feet layers around
            // this feet value.
            scanElevators(w, (int) Math.floor(px), (int) Math.floor(py), (int) Math.floor(pz));
        }

        // Drawn on every tick, including ticks with no new plan, because the gizmos are issued
        // anew each tick.
        draw(client, px, py, pz, now);
    }

    /** 重规划；刚乘过电梯或脚下找不到站位时跳过。 */
    private static void planNow(class_310 client, WorldNav w) {
        class_746 p = client.field_1724;
        int feet = (int) Math.floor(p.method_23318());
        int bx = (int) Math.floor(p.method_23317()), bz = (int) Math.floor(p.method_23321());
        // Skips planning during the 1.5 s guard set by learnFromMovement after a vertical jump,
        // while the player may still be mid-ride.
        if (System.currentTimeMillis() < rideGuardUntilMs) return;
        // With no stand layer under the player, the old route is kept unchanged.
        if (NavPlanner.standY(w, bx, bz, feet) == Integer.MIN_VALUE) return;
        // The third element becomes approachLayer, which targetReached and drawGoal measure
        // against.
        int[] ap = NavPlanner.bestApproach(w, tx, tz, ty);
        approachLayer = ap != null ? ap[2] : ty; // 算不出落位点就用目标原高度
        long now = System.currentTimeMillis();
        // Ground planning is skipped only while the last ground failure is at most 20 s old,
        // within 16 blocks and from the same feet layer. If any of these changes, it is tried
        // again. Example: a failure 25 s ago at the same spot is retried, and so is one 5 s ago
        // that was 17 blocks away.
        boolean tryGround = groundFailMs == 0 || now - groundFailMs > 20_000
                || Math.hypot(p.method_23317() - groundFailX, p.method_23321() - groundFailZ) > 16
                || feet != groundFailLayer;
        /* 穿门结论缓存：20s 内、16 格内、同一起点高度时沿用上次的成败结论。 */
        List<ElevatorEdge> learned = learnedFor(targetDim);
        // At most one of doorOkMs and doorFailMs is nonzero, because each plan below clears the
        // other. Only one cached branch can apply, and otherwise plan decides on its own.
        boolean doorOkFresh = doorOkMs != 0 && now - doorOkMs <= 20_000
                && Math.hypot(p.method_23317() - doorOkX, p.method_23321() - doorOkZ) <= 16 && feet == doorOkLayer;
        boolean doorFailFresh = doorFailMs != 0 && now - doorFailMs <= 20_000
                && Math.hypot(p.method_23317() - doorFailX, p.method_23321() - doorFailZ) <= 16 && feet == doorFailLayer;
        NavRoute r;
        if (doorOkFresh) {
            r = NavPlanner.planCore(w, learned, DETECTED, p.method_23317(), p.method_23318(), p.method_23321(),
                    tx, ty, tz, true, true); // 上次刚穿门走通：直接允许开门规划
            if (!r.groundedArrival || !r.usedDoors) doorOkMs = 0; // 结论不再成立就作废
        } else if (doorFailFresh) {
            r = NavPlanner.planCore(w, learned, DETECTED, p.method_23317(), p.method_23318(), p.method_23321(),
                    tx, ty, tz, tryGround, false); // 上次同位穿门也没走通：不开门规划
        } else {
            r = NavPlanner.plan(w, learned, DETECTED, p.method_23317(), p.method_23318(), p.method_23321(),
                    tx, ty, tz, tryGround);
        }
        route = r;
        // A route that reaches the ground through doors refreshes the ok cache and clears the fail
        // cache. A failed ground plan without a grounded arrival records the fail cache. Any other
        // result clears both.
        if (r.groundedArrival && r.usedDoors) {
            doorOkMs = now; doorOkX = p.method_23317(); doorOkZ = p.method_23321();
            doorOkLayer = feet; doorFailMs = 0;
        } else {
            doorOkMs = 0;
            if (r.groundFailed && !r.groundedArrival) {
                doorFailMs = now; doorFailX = p.method_23317(); doorFailZ = p.method_23321();
                doorFailLayer = feet;
            } else {
                doorFailMs = 0;
            }
        }
        // Called after every plan with door cells. notifyDoors itself suppresses repeats for an
        // unchanged set of cells.
        if (r.groundedArrival && !r.doorCells.isEmpty()) notifyDoors(client);
        if (r.groundFailed) {
            groundFailMs = now;
            groundFailX = p.method_23317();
            groundFailZ = p.method_23321();
            groundFailLayer = feet;
        } else if (r.groundedArrival) groundFailMs = 0; // 地面走通了，旧失败结论作废
    }

    /** 路线经过关着的门时提示一次；同一目标同一组门只提示一次。 */
    private static void notifyDoors(class_310 client) {
        // The fingerprint is the target name plus each door cell's x,y,z in route order, for
        // example "Shop|10,64,-3;". Adding, removing or reordering cells shows the notice again.
        if (route == null || route.doorCells.isEmpty() || client.field_1724 == null) return;
        StringBuilder key = new StringBuilder(targetName == null ? "" : targetName).append('|');
        for (int[] d : route.doorCells) key.append(d[0]).append(',').append(d[1]).append(',')
                .append(d[2]).append(';');
        String k = key.toString();
        if (k.equals(doorNotifyKey)) return;
        doorNotifyKey = k;
        if (!route.usedDoors) { // 路线不靠开门：只提一下路上的活板门
            int n = 0;
            // d[3] holds the kind code from openableKind, and only code 3 is counted here.
            for (int[] d : route.doorCells) if (d[3] == 3) n++;
            client.field_1724.method_7353(class_2561
                    .method_43470("§e路上有 " + n + " 块关着的活板门：薄板直接踩过去就行"), true);
            return;
        }
        StringBuilder sb = new StringBuilder("§c⚠ 绕开关门的路没找到，实带会穿过 ");
        int n = 0;
        for (int[] d : route.doorCells) {
            if (d[3] == 3) continue; // 活板门不列出
            // Lists at most three non-trapdoor cells. On reaching a fourth it appends a trailing
            // marker and stops.
            if (n >= 3) { sb.append(" 等"); break; }
            if (n > 0) sb.append("、");
            sb.append(doorName(d[3])).append("(").append(d[0]).append(' ').append(d[1]).append(' ').append(d[2]).append(")");
            n++;
        }
        sb.append("§c：走到红圈处右键打开即可过");
        client.field_1724.method_7353(class_2561.method_43470(sb.toString()), false);
        client.method_1483().method_4873(class_1109.method_47978(class_3417.field_14725, 0.55F));
    }

    /** 是否到达目标：水平近 + 层高合理。 */
    private static boolean targetReached(class_310 client, WorldNav w) {
        class_746 p = client.field_1724;
        // Two tests apply. The first passes within 2.4 blocks horizontally of the block centre
        // with feet at most 2 layers from approachLayer. The second passes within 1.6 blocks when
        // the stand layer found under the player is at most 1 from approachLayer. Example: target
        // (10,64,10), approach 64, player at (11.9, 66.0, 10.5) gives a horizontal distance of 1.4
        // and a dy of 2, so the first test passes.
        double dx = p.method_23317() - (tx + 0.5), dz = p.method_23321() - (tz + 0.5);
        int feet = (int) Math.floor(p.method_23318());
        double dy = feet - approachLayer;
        if (Math.hypot(dx, dz) < 2.4 && Math.abs(dy) <= 2.0) return true;
        // 更近时按脚下实际站立层与落位层比较
        int probe = NavPlanner.standY(w, (int) Math.floor(p.method_23317()), (int) Math.floor(p.method_23321()), feet);
        return Math.hypot(dx, dz) < 1.6 && probe != Integer.MIN_VALUE
                && Math.abs(probe - approachLayer) <= 1;
    }

    /* ══════════════════ 自学电梯 ══════════════════ */

    /** 上一帧到本帧竖直位移 ≥4 格且水平几乎不动 = 可能乘了电梯；附近有绿宝石块才记一条。 */
    private static void learnFromMovement(class_310 client, WorldNav w, double px, double py, double pz) {
        // With no previous tick or no world, only the feet layer is recorded, so the next tick has
        // a baseline to compare with.
        if (Double.isNaN(lastX) || client.field_1687 == null) {
            lastFeetY = (int) Math.floor(py); // 首帧只记下高度
            return;
        }
        int feet = (int) Math.floor(py);
        double dxz = Math.hypot(px - lastX, pz - lastZ);
        int dy = feet - lastFeetY;
        // Example: feet going from 64 to 70 between two ticks with 0.3 blocks of drift gives dy 6
        // and dxz 0.3, which counts as a ride. Stepping down a 3-block drop gives dy 3 and is
        // ignored.
        if (Math.abs(dy) >= 4 && dxz <= 1.5) {
            int bx = (int) Math.floor(px), bz = (int) Math.floor(pz);
            int fromFeet = (int) Math.floor(lastY);
            // The guard is set for every qualifying jump, whether or not an emerald block is
            // found.
            rideGuardUntilMs = System.currentTimeMillis() + 1500; // 乘电梯后 1.5s 内不重规划
            // Looks for emerald around both the starting and the ending feet layer of the jump, in
            // the column the player stands in now.
            if (nearEmerald(w, bx, bz, fromFeet) || nearEmerald(w, bx, bz, feet)) {
                boolean up = feet > fromFeet;
                // The edge is stored with the lower layer first, and the ride direction as 1 for
                // up or 2 for down.
                int a = Math.min(fromFeet, feet), b = Math.max(fromFeet, feet);
                String dim = client.field_1687.method_27983().method_29177().toString();
                int code = addEdge(dim, new ElevatorEdge(bx, bz, a, b, up ? 1 : 2));
                if (code != 0) lastPlanMs = 0; // 新增(1)/补上另一方向(2)才重规划
            }
        }
        lastFeetY = feet;
    }

    /** 该列 feetY-2..feetY+1 里有绿宝石块。 */
    private static boolean nearEmerald(WorldNav w, int x, int z, int feetY) {
        // Checks four blocks, from two below the feet up to one above.
        for (int d = -2; d <= 1; d++)
            if (w.elevatorAt(x, feetY + d, z)) return true;
        return false;
    }

    /** @return 0 = 已有同向的同条；1 = 新增；2 = 补上另一方向 */
    private static int addEdge(String dim, ElevatorEdge e) {
        // A match needs the same dimension, the same column by sameColumn, and both ends within 2
        // layers. For example, a stored 64→80 matches a new 65→79. The match is merged through
        // withRide, with true when the new code has bit 1 set (code 1, up). If the merged
        // direction equals the stored one, nothing is written.
        for (int i = 0; i < LEARNED.size(); i++) {
            StoredEdge s = LEARNED.get(i);
            ElevatorEdge o = s.edge();
            if (s.dim().equals(dim) && o.sameColumn(e.x(), e.z())
                    && Math.abs(o.yFrom() - e.yFrom()) <= 2 && Math.abs(o.yTo() - e.yTo()) <= 2) {
                ElevatorEdge merged = o.withRide((e.dir() & 1) != 0);
                if (merged.dir() == o.dir()) return 0; // 没学到新东西，不写盘
                LEARNED.set(i, new StoredEdge(s.dim(), merged));
                saveEdges();
                return 2;
            }
        }
        // A new edge is appended. Once the list passes 512, entry 0, the oldest, is dropped before
        // saving.
        LEARNED.add(new StoredEdge(dim, e));
        if (LEARNED.size() > 512) LEARNED.remove(0);
        saveEdges();
        return 1;
    }

    /**
     * Builds a new list on each call. The planner and the walker receive these copies, not
     * LEARNED.
     */
    private static List<ElevatorEdge> learnedFor(String dim) {
        List<ElevatorEdge> out = new ArrayList<>();
        for (StoredEdge s : LEARNED) if (s.dim().equals(dim)) out.add(s.edge());
        return out;
    }

    /** 扫描玩家周围 96 格内脚下附近的绿宝石电梯位，清空重扫。 */
    private static void scanElevators(WorldNav w, int px, int feet, int pz) {
        // Cleared first, so columns that are no longer found drop out.
        DETECTED.clear();
        int R = 96;
        // The ±96 window is clamped to WorldNav's fixed coordinate bounds.
        int minX = Math.max(px - R, w.minXBound()), maxX = Math.min(px + R, w.maxXBound());
        int minZ = Math.max(pz - R, w.minZBound()), maxZ = Math.min(pz + R, w.maxZBound());
        // Each loaded column in a window of up to 193×193 tries feet layers feet, feet-1 and
        // feet+1 in that order. Only the first layer with emerald below it and elevatorCell true
        // is recorded.
        for (int x = minX; x <= maxX; x++) for (int z = minZ; z <= maxZ; z++) {
            if (!w.loaded(x, z)) continue;
            for (int d : new int[] { 0, -1, 1 }) {
                if (w.elevatorAt(x, feet + d - 1, z) && w.elevatorCell(x, feet + d, z)) { // 脚下绿宝石 + 脚格可站
                    DETECTED.add(new NavPlanner.ElevCol(x, z, feet + d));
                    break;
                }
            }
        }
        // Sorts by horizontal distance from the player, then cuts the list to its first 48
        // entries.
        if (DETECTED.size() > 48) { // 只留最近的 48 个
            DETECTED.sort((a, b) -> Double.compare(Math.hypot(a.x() - px, a.z() - pz),
                    Math.hypot(b.x() - px, b.z() - pz)));
            DETECTED.subList(48, DETECTED.size()).clear();
        }
    }

    /**
     * On-disk row. a and b hold the edge's yFrom and yTo, and dir holds the stored direction code.
     */
    private record EdgeRow(String dim, int x, int z, int a, int b, int dir) {
    }

    private static Path edgeFile() {
        // A single file in the game directory holds the edges for every dimension.
        return FabricLoader.getInstance().getGameDir().resolve("eabal_elevators.json");
    }

    /**
     * Rewrites the whole file from LEARNED on each change. Write failures are ignored, so the
     * in-memory list keeps the edge even when the file does not.
     */
    private static void saveEdges() {
        try {
            List<EdgeRow> rows = new ArrayList<>();
            for (StoredEdge s : LEARNED) {
                ElevatorEdge e = s.edge();
                rows.add(new EdgeRow(s.dim(), e.x(), e.z(), e.yFrom(), e.yTo(), e.dir()));
            }
            Files.writeString(edgeFile(), new Gson().toJson(rows), StandardCharsets.UTF_8);
        } catch (Throwable ignored) {
        }
    }

    /* ══════════════════ 像素渲染 ══════════════════
     *   - 步行 = 地毯步道：整格像素瓦片，青绿→金渐变，光波从起点流向终点，稀疏亮点；
     *   - 电梯 = 竖井：四角轨道 + 流动井圈 + 横档 + 出口箭头 + 名牌；
     *   - 提示段 = 光点虚线；关着的门 = 红圈；目标 = 落地脉冲环 + 竖向光柱 + 名牌。 */
    private static void draw(class_310 client, double px, double py, double pz, long now) {
        // t is in seconds and wraps every 600 s, which keeps the float small so the animation
        // phases computed from it stay smooth.
        float t = (now % 600_000) / 1000f;

        // All drawing happens inside this scope, which is closed on both the early return and the
        // normal end.
        try (class_12180.class_12181 scope = client.method_75308()) {
            if (hlChest) drawChestHighlight(client, now); // 先画目标容器高亮
            if (route == null || route.isEmpty()) {
                drawGoal(px, py, pz, now, t);
                return;
            }

            /* 瓦片去重：同格同高只铺一块。 */
            Set<Long> done = new HashSet<>();
            // acc is the 3D distance along the route to the start of segment i, counting every
            // kind. layTiles uses it for the colour gradient and the wave phase.
            double acc = 0;
            for (int i = 0; i < route.kinds.size(); i++) {
                double[] a = route.pts.get(i), b = route.pts.get(i + 1);
                switch (route.kinds.get(i)) {
                    case ELEVATOR -> drawPixelPillar(a, b, t);
                    case HINT -> drawPixelDots(a, b, t);
                    case GROUND -> layTiles(a, b, acc, done, t);
                }
                acc += Math.hypot(Math.hypot(b[0] - a[0], b[1] - a[1]), b[2] - a[2]);
            }

            /* 转弯箭头：地面折点处画朝向下一段的像素箭头；长直段也画一个小的。 */
            for (int i = 1; i + 1 < route.pts.size(); i++) {
                // Skips corners that touch an elevator segment, since those points are shaft ends,
                // not ground turns.
                if (route.kinds.get(i) == NavRoute.Kind.ELEVATOR || route.kinds.get(i - 1) == NavRoute.Kind.ELEVATOR) continue;
                double[] a = route.pts.get(i - 1), b = route.pts.get(i), c = route.pts.get(i + 1);
                double abx = b[0] - a[0], abz = b[2] - a[2], bcx = c[0] - b[0], bcz = c[2] - b[2];
                double n1 = Math.hypot(abx, abz), n2 = Math.hypot(bcx, bcz);
                // Legs shorter than 0.2 blocks are skipped, which also keeps the division below
                // away from zero.
                if (n1 < 0.2 || n2 < 0.2) continue;
                double turn = Math.abs(abx * bcz - abz * bcx) / (n1 * n2); // 叉积/(长乘长)=转角正弦
                // Example: a right-angle turn gives sine 1 and a full arrow at size 1.15. A 10°
                // bend gives about 0.17, so an arrow appears only when the next leg is over 26
                // blocks, at size 0.8.
                if (turn >= 0.35 || n2 > 26) drawPixelArrow(b, bcx / n2, bcz / n2, t, turn >= 0.35 ? 1.15 : 0.8);
            }

            /* 关着的门：门格上方画红圈。 */
            for (int j = 0; j < route.doorCells.size(); j++) drawDoorMark(route.doorCells.get(j), j, t);

            drawStartPad(t);
            drawGoal(px, py, pz, now, t); // 最后画终点标志
        }
    }

    /** 步行段铺地毯：沿 a→b 按 ~0.45 格间距落整格像素瓦片，青绿→金渐变 + 流动光波 + 稀疏亮点。 */
    private static void layTiles(double[] a, double[] b, double accStart, Set<Long> done, float t) {
        // Samples steps+1 points along the segment, no more than 0.45 apart. For example, a
        // 2-block leg gives 5 steps, with samples every 0.4 blocks.
        double dx = b[0] - a[0], dy = b[1] - a[1], dz = b[2] - a[2];
        double len = Math.hypot(Math.hypot(dx, dz), dy);
        if (len < 1e-4) return;
        int steps = Math.max(1, (int) Math.ceil(len / 0.45));
        for (int s = 0; s <= steps; s++) {
            double k = (double) s / steps;
            int gx = (int) Math.floor(a[0] + dx * k), gy = (int) Math.floor(a[1] + dy * k), gz = (int) Math.floor(a[2] + dz * k);
            // Packs x and z into 24-bit fields and y+2048 into a 12-bit field of one long. The
            // shared set then lays each block once per frame, even where segments overlap. x and z
            // wrap every 16,777,216 blocks, and y fits while between -2048 and 2047.
            long key = ((long) (gx & 0xFFFFFF) << 40) | ((long) (gz & 0xFFFFFF) << 12) | (gy + 2048 & 0xFFF);
            if (!done.add(key)) continue;
            double d = accStart + len * k;
            // The fraction of the route covered at this sample. The divisor is at least 1, so very
            // short routes do not divide by a tiny length.
            double near = Math.min(1.0, d / Math.max(1, route.length)); // 越近终点越偏金
            double cx = gx + 0.5, cz = gz + 0.5, cy = gy + 0.065; // 瓦片略高于格面
            pixelTile(cx, cy, cz, CELL, tileColor(near, ((gx + gz) & 1) == 0));
            // ph runs over [0,6). A tile is brightened while ph < 1.5, so a band 1.5 blocks long
            // repeats every 6 blocks and moves toward the end at 5.5 blocks per second.
            double ph = mod(d - t * 5.5, 6.0); // 光波自起点流向终点
            if (ph < 1.5) { // 光波经过时提亮这一格
                // Alpha falls from 255 at ph 0 to 130 as ph nears 1.5.
                int a3 = clampA(130 + 125 * (1 - ph / 1.5));
                pixelTile(cx, cy + 0.025, cz, CELL - 0.06, (a3 << 24) | 0xFFFFF0);
            }
            // The & 3 test applies to the whole sum, so about one block in four gets a dot in a
            // fixed pattern.
            if ((gx * 31 + gz * 17 & 3) == 0) // 稀疏亮点
                pixelTile(cx, cy + 0.02, cz, 0.10, (clampA(120 + 100 * near) << 24) | 0xF2FBF5);
        }
    }

    /** 瓦片色：起点青绿→终点金，非 alt 格压暗形成格纹。 */
    private static int tileColor(double near, boolean alt) {
        // near 0 gives rgba 55,225,215,175, and near 1 gives 255,205,70,235. Every channel is
        // linear in between.
        int r = (int) (55 + 200 * near), g = (int) (225 - 20 * near), b = (int) (215 - 145 * near), a = (int) (175 + 60 * near);
        // alt comes from the parity of gx+gz, so every other block is darkened. RGB is scaled by
        // 3/4 and alpha by 5/6, for example alpha 175 → 145, which makes a checkerboard.
        if (!alt) { r = r * 3 / 4; g = g * 3 / 4; b = b * 3 / 4; a = a * 5 / 6; }
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /** HINT 段：光点虚线，只指方向。 */
    private static void drawPixelDots(double[] a, double[] b, float t) {
        double dx = b[0] - a[0], dy = b[1] - a[1], dz = b[2] - a[2];
        double len = Math.hypot(Math.hypot(dx, dz), dy);
        // Legs under 0.6 blocks draw nothing.
        if (len < 0.6) return;
        double step = 0.62;
        double ux = dx / len, uy = dy / len, uz = dz / len;
        // Example: a length of 5 gives n 8. Points s = 0..8 are placed 0.62 apart, and s = 2, 5
        // and 8 are skipped, so six dots are drawn.
        int n = (int) (len / step);
        for (int s = 0; s <= n; s++) {
            int cyc = s % 3;
            if (cyc == 2) continue; // 两个一组空一格 = 虚线
            double d = s * step;
            double x = a[0] + ux * d, y = a[1] + uy * d + 0.22, z = a[2] + uz * d;
            // A dot leads while its phase is below 1.3 of a 7.4-block cycle, and the lead moves
            // forward at 5.5 blocks per second.
            double ph = mod(d - t * 5.5, 7.4);
            boolean lead = ph < 1.3;
            int col = lead ? 0xFAFFFBE0 : (cyc == 0 ? 0xE8FFE9A8 : 0xE8F5F7FF);
            pixelTile(x, y + 0.10 * ((s / 3) & 1), z, lead ? 0.40 : 0.32, col); // 每组高低交错
        }
    }

    /** ELEVATOR 段：竖井四角轨道 + 按升降方向流动的井圈 + 中心横档 + 出口箭头 + 名牌。 */
    private static void drawPixelPillar(double[] a, double[] b, float t) {
        // The direction comes from comparing the two ends' heights, so a flat segment counts as
        // ascending.
        boolean isAsc = b[1] >= a[1];
        int dir = isAsc ? 1 : -1;
        double cx = (a[0] + b[0]) / 2, cz = (a[2] + b[2]) / 2;
        double y0 = Math.min(a[1], b[1]) + 0.04, y1 = Math.max(a[1], b[1]) + 0.04;
        // The span is at least 2, which keeps the ring count and the modulo range sensible for
        // short shafts.
        double span = Math.max(2, y1 - y0);
        double hx = 0.72;
        /* 四角轨道。 */
        for (int qx = -1; qx <= 1; qx += 2) for (int qz = -1; qz <= 1; qz += 2) {
            line(cx + qx * hx, y0 - 0.05, cz + qz * hx, cx + qx * hx, y1 + 1.6, cz + qz * hx, 0xF0FFC93A, 0.15f);
        }
        /* 井圈：4..14 道，沿升降方向流动。 */
        int rings = (int) Math.max(4, Math.min(14, span / 1.6));
        int sq = 0xF2FFE37A;
        // The ring count is span / 1.6, clamped to 4..14. For example, a 16-block span gives 10
        // rings, a 3-block span gives 4, and anything over 22.4 gives 14.
        for (int i = 0; i < rings; i++) {
            // Rings are evenly spaced over the span and shifted 3.4 blocks per second in the ride
            // direction, then wrapped back into [y0, y0+span).
            double fy = y0 + mod(span * i / rings + t * 3.4 * dir, span);
            pixelTile(cx + hx, fy, cz, 0.17, sq);
            pixelTile(cx - hx, fy, cz, 0.17, sq);
            pixelTile(cx, fy, cz + hx, 0.17, sq);
            pixelTile(cx, fy, cz - hx, 0.17, sq);
            double q = hx * 0.72; // 井圈四角
            pixelTile(cx + q, fy, cz + q, 0.12, sq);
            pixelTile(cx - q, fy, cz - q, 0.12, sq);
            pixelTile(cx + q, fy, cz - q, 0.12, sq);
            pixelTile(cx - q, fy, cz + q, 0.12, sq);
        }
        /* 中心横档：每 1.05 格一块。 */
        for (double yy = y0 + 0.35; yy <= y1 + 1.1; yy += 1.05)
            pixelTile(cx, yy, cz, 0.30, 0xC0FFD24A);
        /* 出口方向叠三块由大到小的像素块。 */
        double exit = dir > 0 ? y1 : y0;
        // Three tiles past the exit end, 0.62 apart and shrinking from 0.46 to 0.22. Only the last
        // one has a different colour.
        for (int j = 0; j < 3; j++) {
            double fy = exit + dir * (0.55 + j * 0.62);
            double size = 0.46 - j * 0.12;
            pixelTile(cx, fy, cz, size, j == 2 ? 0xFAFFF3A8 : 0xF0FFD24A);
        }
        // The label sits 2.7 above the top for a ride up, or 2.0 below the bottom for a ride down.
        class_12180.method_75551(dir > 0 ? "绿宝石电梯 ↑ 站上去" : "绿宝石电梯 ↓ 站上去",
                v(cx, (dir > 0 ? y1 : y0) + (dir > 0 ? 2.7 : -2.0), cz),
                class_12187.class_12188.method_75568(0xFFFFE59A).method_75565(0.90f)).method_75851(LIFE_MS).method_75533();
    }

    /** 转弯像素箭头（头朝 ux,uz，画在地面瓦片之上）。 */
    private static void drawPixelArrow(double[] at, double ux, double uz, float t, double size) {
        // Normalises the direction, so callers may pass any nonzero vector.
        double len = Math.hypot(ux, uz);
        if (len < 1e-5) return;
        ux /= len;
        uz /= len;
        // Adding the point's coordinates offsets each arrow's pulse, so nearby arrows do not blink
        // in step.
        float pulse = 0.6f + 0.4f * (float) Math.sin(t * 3.0 + at[0] + at[2]);
        int col = (clampA(150 + 105 * pulse) << 24) | 0xFFF3A8;
        double y = at[1] + 0.13;
        // The head sits 0.32×size ahead of the point. The wings sit 0.28×size behind and 0.42×size
        // to either side along the perpendicular (-uz, ux).
        pixelTile(at[0] + ux * 0.32 * size, y + 0.015, at[2] + uz * 0.32 * size, 0.30 * size, col); // 箭头
        pixelTile(at[0] - ux * 0.28 * size - uz * 0.42 * size, y, at[2] - uz * 0.28 * size + ux * 0.42 * size, 0.17 * size, col); // 左翼
        pixelTile(at[0] - ux * 0.28 * size + uz * 0.42 * size, y, at[2] - uz * 0.28 * size - ux * 0.42 * size, 0.17 * size, col); // 右翼
    }

    /** 关着的门：门格上方的红圈；前三扇另加名牌。 */
    private static void drawDoorMark(int[] d, int idx, float t) {
        // The phase mixes in the door's x and z, so separate marks pulse out of step.
        float pulse = 0.6f + 0.4f * (float) Math.sin(t * 4.5 + d[0] * 0.7 + d[2]);
        int col = (clampA(165 + 90 * pulse) << 24) | 0xFF4E42;
        // Marks are drawn 1.06 above the door cell's y, at the block centre.
        double cx = d[0] + 0.5, cz = d[2] + 0.5, y = d[1] + 1.06;
        double r = 0.78, q = r * 0.72;
        pixelTile(cx + r, y, cz, 0.15, col);
        pixelTile(cx - r, y, cz, 0.15, col);
        pixelTile(cx, y, cz + r, 0.15, col);
        pixelTile(cx, y, cz - r, 0.15, col);
        pixelTile(cx + q, y, cz + q, 0.11, col);
        pixelTile(cx - q, y, cz + q, 0.11, col);
        pixelTile(cx + q, y, cz - q, 0.11, col);
        pixelTile(cx - q, y, cz - q, 0.11, col); // 圈成准星
        pixelTile(cx, y, cz, 0.26, col); // 心点
        if (idx < 3) // 名牌只给前三扇
            class_12180.method_75551(doorName(d[3]) + "·打开我", v(cx, y + 1.2, cz),
                    class_12187.class_12188.method_75568(0xFFFF8A7A).method_75565(0.62f)).method_75851(LIFE_MS).method_75533();
    }

    /** 起点脉冲像素环。 */
    private static void drawStartPad(float t) {
        // draw calls this only for a non-empty route, so pts[0] exists.
        double[] s = route.pts.get(0);
        float pulse = 0.7f + 0.3f * (float) Math.sin(t * 2.6);
        int col = (clampA(150 + 105 * pulse) << 24) | 0xE8FFF8;
        double y = s[1] + 0.05;
        double r = 0.88;
        pixelTile(s[0] + r, y, s[2], 0.13, col);
        pixelTile(s[0] - r, y, s[2], 0.13, col);
        pixelTile(s[0], y, s[2] + r, 0.13, col);
        pixelTile(s[0], y, s[2] - r, 0.13, col);
    }

    /** 目标容器高亮：青色线框盒 + 角柱 + 顶边像素 + 名牌，脉冲呼吸，含相邻同种容器。 */
    private static void drawChestHighlight(class_310 client, long now) {
        // Runs before the route checks in draw, so the highlight is shown even when no route is
        // planned.
        class_638 world = client.field_1687;
        if (world == null) return;
        // tx >> 4 and tz >> 4 are the 16-block chunk coordinates, the same test WorldNav.loaded
        // uses.
        if (!world.method_8393(tx >> 4, tz >> 4)) return;

        class_2338 pos = new class_2338(tx, ty, tz);
        class_2680 state = world.method_8320(pos);
        if (state.method_26215()) return;

        // Grows the box by 0.05 on every side, so the outline sits just off the block faces.
        class_238 b = chestBox(world, pos, state).method_1014(0.05);

        // The pulse period is 2π·230 ms, about 1.45 s. Stroke alpha swings between 190 and 255,
        // and fill alpha between 34 and 92.
        float pulse = 0.5f + 0.5f * (float) Math.sin(now / 230.0);
        int stroke = (clampA(190 + 65 * pulse) << 24) | 0x5CF2DC;
        int fill = (clampA(34 + 58 * pulse) << 24) | 0x2EE9FF;
        class_12180.method_75541(b, class_12179.method_75537(stroke, 0.06F, fill)).method_75851(LIFE_MS).method_75533();

        /* 四根角柱。 */
        for (double ox : new double[] { b.field_1323, b.field_1320 })
            for (double oz : new double[] { b.field_1321, b.field_1324 })
                line(ox, b.field_1322, oz, ox, b.field_1325, oz, stroke, 0.075f);
        /* 顶面像素边框。 */
        double ty0 = b.field_1325 + 0.07;
        for (int j = 0; j < 4; j++) {
            // Four pixels per top edge, at 1/8, 3/8, 5/8 and 7/8 of its length.
            double k = (j + 0.5) / 4.0;
            pixelTile(b.field_1323 + (b.field_1320 - b.field_1323) * k, ty0, b.field_1321, 0.13,
                    (clampA(140 + 110 * pulse) << 24) | 0x00E9FF);
            pixelTile(b.field_1323 + (b.field_1320 - b.field_1323) * k, ty0, b.field_1324, 0.13,
                    (clampA(140 + 110 * pulse) << 24) | 0x00E9FF);
            pixelTile(b.field_1323, ty0, b.field_1321 + (b.field_1324 - b.field_1321) * k, 0.13,
                    (clampA(140 + 110 * pulse) << 24) | 0x00E9FF);
            pixelTile(b.field_1320, ty0, b.field_1321 + (b.field_1324 - b.field_1321) * k, 0.13,
                    (clampA(140 + 110 * pulse) << 24) | 0x00E9FF);
        }
        class_12180.method_75551("目标容器", v((b.field_1323 + b.field_1320) / 2, b.field_1325 + 0.85, (b.field_1321 + b.field_1324) / 2),
                class_12187.class_12188.method_75568(0xFFA8FFF0).method_75565(0.60f)).method_75851(LIFE_MS).method_75533();
    }

    /** 容器外形盒：高度取方块外形顶（0.05..2 之间才采用），四邻同种容器一起圈进来。 */
    private static class_238 chestBox(class_638 world, class_2338 pos, class_2680 state) {
        // Starts as the block's own 1×1 footprint with a full-height top.
        double minX = pos.method_10263(), maxX = pos.method_10263() + 1.0;
        double minZ = pos.method_10260(), maxZ = pos.method_10260() + 1.0;
        double maxY = pos.method_10264() + 1.0;
        try {
            // The shape's top is used only when it lies in (0.05, 2]. Otherwise, or on any
            // exception, the full height stays.
            double h = state.method_26220(world, pos).method_1107().field_1325;
            if (h > 0.05 && h <= 2.0) maxY = pos.method_10264() + h;
        } catch (Throwable ignored) {
        }
        /* 大箱：四邻同种容器 → 框整个大单元。 */
        class_2248 self = state.method_26204();
        // Each of the four horizontal neighbours is merged only if it is loaded, is the same
        // block, and method_8321 returns a class_1263 there. A neighbour that throws is skipped.
        for (class_2350 d : new class_2350[] {
                class_2350.field_11034, class_2350.field_11039,
                class_2350.field_11043, class_2350.field_11035 }) {
            class_2338 o = pos.method_10093(d);
            try {
                if (!world.method_22340(o)) continue;
                if (!world.method_8320(o).method_27852(self)) continue;
                if (!(world.method_8321(o) instanceof class_1263)) continue;
            } catch (Throwable t) {
                continue; // 读不到邻格就跳过这个邻居
            }
            minX = Math.min(minX, o.method_10263()); maxX = Math.max(maxX, o.method_10263() + 1.0);
            minZ = Math.min(minZ, o.method_10260()); maxZ = Math.max(maxZ, o.method_10260() + 1.0);
        }
        // The bottom is always the target block's own y. Only x, z and the top can grow.
        return new class_238(minX, pos.method_10264(), minZ, maxX, maxY, maxZ);
    }

    /** 目标标志：落地脉冲环 + 竖向光柱 + 距离名牌；没有路线时画一条直指目标的虚线。 */
    private static void drawGoal(double px, double py, double pz, long now, float t) {
        // Uses the planned approach layer once there is one, otherwise the target's y.
        double gy = (approachLayer == Integer.MIN_VALUE ? ty : approachLayer) + 0.08;

        /* 落地圈：8 块交替大小/颜色，脉冲呼吸并缓慢旋转。 */
        double r = 1.02 + 0.18 * Math.sin(now / 260.0);
        // The ring radius swings 1.02 ± 0.18 over about 1.63 s (2π·260 ms). Alpha 195 ± 60 is
        // clamped, giving 135..255.
        int ringA = clampA(195 + 60 * Math.sin(now / 260.0));
        for (int j = 0; j < 8; j++) {
            // Eight tiles spaced 45° apart, turning at 0.5 rad per second.
            double ang = j * Math.PI / 4 + t * 0.5;
            int col = (ringA << 24) | (j % 2 == 0 ? 0x39D7C8 : 0x8CEDDF);
            pixelTile(tx + 0.5 + Math.cos(ang) * r, gy + 0.02, tz + 0.5 + Math.sin(ang) * r,
                    j % 2 == 0 ? 0.20 : 0.13, col);
        }
        pixelTile(tx + 0.5, gy + 0.03, tz + 0.5, 0.30, 0xEEFFFFFF);
        /* 竖向光柱：6 块逐级变小，亮段向上流动。 */
        for (int j = 0; j < 6; j++) {
            // Six tiles 0.55 apart, starting 0.45 above gy. Sizes shrink from 0.24 to 0.15, and
            // the bright band moves up at 3 blocks per second.
            double fyB = gy + 0.45 + j * 0.55;
            double ph = mod(fyB - gy - t * 3.0, 3.3);
            boolean lead = ph < 1.6;
            pixelTile(tx + 0.5, fyB, tz + 0.5, 0.24 - j * 0.018, lead ? 0xF2C8FFF2 : 0xB46FE8DC);
        }

        /* 名牌：目标名 + 直线距离，按路线状况附加说明并换色。 */
        double straight = Math.hypot(Math.hypot(px - (tx + 0.5), py - gy), pz - (tz + 0.5));
        // The 3D straight-line distance from the player to the goal centre at stand height,
        // rounded to whole blocks.
        StringBuilder label = new StringBuilder(cut(targetName)).append(" · ").append((int) Math.round(straight)).append(" 格");
        int labelColor = 0xFF9BE8FF;
        // Only one note is added. Doors come first, then the direction-only hint, then the
        // unmapped elevator, which keeps the default colour.
        if (route != null && route.usedDoors && !route.doorCells.isEmpty()) {
            label.append("（前面有关着的门，边走边开）");
            labelColor = 0xFFFF8A7A;
        } else if (route != null && route.needsElevatorHint) {
            label.append("（没算出走得到的路，虚线只指方向）");
            labelColor = 0xFFFFE59A;
        } else if (route != null && route.elevatorUnmapped) {
            label.append("（电梯未标定，坐一次更准）");
        }
        class_12180.method_75551(label.toString(), v(tx + 0.5, gy + 3.9, tz + 0.5),
                class_12187.class_12188.method_75568(labelColor).method_75565(0.80f)).method_75851(LIFE_MS).method_75533();

        // The straight dotted line is drawn only when there is no route and the goal is between
        // 1.5 and 64 blocks away.
        if ((route == null || route.isEmpty()) && straight < 64 && straight > 1.5)
            drawPixelDots(new double[]{px, py + 0.1, pz}, new double[]{tx + 0.5, gy, tz + 0.5}, t);
    }

    /* ═══════ 绘制工具 ═══════ */

    private static double mod(double a, double m) {
        // For positive m the result is always in [0, m). For example, mod(-1, 6) is 5, where %
        // alone would give -1.
        return ((a % m) + m) % m;
    }

    private static int clampA(double v) {
        // Clamps to 0..255 and truncates, so the result can be shifted straight into the alpha
        // byte.
        return (int) Math.max(0, Math.min(255, v));
    }

    /** 门种类 → 名称：1 门，2 栅栏门，3 活板门。 */
    private static String doorName(int kind) {
        // Unknown codes, including 0, fall back to the plain door name.
        return switch (kind) {
            case 1 -> "门";
            case 2 -> "栅栏门";
            case 3 -> "活板门";
            default -> "门";
        };
    }

    private static void line(double x1, double y1, double z1, double x2, double y2, double z2, int argb, float width) {
        class_12180.method_75546(v(x1, y1, z1), v(x2, y2, z2), argb, width).method_75851(LIFE_MS).method_75533();
    }

    /** 像素瓦片：水平正方形 quad，双面绘制。 */
    private static void pixelTile(double cx, double cy, double cz, double half, int argb) {
        // A square of side 2×half in the plane y = cy, centred on (cx, cz).
        quadBoth(cx - half, cy, cz - half, cx + half, cy, cz - half,
                cx + half, cy, cz + half, cx - half, cy, cz + half, argb);
    }

    private static void quadBoth(double x1, double y1, double z1, double x2, double y2, double z2,
                                 double x3, double y3, double z3, double x4, double y4, double z4, int argb) {
        // The second call uses the reverse vertex order, so the same quad is also emitted facing
        // the other way.
        quad(x1, y1, z1, x2, y2, z2, x3, y3, z3, x4, y4, z4, argb);
        quad(x1, y1, z1, x4, y4, z4, x3, y3, z3, x2, y2, z2, argb);
    }

    private static void quad(double x1, double y1, double z1, double x2, double y2, double z2,
                             double x3, double y3, double z3, double x4, double y4, double z4, int argb) {
        class_12180.method_75547(v(x1, y1, z1), v(x2, y2, z2), v(x3, y3, z3), v(x4, y4, z4),
                class_12179.method_75539(argb)).method_75851(LIFE_MS).method_75533();
    }

    private static class_243 v(double x, double y, double z) {
        return new class_243(x, y, z);
    }

    private static String cut(String s) {
        if (s == null) return "";
        // Names over 16 characters become their first 15 plus an ellipsis, so a 20-character name
        // turns into 16 characters.
        return s.length() > 16 ? s.substring(0, 15) + "…" : s;
    }

    /* ═══════ 客户端世界（NavWorld 实现）═══════ */

    /** 基于客户端世界的 NavWorld：每次查询都读当前方块状态。 */
    static final class WorldNav implements NavWorld {
        private final class_638 world;
        /**
         * A single mutable position is reused by every query instead of allocating one per call.
         */
        private final class_2338.class_2339 m = new class_2338.class_2339();

        WorldNav(class_638 world) {
            this.world = world;
        }

        @Override
        public boolean loaded(int x, int z) {
            return world.method_8393(x >> 4, z >> 4);
        }

        /** 有碰撞的格子算实心；空气和活板门不算；世界高度之外算实心。 */
        @Override
        public boolean solid(int x, int y, int z) {
            // Layers outside the world's height range count as solid.
            if (y < world.method_31607() || y > world.method_31600()) return true;
            class_2680 s = world.method_8320(m.method_10103(x, y, z));
            if (s.method_26215()) return false;
            if (s.method_26164(class_3481.field_15487)) return false; // 活板门
            return !s.method_26215() && !s.method_26220(world, m).method_1110();
        }

        /** 关着的可开方块：3 活板门，2 栅栏门，1 门；开着或其它为 0。 */
        @Override
        public int openableKind(int x, int y, int z) {
            // Tags are checked in this order and the first match decides. A tagged block whose
            // property reads true gives 0.
            if (y < world.method_31607() || y > world.method_31600()) return 0;
            class_2680 s = world.method_8320(m.method_10103(x, y, z));
            if (s.method_26164(class_3481.field_15487))
                return s.method_11654(class_2533.field_11631) ? 0 : 3;
            if (s.method_26164(class_3481.field_25147))
                return s.method_11654(class_2349.field_11026) ? 0 : 2;
            if (s.method_26164(class_3481.field_15495))
                return s.method_11654(class_2323.field_10945) ? 0 : 1;
            return 0;
        }

        /** 该格是绿宝石块。 */
        @Override
        public boolean elevatorAt(int x, int y, int z) {
            // Layers outside the world's height range never hold an elevator block.
            if (y < world.method_31607() || y > world.method_31600()) return false;
            return world.method_8320(m.method_10103(x, y, z)).method_27852(class_2246.field_10234);
        }

        @Override
        public int minY() { return world.method_31607(); }

        @Override
        public int maxY() { return world.method_31600(); }

        /**
         * Fixed ±30,000,000 on x and z. The clamp in scanElevators only has an effect near those
         * extremes.
         */
        int minXBound() { return -30_000_000; }
        int maxXBound() { return 30_000_000; }
        int minZBound() { return -30_000_000; }
        int maxZBound() { return 30_000_000; }
    }
}
