/*
 * Runs a periodic natural-spawn pass for the stalker mob on server levels, driven by Forge level
 * ticks. onLevelTick filters by tick phase, server side and a tick interval, then trySpawn walks a
 * fixed cascade: behind-wall, moving-player jumpscare, early planting, chasers, tormentor,
 * under-bed, and finally a weighted draw among placement variants through selectPriority, resolve
 * and spawnSelection. Each branch returns as soon as its spawn reports success, so one pass adds
 * at most one entity. Variant toggles come from ModConfig.enabled, chances are passed through
 * ModConfig.rate, and every roll uses the level's own random source. The static LAST_SEEN map
 * keeps one position sample per player between passes, and the public summonDespair sits outside
 * the tick cascade.
 */
package cn.ixvemex.generated.twixxelsstalkerltwix;

import cn.ixvemex.generated.twixxelsstalkerltwix.entity.DespairCullerEntity;
import cn.ixvemex.generated.twixxelsstalkerltwix.entity.StalkerEntity;
import cn.ixvemex.generated.twixxelsstalkerltwix.entity.ai.BehindJumpscareGoal;
import cn.ixvemex.generated.twixxelsstalkerltwix.entity.ai.BehindWallGoal;
import cn.ixvemex.generated.twixxelsstalkerltwix.entity.ai.BlockFilters;
import cn.ixvemex.generated.twixxelsstalkerltwix.entity.ai.PeekFromDoor2Goal;
import cn.ixvemex.generated.twixxelsstalkerltwix.entity.ai.PeekFromDoorGoal;
import cn.ixvemex.generated.twixxelsstalkerltwix.entity.ai.PeekFromSlopeGoal;
import cn.ixvemex.generated.twixxelsstalkerltwix.entity.ai.PeekFromStairsGoal;
import cn.ixvemex.generated.twixxelsstalkerltwix.entity.ai.PeekFromTreeGoal;
import cn.ixvemex.generated.twixxelsstalkerltwix.entity.ai.PeekFromWindow2Goal;
import cn.ixvemex.generated.twixxelsstalkerltwix.entity.ai.PeekFromWindowGoal;
import cn.ixvemex.generated.twixxelsstalkerltwix.entity.ai.StandingGoal;
import cn.ixvemex.generated.twixxelsstalkerltwix.entity.ai.UnderBedGoal;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "what_is_that", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class StalkerSpawner {

    /**
     * The pass runs only when level.m_46467_() is an exact multiple of this, e.g. at 0, 240 and
     * 480 but not at 241.
     */
    private static final int CHECK_INTERVAL = 240; // 12 秒
    /**
     * trySpawn stops once countStalkers reaches this; TORMENTOR and DESPAIR are left out of that
     * count, so they can exist beside the one regular stalker.
     */
    private static final int MAX_PER_LEVEL = 1;
    private static final long FIRST_DAY_TICKS = 24000L; // 首日安静
    private static final float SPAWN_CHANCE = 0.07f; // 基础概率 7%/次
    /**
     * Rolled only after BehindWallGoal.findWall has returned a wall, so it is a chance per pass in
     * which a wall exists.
     */
    private static final float BEHIND_CHANCE = 0.035f;
    /**
     * Used in findNaturalSlope: a slope spot that can see the sky is kept only when the roll falls
     * below this value.
     */
    private static final float SURFACE_WATCHER_CHANCE = 0.20f;
    /**
     * Rolled only while sampleMoving reports the target as moving.
     */
    private static final float JUMPSCARE_CHANCE = 0.0025f;
    /** 自然追击（单体） */
    private static final float NATURAL_CHASER_CHANCE = 0.02f;
    /** 自然追击刷出距离 60–64 格 */
    private static final double CHASER_MIN_DIST = 60.0;
    /**
     * Upper bound handed to StandingGoal.findSpot; findChaserSpot still checks that the result
     * lies strictly beyond CHASER_MIN_DIST.
     */
    private static final double CHASER_MAX_DIST = 64.0;
    /** 选点至多尝试次数，仍不合格则放弃本次刷出 */
    private static final int CHASER_SPOT_TRIES = 3;
    /** 第二种自然追击 */
    private static final float NATURAL_CHASER2_CHANCE = 0.013f;
    // TORMENTOR 低频自然刷出，距离 60–64 格
    private static final float TORMENTOR_CHANCE = 0.008f;
    /**
     * Same 60 to 64 band as the chaser, and findTormentorSpot reuses CHASER_SPOT_TRIES for its
     * retry count.
     */
    private static final double TORMENTOR_MIN_DIST = 60.0;
    private static final double TORMENTOR_MAX_DIST = 64.0;
    // DESPAIR 以玩家为中心，刷出距离 20–34 格
    private static final double DESPAIR_MIN_DIST = 20.0;
    /**
     * Passed together with DESPAIR_MIN_DIST to StandingGoal.findSpot in summonDespair; no distance
     * check follows there.
     */
    private static final double DESPAIR_MAX_DIST = 34.0;

    /** 玩家上次采样的 x、z 与游戏刻（仅内存） */
    private static final Map<UUID, double[]> LAST_SEEN = new ConcurrentHashMap<>();
    /**
     * Horizontal distance in blocks between two samples; moving 1.5 in x and 1.5 in z gives hypot
     * ≈ 2.12, which counts as moving.
     */
    private static final double MOVING_MIN_DIST = 2.0;

    // 夜间附近有床时，有概率从床底刷出
    private static final float UNDERBED_CHANCE = 0.01f;
    /**
     * Radius handed to UnderBedGoal.findBedNear around the target's block position; this branch is
     * tried only at night.
     */
    private static final double UNDERBED_RANGE = 12.0;
    /**
     * With a player present this roll comes before the main SPAWN_CHANCE gate, so a plant can
     * happen on a pass where the main roll would fail.
     */
    private static final float EARLY_PLANT_CHANCE = 0.035f; // 预埋概率 3.5%/次
    /**
     * Compared raw, not through ModConfig.rate, unlike TREE_CHANCE.
     */
    private static final float EARLY_WINDOW_CHANCE = 0.28f; // 预埋时先尝试窗户的概率
    // WINDOW 与 WINDOW5 都启用时 WINDOW5 的占比
    private static final float EARLY_WINDOW5_SHARE = 0.65f;
    /**
     * Also compared raw; doors are tried only when the window step chose nothing.
     */
    private static final float EARLY_DOOR_CHANCE = 0.30f;
    /**
     * Used both as findDoor's last argument and as the minimum distance from nearPos to the door
     * spot.
     */
    private static final double EARLY_DOOR_MIN_DIST = 8.0;
    // 预埋点距玩家至少 24 格
    private static final double EARLY_MIN_DIST = 24.0;
    private static final double MIN_DIST = 18.0;
    private static final double MAX_DIST = 28.0;
    /**
     * Distance band for findColumnFar in findSpot; plantEarly keeps TREE_MAX_DIST but uses its own
     * minimum (24 with a player, 3 without).
     */
    private static final double TREE_MIN_DIST = 3.0;
    private static final double TREE_MAX_DIST = 64.0;
    /**
     * isLit uses a strict greater-than, so light level 7 counts as dark and 8 as lit.
     */
    private static final int LIGHT_THRESHOLD = 7; // 树列视为被照亮的光照阈值
    /**
     * The tree loops run attempt 0 through this value inclusive, so 1 gives two column attempts.
     */
    private static final int MAX_OPEN_AREA_RETRY = 1;
    // 预埋树变体权重
    private static final float TREE_WEIGHT_TREE = 1.0f;
    /** 预埋时尝试树的概率 */
    private static final float TREE_CHANCE = 0.40f;
    /**
     * Weights are relative to TREE_WEIGHT_TREE; with all three enabled the total is 2.33, giving
     * TREE ≈ 43%, TREE2 ≈ 33.5% and TREE3 ≈ 23.6%.
     */
    private static final float TREE_WEIGHT_TREE2 = 0.78f;
    private static final float TREE_WEIGHT_TREE3 = 0.55f;

    // 常规刷出的档位及其抽取权重
    private enum Priority {
        /**
         * Weights are summed over the entries still in play, so the chance depends on the set:
         * with every variant enabled the total is 108.2 at night, and 83.7 by day once the four
         * night-only entries are gone, so STANDING's first-draw chance is ≈ 14.8% at night and ≈
         * 19.1% by day.
         */
        STANDING(16.0f),
        DOOR(13.0f),
        TREE1(11.5f),
        TREE2(9.5f),
        WINDOW(6.5f),
        TREE3(7.6f),
        DOOR2(9.5f),
        WINDOW3(5.6f),
        WINDOW2(4.0f),
        WATCHER(4.0f),
        STAIR(3.0f),
        WINDOW4(5.4f),
        DOOR3(6.2f),
        WINDOW5(6.4f);

        /**
         * A raw relative weight, never normalised; weightedPick divides the roll across whatever
         * entries remain.
         */
        private final float weight;

        Priority(float weight) {
            this.weight = weight;
        }
    }

    /**
     * Everything spawnSelection applies to a regular spawn; a null position field or a
     * standingSkin of -1 means that setter is skipped.
     */
    private record Selection(StalkerEntity.Variant variant, Vec3 spot, BlockPos door2Door,
            boolean visible, int standingSkin, BlockPos window, BlockPos column) {
        // 模型隐藏的刷出
        static Selection hidden(StalkerEntity.Variant v, Vec3 spot) {
            // visible false leads spawnSelection to set peek 0 and hide the model.
            return new Selection(v, spot, null, false, -1, null, null);
        }

        /**
         * Tree variants carry the scanned column, which spawnSelection passes to setPlantedColumn
         * with 1f.
         */
        static Selection hiddenOnColumn(StalkerEntity.Variant v, Vec3 spot, BlockPos column) {
            return new Selection(v, spot, null, false, -1, null, column);
        }

        /**
         * Stores the glass block so spawnSelection can call setPlantedWindow on the entity.
         */
        static Selection windowHidden(StalkerEntity.Variant v, Vec3 spot, BlockPos glass) {
            return new Selection(v, spot, null, false, -1, glass, null);
        }

        // 站立变体，模型可见
        static Selection standing(Vec3 spot, int skin) {
            // The only factory with visible true, so the STANDING path alone spawns with its model
            // shown and peek 1.
            return new Selection(StalkerEntity.Variant.STANDING, spot, null, true, skin, null, null);
        }

        // DOOR2：落点在窗边，并记录门的位置
        static Selection door2(PeekFromDoor2Goal.Spot d) {
            return new Selection(StalkerEntity.Variant.DOOR2, d.windowSpot(), d.door(), false, -1, null, null);
        }
    }

    /** 单次选点内的树扫描缓存：TREE2 与其他树变体分槽。 */
    private static final class TreeCache {

        /**
         * Once a slot is scanned, later draws that map to the same slot within one selectPriority
         * call reuse the stored result, including a miss, so a failed tree scan is not repeated.
         */
        private final boolean[] resolved = new boolean[2];
        private final Vec3[] spot = new Vec3[2];
        /**
         * Filled together with spot; both stay null when the scan found nothing.
         */
        private final BlockPos[] column = new BlockPos[2];
    }

    /**
     * TREE and TREE3 share slot 0 because treeRule gives both CLEAN_NO_LEAVES, while TREE2 uses
     * LOOSE_NO_LEAVES and needs its own scan.
     */
    private static int treeSlot(StalkerEntity.Variant variant) {
        return variant == StalkerEntity.Variant.TREE2 ? 1 : 0;
    }

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        // The event fires in both phases; keeping only END stops the pass from running twice per
        // tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        // Client levels are skipped; the pattern binding also supplies the ServerLevel used below.
        if (!(event.level instanceof ServerLevel level)) {
            return;
        }
        if (level.m_46467_() % CHECK_INTERVAL != 0) {
            return;
        }
        // Any Throwable from the pass is reported through GeneratedMod.reportError and swallowed,
        // so a failure does not escape into the level tick.
        try {
            long start = System.nanoTime();
            trySpawn(level);
            // Elapsed nanoseconds divided by 1,000,000 gives milliseconds for
            // GeneratedMod.reportSlow.
            GeneratedMod.reportSlow("自然生成检查", (System.nanoTime() - start) / 1_000_000L);
        } catch (Throwable t) {
            GeneratedMod.reportError("自然生成", t);
        }
    }

    private static void trySpawn(ServerLevel level) {
        // For example, a value of 23999 ends the pass here and 24000 lets it continue.
        if (level.m_46468_() < FIRST_DAY_TICKS) {
            return; // 首日安静
        }
        // Any regular stalker already in the level blocks the whole pass, including planting and
        // chasers.
        if (countStalkers(level) >= MAX_PER_LEVEL) {
            return;
        }
        // Read once and reused for the under-bed gate and the daytime filtering in selectPriority.
        boolean night = level.m_46462_();
        List<ServerPlayer> players = level.m_6907_();
        // With nobody in the level, only a plant around the world spawn point is possible, gated
        // by SPAWN_CHANCE rather than EARLY_PLANT_CHANCE.
        if (players.isEmpty()) {
            if (level.f_46441_.m_188501_() < ModConfig.rate(SPAWN_CHANCE)) {
                plantEarly(level, null);
            }
            return;
        }
        // One player is drawn uniformly per pass, and every branch below works around that target.
        ServerPlayer target = players.get(level.f_46441_.m_188503_(players.size()));
        // 墙后刷出优先于其余分支
        if (ModConfig.enabled(StalkerEntity.Variant.BEHIND)) {
            // findWall runs before the chance roll, so the wall search happens on every pass while
            // BEHIND is enabled.
            BehindWallGoal.Spot wall = BehindWallGoal.findWall(level, target);
            if (wall != null && level.f_46441_.m_188501_() < ModConfig.rate(BEHIND_CHANCE)) {
                // spawnBehind returns nothing, so the pass ends here even if the entity could not
                // be created.
                spawnBehind(level, wall, target);
                return;
            }
        }
        // 采样玩家位移，背后惊吓只在玩家移动时刷出
        boolean moving = sampleMoving(level, target);
        // The short-circuit order means spawnJumpscare runs only after its roll passes; if it
        // finds no spot, the cascade continues.
        if (ModConfig.enabled(StalkerEntity.Variant.JUMPSCARE) && moving
                && level.f_46441_.m_188501_() < ModConfig.rate(JUMPSCARE_CHANCE) && spawnJumpscare(level, target)) {
            return;
        }
        // A successful plant ends the pass; a failed one falls through to the main gate.
        if (level.f_46441_.m_188501_() < ModConfig.rate(EARLY_PLANT_CHANCE) && plantEarly(level, target)) {
            return;
        }
        // Rolls above the rated SPAWN_CHANCE end the pass, so chasers, tormentor, under-bed and
        // the weighted variants all sit behind this single roll.
        if (level.f_46441_.m_188501_() > ModConfig.rate(SPAWN_CHANCE)) {
            return;
        }
        boolean nat1 = ModConfig.enabled(StalkerEntity.Variant.CHASER) && level.f_46441_.m_188501_() < ModConfig.rate(NATURAL_CHASER_CHANCE);
        // nat2 is rolled only when nat1 failed, so the two chaser kinds are mutually exclusive on
        // a pass.
        boolean nat2 = !nat1 && ModConfig.chaser2Enabled()
                && level.f_46441_.m_188501_() < ModConfig.rate(NATURAL_CHASER2_CHANCE);
        if (nat1 || nat2) {
            // One spot search serves both kinds; nat2 becomes the quad flag of spawnChaser.
            Vec3 chaserSpot = findChaserSpot(level, target);
            if (chaserSpot != null && spawnChaser(level, chaserSpot, target, nat2)) {
                return;
            }
        }
        // TORMENTOR 同一世界至多一只
        if (ModConfig.enabled(StalkerEntity.Variant.TORMENTOR)
                && countVariant(level, StalkerEntity.Variant.TORMENTOR) == 0
                && level.f_46441_.m_188501_() < ModConfig.rate(TORMENTOR_CHANCE)) {
            // The count check above means a new TORMENTOR is considered only when none exists in
            // the level.
            Vec3 tormentorSpot = findTormentorSpot(level, target);
            if (tormentorSpot != null) {
                if (spawnTormentor(level, tormentorSpot, target)) {
                    return;
                }
            }
        }
        if (night && ModConfig.enabled(StalkerEntity.Variant.UNDERBED)
                && level.f_46441_.m_188501_() < ModConfig.rate(UNDERBED_CHANCE)) {
            // Both a bed within range and a successful spawnAt are needed before the pass ends.
            BlockPos bed = UnderBedGoal.findBedNear(level, target.m_20183_(), UNDERBED_RANGE);
            if (bed != null && spawnUnderBed(level, bed, target)) {
                return;
            }
        }
        // A null means every enabled priority failed to find a spot, so nothing spawns on this
        // pass.
        Selection picked = selectPriority(level, target, night);
        if (picked == null) {
            return;
        }
        spawnSelection(level, picked, target);
    }

    // 按权重抽取档位；解析失败则移除该档后重抽
    private static Selection selectPriority(ServerLevel level, ServerPlayer target, boolean night) {
        // Copied into an ArrayList because List.of is immutable and entries are removed below.
        List<Priority> order = new ArrayList<>(List.of(Priority.values()));
        // By day the WINDOW2, WINDOW3, WINDOW4 and DOOR2 entries are dropped before drawing.
        if (!night) {
            order.remove(Priority.WINDOW2);
            order.remove(Priority.WINDOW3);
            order.remove(Priority.WINDOW4);
            order.remove(Priority.DOOR2);
        }
        // Disabled variants leave the pool before any weight is counted.
        order.removeIf(p -> !ModConfig.enabled(variantOf(p)));
        // A fresh cache per call, so tree scans are shared only between draws of this one
        // selection.
        TreeCache treeCache = new TreeCache();
        // Each failed priority is removed, so the loop ends after at most as many resolves as the
        // 14 priorities.
        while (!order.isEmpty()) {
            Priority p = weightedPick(level, order);
            Selection s = resolve(level, target, p, treeCache);
            if (s != null) {
                return s;
            }
            order.remove(p);
        }
        return null;
    }

    private static StalkerEntity.Variant variantOf(Priority p) {
        return switch (p) {
            case STANDING -> StalkerEntity.Variant.STANDING;
            case DOOR -> StalkerEntity.Variant.DOOR;
            case DOOR2 -> StalkerEntity.Variant.DOOR2;
            case DOOR3 -> StalkerEntity.Variant.DOOR3;
            case TREE1 -> StalkerEntity.Variant.TREE;
            case TREE2 -> StalkerEntity.Variant.TREE2;
            case TREE3 -> StalkerEntity.Variant.TREE3;
            case WINDOW -> StalkerEntity.Variant.WINDOW;
            case WINDOW2 -> StalkerEntity.Variant.WINDOW2;
            case WINDOW3 -> StalkerEntity.Variant.WINDOW3;
            case WINDOW4 -> StalkerEntity.Variant.WINDOW4;
            case WINDOW5 -> StalkerEntity.Variant.WINDOW5;
            case WATCHER -> StalkerEntity.Variant.WATCHER;
            case STAIR -> StalkerEntity.Variant.STAIR;
        };
    }

    /**
     * Cumulative walk: with [STANDING 16, DOOR 13] the total is 29; a roll of 0.6 gives r = 17.4,
     * minus 16 leaves 1.4, minus 13 gives -11.6, so DOOR is returned.
     */
    private static Priority weightedPick(ServerLevel level, List<Priority> order) {
        float total = 0;
        for (Priority p : order) {
            total += p.weight;
        }
        float r = level.f_46441_.m_188501_() * total;
        for (Priority p : order) {
            r -= p.weight;
            if (r < 0) {
                return p;
            }
        }
        // Reached only when float rounding leaves r at or above zero after the last subtraction;
        // the last entry is used then.
        return order.get(order.size() - 1);
    }

    // 按档扫描；找到落点则返回，否则返回 null（外层将移除该档）
    private static Selection resolve(ServerLevel level, ServerPlayer target, Priority p, TreeCache treeCache) {
        switch (p) {
            case STANDING -> {
                Vec3 spot = StandingGoal.findSpot(level, target, false);
                return spot == null
                        ? null
                        : Selection.standing(spot, StalkerEntity.rollStandingSkin(level.f_46441_));
            }
            case DOOR, DOOR3 -> {
                // DOOR and DOOR3 share this search and spot; they differ only in the variant put
                // into the Selection.
                BlockPos door = PeekFromDoorGoal.findDoor(level, target, 45.0, 8.0);
                if (door == null) {
                    return null;
                }
                Vec3 spot = PeekFromDoorGoal.doorSpot(level, door, target);
                return spot == null ? null
                        : Selection.hidden(p == Priority.DOOR3
                                ? StalkerEntity.Variant.DOOR3 : StalkerEntity.Variant.DOOR, spot);
            }
            case DOOR2 -> {
                PeekFromDoor2Goal.Spot spot = PeekFromDoor2Goal.findSpot(level, target);
                return spot == null ? null : Selection.door2(spot);
            }
            case TREE1, TREE2, TREE3 -> {
                StalkerEntity.Variant variant = switch (p) {
                    case TREE2 -> StalkerEntity.Variant.TREE2;
                    case TREE3 -> StalkerEntity.Variant.TREE3;
                    default -> StalkerEntity.Variant.TREE;
                };
                // The first draw of a slot performs the scan and marks it resolved even when
                // nothing is found.
                int slot = treeSlot(variant);
                if (!treeCache.resolved[slot]) {
                    treeCache.resolved[slot] = true;
                    TreeSpot tree = findSpot(level, target, treeRule(variant));
                    treeCache.spot[slot] = tree == null ? null : tree.spot();
                    treeCache.column[slot] = tree == null ? null : tree.column();
                }
                if (treeCache.spot[slot] == null) {
                    return null;
                }
                return Selection.hiddenOnColumn(variant, treeCache.spot[slot], treeCache.column[slot]);
            }
            case WINDOW, WINDOW5 -> {
                StalkerEntity.Variant windowVariant = p == Priority.WINDOW5
                        ? StalkerEntity.Variant.WINDOW5 : StalkerEntity.Variant.WINDOW;
                // WINDOW and WINDOW5 share the window search, but windowSpot receives the variant,
                // so the spot it returns may differ per variant.
                BlockPos window = PeekFromWindowGoal.findWindow(level, target, target.m_20299_(1.0f), target.m_20252_(1.0f), 64.0, true, 3.0);
                if (window == null) {
                    return null;
                }
                Vec3 spot = PeekFromWindowGoal.windowSpot(level, window, target, windowVariant);
                return spot == null ? null : Selection.windowHidden(windowVariant, spot, window);
            }
            case WINDOW2, WINDOW3, WINDOW4 -> {
                // WINDOW2, WINDOW3 and WINDOW4 share the window and spot; the variant is chosen
                // only after both were found.
                BlockPos window = PeekFromWindow2Goal.findWindow2(level, target, target.m_20299_(1.0f), target.m_20252_(1.0f), 64.0, true, 3.0);
                if (window == null) {
                    return null;
                }
                Vec3 spot = PeekFromWindow2Goal.windowSpot2(level, window, target);
                if (spot == null) {
                    return null;
                }
                StalkerEntity.Variant windowVariant = switch (p) {
                    case WINDOW3 -> StalkerEntity.Variant.WINDOW3;
                    case WINDOW4 -> StalkerEntity.Variant.WINDOW4;
                    default -> StalkerEntity.Variant.WINDOW2;
                };
                return Selection.windowHidden(windowVariant, spot, window);
            }
            case WATCHER -> {
                // findNaturalSlope returns null unless the target counts as underground, so by day
                // on the surface this priority usually drops out.
                Vec3 spot = findNaturalSlope(level, target);
                return spot == null ? null : Selection.hidden(StalkerEntity.Variant.WATCHER, spot);
            }
            case STAIR -> {
                Vec3 spot = findNaturalStair(level, target);
                return spot == null ? null : Selection.hidden(StalkerEntity.Variant.STAIR, spot);
            }
        }
        // Reached only if a Priority constant has no case above; an arrow switch statement does
        // not force exhaustiveness.
        return null;
    }

    private static void spawnSelection(ServerLevel level, Selection selection, ServerPlayer target) {
        // Returns without spawning when the entity type gives null.
        StalkerEntity stalker = GeneratedMod.STALKER.get().m_20615_(level);
        if (stalker == null) {
            return;
        }
        stalker.setVariant(selection.variant());
        stalker.setOwner(target);
        stalker.setNaturalSpawn(true);
        // Only position fields that the chosen factory filled in are applied; the rest keep the
        // entity's defaults.
        if (selection.door2Door() != null) {
            stalker.setDoor2Door(selection.door2Door());
        }
        if (selection.standingSkin() >= 0) {
            stalker.setStandingSkin(selection.standingSkin());
        }
        if (selection.window() != null) {
            stalker.setPlantedWindow(selection.window());
        }
        if (selection.column() != null) {
            stalker.setPlantedColumn(selection.column(), 1f);
        }
        Vec3 spot = selection.spot();
        // Yaw is drawn in 0 to 360 degrees, with pitch 0.
        stalker.m_7678_(spot.f_82479_, spot.f_82480_, spot.f_82481_, level.f_46441_.m_188501_() * 360f, 0f);
        stalker.m_21530_();
        stalker.setModelVisible(selection.visible());
        // Peek follows visibility: 1 for the visible STANDING path, 0 for the hidden variants.
        stalker.setPeek(selection.visible() ? 1f : 0f);
        level.m_7967_(stalker);
    }

    // 从床底刷出
    private static boolean spawnUnderBed(ServerLevel level, BlockPos bed, ServerPlayer target) {
        // All bed-relative placement and the success result come from UnderBedGoal.spawnAt.
        return UnderBedGoal.spawnAt(level, bed, target);
    }

    // 在墙后刷出，模型隐藏
    private static void spawnBehind(ServerLevel level, BehindWallGoal.Spot spot, ServerPlayer target) {
        StalkerEntity stalker = GeneratedMod.STALKER.get().m_20615_(level);
        if (stalker == null) {
            return;
        }
        stalker.setVariant(StalkerEntity.Variant.BEHIND);
        stalker.setOwner(target);
        // The wall from the Spot is stored on the entity, and the entity is placed at the head
        // position headSpot derives from that Spot.
        stalker.setBehindWall(spot.wall());
        Vec3 head = BehindWallGoal.headSpot(spot);
        stalker.m_7678_(head.f_82479_, head.f_82480_, head.f_82481_, level.f_46441_.m_188501_() * 360f, 0f);
        stalker.m_21530_();
        stalker.setModelVisible(false);
        // Peek is set to 1 here even though the model is hidden, unlike spawnSelection where
        // hidden means peek 0.
        stalker.setPeek(1f);
        level.m_7967_(stalker);
    }

    private static boolean spawnDoor2(ServerLevel level, ServerPlayer target) {
        // Finds the same door and window pair as the DOOR2 priority path, then spawns directly at
        // the window spot without a Selection.
        PeekFromDoor2Goal.Spot spot = PeekFromDoor2Goal.findSpot(level, target);
        if (spot == null) {
            return false;
        }
        StalkerEntity stalker = GeneratedMod.STALKER.get().m_20615_(level);
        if (stalker == null) {
            return false;
        }
        stalker.setVariant(StalkerEntity.Variant.DOOR2);
        stalker.setOwner(target);
        Vec3 window = spot.windowSpot();
        stalker.m_7678_(window.f_82479_, window.f_82480_, window.f_82481_, level.f_46441_.m_188501_() * 360f, 0f);
        stalker.m_21530_();
        stalker.setDoor2Door(spot.door());
        stalker.setModelVisible(false);
        stalker.setPeek(0f);
        level.m_7967_(stalker);
        return true;
    }

    /**
     * Same spot search and skin roll as the STANDING priority, but it spawns directly and returns
     * the result of m_7967_.
     */
    private static boolean spawnStanding(ServerLevel level, ServerPlayer target) {
        Vec3 spot = StandingGoal.findSpot(level, target, false);
        if (spot == null) {
            return false;
        }
        StalkerEntity stalker = GeneratedMod.STALKER.get().m_20615_(level);
        if (stalker == null) {
            return false;
        }
        stalker.setVariant(StalkerEntity.Variant.STANDING);
        stalker.setOwner(target);
        stalker.setStandingSkin(StalkerEntity.rollStandingSkin(level.f_46441_));
        stalker.m_7678_(spot.f_82479_, spot.f_82480_, spot.f_82481_, level.f_46441_.m_188501_() * 360f, 0f);
        stalker.m_21530_();
        stalker.setModelVisible(true);
        stalker.setPeek(1f);
        return level.m_7967_(stalker);
    }

    private static boolean spawnJumpscare(ServerLevel level, ServerPlayer target) {
        Vec3 spot = BehindJumpscareGoal.findSpot(level, target);
        if (spot == null) {
            return false;
        }
        StalkerEntity stalker = GeneratedMod.STALKER.get().m_20615_(level);
        if (stalker == null) {
            return false;
        }
        stalker.setVariant(StalkerEntity.Variant.JUMPSCARE);
        stalker.setOwner(target);
        stalker.setJumpscareSkin(level.f_46441_.m_188503_(1));
        // Yaw is the target's m_146908_ value plus 180 degrees, rather than a random angle.
        stalker.m_7678_(spot.f_82479_, spot.f_82480_, spot.f_82481_, target.m_146908_() + 180f, 0f);
        stalker.m_21530_();
        stalker.setModelVisible(true);
        stalker.setPeek(1f);
        return level.m_7967_(stalker);
    }

    private static Vec3 findChaserSpot(ServerLevel level, ServerPlayer target) {
        // 落点须水平距玩家超过 60 格，至多尝试 CHASER_SPOT_TRIES 次
        for (int i = 0; i < CHASER_SPOT_TRIES; i++) {
            // A null from findSpot ends the search at once; only spots that come back too close
            // use another try.
            Vec3 spot = StandingGoal.findSpot(level, target, false, CHASER_MIN_DIST, CHASER_MAX_DIST);
            if (spot == null) {
                return null;
            }
            double dx = spot.f_82479_ - target.m_20185_();
            double dz = spot.f_82481_ - target.m_20189_();
            // Squared horizontal distance avoids a square root; a spot 40 and 45 blocks away gives
            // 1600 + 2025 = 3625 > 3600 (≈ 60.2), so it is accepted.
            if (dx * dx + dz * dz > CHASER_MIN_DIST * CHASER_MIN_DIST) {
                return spot;
            }
        }
        return null;
    }

    // 追击刷出；quad 为第二种自然追击
    private static boolean spawnChaser(ServerLevel level, Vec3 spot, ServerPlayer target, boolean quad) {
        StalkerEntity chaser = GeneratedMod.STALKER.get().m_20615_(level);
        if (chaser == null) {
            return false;
        }
        chaser.setVariant(StalkerEntity.Variant.CHASER);
        chaser.setOwner(target);
        // The quad form is still the CHASER variant, with two extra flags set on the entity.
        if (quad) {
            chaser.setQuadChaser(true);
            chaser.setUnderBedJumpscareFace(true);
        }
        chaser.m_7678_(spot.f_82479_, spot.f_82480_, spot.f_82481_, level.f_46441_.m_188501_() * 360f, 0f);
        chaser.m_21530_();
        chaser.setModelVisible(true);
        chaser.setPeek(1f);
        return level.m_7967_(chaser);
    }

    private static Vec3 findTormentorSpot(ServerLevel level, ServerPlayer target) {
        // Same retry scheme as findChaserSpot, with the tormentor distance band.
        for (int i = 0; i < CHASER_SPOT_TRIES; i++) {
            Vec3 spot = StandingGoal.findSpot(level, target, false, TORMENTOR_MIN_DIST, TORMENTOR_MAX_DIST);
            if (spot == null) {
                return null;
            }
            double dx = spot.f_82479_ - target.m_20185_();
            double dz = spot.f_82481_ - target.m_20189_();
            if (dx * dx + dz * dz > TORMENTOR_MIN_DIST * TORMENTOR_MIN_DIST) {
                return spot;
            }
        }
        return null;
    }

    private static boolean spawnTormentor(ServerLevel level, Vec3 spot, ServerPlayer target) {
        StalkerEntity tormentor = GeneratedMod.STALKER.get().m_20615_(level);
        if (tormentor == null) {
            return false;
        }
        // Unlike spawnSelection, this path does not call setNaturalSpawn.
        tormentor.setVariant(StalkerEntity.Variant.TORMENTOR);
        tormentor.setOwner(target);
        tormentor.m_7678_(spot.f_82479_, spot.f_82480_, spot.f_82481_, level.f_46441_.m_188501_() * 360f, 0f);
        tormentor.m_21530_();
        tormentor.setModelVisible(true);
        tormentor.setPeek(1f);
        return level.m_7967_(tormentor);
    }

    /** 刷出 DESPAIR，朝向与玩家朝向相反。 */
    private static boolean spawnDespair(ServerLevel level, Vec3 spot, ServerPlayer target) {
        // Built from the DESPAIR_CULLER type rather than STALKER, so no variant is set.
        DespairCullerEntity despair = GeneratedMod.DESPAIR_CULLER.get().m_20615_(level);
        if (despair == null) {
            return false;
        }
        despair.setOwner(target);
        despair.m_7678_(spot.f_82479_, spot.f_82480_, spot.f_82481_, target.m_146908_() + 180f, 0f);
        despair.m_21530_();
        despair.setModelVisible(true);
        despair.setPeek(1f);
        return level.m_7967_(despair);
    }

    /**
     * 在玩家附近召唤 DESPAIR；同世界至多 1 只。
     */
    public static boolean summonDespair(ServerLevel level, ServerPlayer target) {
        // The config check comes first, so a disabled DESPAIR returns false even for null
        // arguments.
        if (!ModConfig.enabled(StalkerEntity.Variant.DESPAIR)) {
            return false;
        }
        if (level == null || target == null) {
            return false;
        }
        // Any existing DESPAIR found by countVariant blocks a second one.
        int depr = countVariant(level, StalkerEntity.Variant.DESPAIR);
        if (depr > 0) {
            return false; // 至多 1 只绝望
        }
        // The true argument differs from the other findSpot calls here; the 20 to 34 band is the
        // only distance rule applied.
        Vec3 spot = StandingGoal.findSpot(level, target, true, DESPAIR_MIN_DIST, DESPAIR_MAX_DIST);
        if (spot != null) {
            return spawnDespair(level, spot, target);
        }
        return false;
    }

    // 世界内跟踪者计数，不含 TORMENTOR 与 DESPAIR
    private static int countStalkers(ServerLevel level) {
        // Counts every StalkerEntity whose variant is neither TORMENTOR nor DESPAIR, planted ones
        // included.
        return StalkerEntity.findStalkers(level, s -> !isStandaloneMonster(s.getVariant())).size();
    }

    private static boolean isStandaloneMonster(StalkerEntity.Variant v) {
        return v == StalkerEntity.Variant.TORMENTOR || v == StalkerEntity.Variant.DESPAIR;
    }

    private static int countVariant(ServerLevel level, StalkerEntity.Variant v) {
        // Uses the same StalkerEntity.findStalkers lookup as countStalkers, filtered to one
        // variant.
        return StalkerEntity.findStalkers(level, s -> s.getVariant() == v).size();
    }

    // 与上次采样相隔至少 20 刻且水平位移超过 MOVING_MIN_DIST 即视为在移动
    private static boolean sampleMoving(ServerLevel level, ServerPlayer player) {
        // put stores the new sample and returns the old one in one call, so each pass compares
        // against the previous pass for that player, even when that comparison fails.
        double[] prev = LAST_SEEN.put(player.m_20148_(),
                new double[]{player.m_20185_(), player.m_20189_(), level.m_46467_()});
        // A player's first sample has nothing to compare with and is treated as not moving.
        if (prev == null) {
            return false;
        }
        // Samples closer than 20 ticks apart are too short to judge.
        if (level.m_46467_() - (long) prev[2] < 20) {
            return false;
        }
        // Only horizontal movement counts; falling or climbing in place does not.
        return Math.hypot(player.m_20185_() - prev[0], player.m_20189_() - prev[1]) > MOVING_MIN_DIST;
    }

    // 预埋：以玩家或世界出生点为中心，依次尝试窗、门、树、坡
    private static boolean plantEarly(ServerLevel level, ServerPlayer near) {
        // Without a player the world spawn position is the center of every search.
        BlockPos center = near != null ? near.m_20183_() : level.m_220360_();
        if (!level.m_46805_(center)) {
            return false;
        }
        // The entity is created before any search; if no spot is found it is simply not added.
        StalkerEntity stalker = GeneratedMod.STALKER.get().m_20615_(level);
        if (stalker == null) {
            return false;
        }
        // Block-center coordinates of the center; with no player nearPos falls back to this point.
        Vec3 base = Vec3.m_82512_(center);
        Vec3 nearPos = near != null ? near.m_20182_() : base;
        // Without a player the minimum planting distance drops from 24 to 3.
        double earlyMin = near != null ? EARLY_MIN_DIST : 3.0;
        StalkerEntity.Variant variant = null;
        Vec3 spot = null;
        BlockPos plantedColumn = null;
        BlockPos plantedWindow = null;
        // Window planting needs a real player, since the search is aimed from that player's eye
        // and look vector.
        if (near != null && anyWindowEnabled() && level.f_46441_.m_188501_() < EARLY_WINDOW_CHANCE) {
            // 从眼睛高度沿随机水平方向偏移 24 格作为找窗的参考点
            Vec3 eye = near.m_20299_(1.0f);
            Vec3 sight = near.m_20252_(1.0f);
            double edgeAngle = level.f_46441_.m_188500_() * Math.PI * 2.0;
            // A random horizontal point 24 blocks from the eye, e.g. angle 0 gives eye + (24, 0,
            // 0).
            Vec3 edge = eye.m_82520_(Math.cos(edgeAngle) * EARLY_MIN_DIST, 0.0, Math.sin(edgeAngle) * EARLY_MIN_DIST);
            BlockPos win = null;
            // 夜间先找 WINDOW2/3/4 用的窗
            if (level.m_46462_()) {
                win = PeekFromWindow2Goal.findWindow2(level, near, edge, sight, 64.0, true);
            }
            if (win != null) {
                Vec3 spotW = PeekFromWindow2Goal.windowSpot2(level, win, near);
                // The spot must also lie at least EARLY_MIN_DIST from nearPos, or the window is
                // passed over.
                if (spotW != null && spotW.m_82554_(nearPos) >= EARLY_MIN_DIST) {
                    // A null here (all three disabled) leaves variant null, so the plain window
                    // search runs next.
                    variant = pickWindowVariant(level);
                    if (variant != null) {
                        plantedWindow = win;
                        spot = spotW;
                    }
                }
            }
            if (variant == null) {
                BlockPos winPlain = PeekFromWindowGoal.findWindow(level, near, edge, sight, 64.0, true);
                if (winPlain != null) {
                    // Picking the variant first matters because windowSpot needs it to place the
                    // spot.
                    StalkerEntity.Variant plainPick = pickPlainWindowVariant(level);
                    if (plainPick != null) {
                        Vec3 spotP = PeekFromWindowGoal.windowSpot(level, winPlain, near, plainPick);
                        if (spotP != null && spotP.m_82554_(nearPos) >= EARLY_MIN_DIST) {
                            variant = plainPick;
                            plantedWindow = winPlain;
                            spot = spotP;
                        }
                    }
                }
            }
        }
        // Only the DOOR variant is planted here; DOOR3 and DOOR2 are not.
        if (variant == null && near != null
                && ModConfig.enabled(StalkerEntity.Variant.DOOR)
                && level.f_46441_.m_188501_() < EARLY_DOOR_CHANCE) {
            BlockPos door = PeekFromDoorGoal.findDoor(level, near, 45.0, EARLY_DOOR_MIN_DIST);
            if (door != null) {
                Vec3 spotDoor = PeekFromDoorGoal.doorSpot(level, door, near);
                if (spotDoor != null && spotDoor.m_82554_(nearPos) >= EARLY_DOOR_MIN_DIST) {
                    variant = StalkerEntity.Variant.DOOR;
                    spot = spotDoor;
                }
            }
        }
        // Unlike the window and door gates, this chance goes through ModConfig.rate.
        if (variant == null && anyTreeEnabled() && level.f_46441_.m_188501_() < ModConfig.rate(TREE_CHANCE)) {
            // 记录已试过的树列，重试时不再选中
            Set<Long> failed = new HashSet<>();
            // The variant is drawn once before the loop, so every attempt uses the same column
            // rule and peek offset.
            StalkerEntity.Variant treeVariant = pickTreeVariant(level);
            for (int attempt = 0; attempt <= MAX_OPEN_AREA_RETRY; attempt++) {
                BlockPos picked = PeekFromTreeGoal.findColumnFar(level, center, earlyMin, TREE_MAX_DIST, false,
                        treeRule(treeVariant),
                        column -> !failed.contains(column.m_121878_()) && hasFreeHiddenSpot(level, column, nearPos));
                if (picked == null) {
                    break;
                }
                // The column is marked before the checks below, so a column that fails them is not
                // offered again.
                failed.add(picked.m_121878_());
                Vec3 spotTree = PeekFromTreeGoal.hiddenSpot(level, picked, nearPos);
                // The hidden spot must be in an open area or cave before the peeked spot is
                // computed.
                if (spotTree != null && BlockFilters.isOpenAreaOrCave(level, BlockPos.m_274446_(spotTree))) {
                    double treePeek = switch (treeVariant) {
                        case TREE2 -> 2.507638071818524;
                        case TREE3 -> 1.4396385542168675;
                        default -> 1.26;
                    };
                    // The peeked spot is what the entity is placed at; the hidden spot only vets
                    // the column.
                    Vec3 treeSpot = PeekFromTreeGoal.peekedSpot(level, picked, nearPos, 1.0, treePeek);
                    // Needs three free blocks upward from the peeked spot.
                    if (treeSpot != null && isRoomForTree(level, treeSpot)) {
                        variant = treeVariant;
                        spot = treeSpot;
                        plantedColumn = picked;
                        break;
                    }
                }
            }
        }
        // The slope search runs from the center, not from a player's view, and is kept only if far
        // enough from nearPos and m_45527_ is false for it.
        if (variant == null && ModConfig.enabled(StalkerEntity.Variant.WATCHER)) {
            Vec3 spotWatcher = findSlopeSpot(level, stalker, base, center);
            if (spotWatcher != null && spotWatcher.m_82554_(nearPos) >= earlyMin
                    && !level.m_45527_(BlockPos.m_274446_(spotWatcher))) {
                variant = StalkerEntity.Variant.WATCHER;
                spot = spotWatcher;
            }
        }
        if (variant == null) {
            // With a player present nothing else is tried, so the plant fails.
            if (near != null) {
                return false;
            }
            BlockPos ground = findGroundSpot(level, center);
            if (ground == null) {
                return false;
            }
            // 无玩家参考时回退到地面随机点，变体取树类
            variant = pickTreeVariant(level);
            if (variant == null) {
                return false; // 无启用的树变体
            }
            // Centered on the block in x and z, at the floor y of the ground position.
            spot = new Vec3(ground.m_123341_() + 0.5, ground.m_123342_(), ground.m_123343_() + 0.5);
        }
        // 门窗类以外的变体只能刷在开阔处或洞穴
        if (!indoorAllowed(variant) && !BlockFilters.isOpenAreaOrCave(level, BlockPos.m_274446_(spot))) {
            return false;
        }
        stalker.setVariant(variant);
        if (plantedWindow != null) {
            stalker.setPlantedWindow(plantedWindow);
        }
        // When planting without players the owner is null.
        stalker.setOwner(near);
        if (plantedColumn != null) {
            stalker.setPlantedColumn(plantedColumn, 1f);
        }
        stalker.m_21530_();
        stalker.m_7678_(spot.f_82479_, spot.f_82480_, spot.f_82481_, level.f_46441_.m_188501_() * 360f, 0f);
        // The return value of m_7967_ is not checked; a plant that reached this point reports
        // true.
        stalker.markPlanted();
        level.m_7967_(stalker);
        return true;
    }

    // 在原点 32 格内找坡地落点
    private static Vec3 findSlopeSpot(ServerLevel level, StalkerEntity stalker, Vec3 origin, BlockPos center) {
        // A point 1.62 above origin and a fixed +X direction are passed to the slope search, since
        // a planting center may have no player to supply an eye and a look vector.
        return PeekFromSlopeGoal.findSlopeNear(level, stalker, origin, origin.m_82520_(0, 1.62, 0),
                new Vec3(1, 0, 0), center, 32.0, 4.0, 36.0, false, true);
    }

    private static boolean indoorAllowed(StalkerEntity.Variant v) {
        // DOOR2, tree, WATCHER, STAIR and the other variants are absent, so they fall under the
        // open-area rule in plantEarly.
        return v == StalkerEntity.Variant.DOOR || v == StalkerEntity.Variant.DOOR3
                || v == StalkerEntity.Variant.WINDOW || v == StalkerEntity.Variant.WINDOW2
                || v == StalkerEntity.Variant.WINDOW3 || v == StalkerEntity.Variant.WINDOW4
                || v == StalkerEntity.Variant.WINDOW5;
    }

    // 落点向上 3 格须无碰撞
    private static boolean isRoomForTree(ServerLevel level, Vec3 spot) {
        return isRoomForTree(level, spot, 3);
    }

    /**
     * Checks heightBlocks consecutive positions starting at the block that contains spot; any one
     * that is not free fails the whole check.
     */
    private static boolean isRoomForTree(ServerLevel level, Vec3 spot, int heightBlocks) {
        BlockPos base = BlockPos.m_274446_(spot);
        for (int dy = 0; dy < heightBlocks; dy++) {
            if (!isFree(level, base.m_6630_(dy))) {
                return false;
            }
        }
        return true;
    }

    private static BlockPos findGroundSpot(ServerLevel level, BlockPos center) {
        // Tries up to 24 random horizontal offsets; for each, dy is scanned from 4 down to -6 and
        // the first position that qualifies is returned.
        for (int i = 0; i < 24; i++) {
            int dx = level.f_46441_.m_188503_(17) - 8;
            int dz = level.f_46441_.m_188503_(17) - 8;
            for (int dy = 4; dy >= -6; dy--) {
                BlockPos ground = center.m_7918_(dx, dy, dz);
                // A position qualifies when it and the two above pass isFree and the block below
                // fails that same test.
                if (!level.m_46805_(ground) || !isFree(level, ground) || !isFree(level, ground.m_7494_())
                        || !isFree(level, ground.m_6630_(2))
                        // 脚下须有碰撞箱
                        || level.m_8055_(ground.m_7495_()).m_60812_(level, ground.m_7495_()).m_83281_()) {
                    continue;
                }
                return ground;
            }
        }
        return null;
    }

    // 玩家在地下时找附近的坡地落点
    private static Vec3 findNaturalSlope(ServerLevel level, ServerPlayer target) {
        // Counts as underground when m_45527_ is false at the player's block or the player's y is
        // below 58; otherwise no slope is sought.
        boolean underground = !level.m_45527_(target.m_20183_()) || target.m_20186_() < 58.0;
        if (!underground) {
            return null;
        }
        Vec3 spot = PeekFromSlopeGoal.findSlopeFar(level, target, target.m_20183_(), 28, 18, 28, false, true);
        if (spot == null) {
            // The second search lowers the third numeric argument from 18 to 8 when the first
            // finds nothing.
            spot = PeekFromSlopeGoal.findSlopeFar(level, target, target.m_20183_(), 28, 8, 28, false, true);
        }
        if (spot != null && BlockFilters.isOpenAreaOrCave(level, BlockPos.m_274446_(spot))) {
            // 能看到天空的坡点只保留 20%
            if (level.m_45527_(BlockPos.m_274446_(spot)) && level.f_46441_.m_188501_() >= SURFACE_WATCHER_CHANCE) {
                return null;
            }
            return spot;
        }
        return null;
    }

    private static Vec3 findNaturalStair(ServerLevel level, ServerPlayer target) {
        // Direct delegate; a null means no stair spot was found, and resolve then drops the STAIR
        // priority.
        return PeekFromStairsGoal.findStairNear(level, target, target.m_20183_(), 32, 8, 40, false);
    }

    private static TreeSpot findSpot(ServerLevel level, ServerPlayer target, PeekFromTreeGoal.ColumnRule rule) {
        BlockPos center = target.m_20183_();
        // Unlike plantEarly, the hidden-spot checks here look from the target's m_20182_ position.
        Vec3 eye = target.m_20182_();
        Set<Long> failed = new HashSet<>();
        for (int attempt = 0; attempt <= MAX_OPEN_AREA_RETRY; attempt++) {
            BlockPos column = null;
            // 夜间先找被照亮的树列，找不到再不限光照
            if (level.m_46462_()) {
                column = PeekFromTreeGoal.findColumnFar(level, center, TREE_MIN_DIST, TREE_MAX_DIST, false,
                        rule, c -> !failed.contains(c.m_121878_()) && hasFreeHiddenSpot(level, c, eye)
                                && isLit(level, c));
            }
            if (column == null) {
                column = PeekFromTreeGoal.findColumnFar(level, center, TREE_MIN_DIST, TREE_MAX_DIST, false,
                        rule, c -> !failed.contains(c.m_121878_()) && hasFreeHiddenSpot(level, c, eye));
            }
            if (column == null) {
                return null;
            }
            // The found column is excluded from the next attempt whether or not its spot passes.
            failed.add(column.m_121878_());
            Vec3 spot = PeekFromTreeGoal.hiddenSpot(level, column, eye);
            // The hidden spot must be free and in an open area or cave; otherwise one more attempt
            // is made.
            if (spot != null && isFree(level, BlockPos.m_274446_(spot))
                    && BlockFilters.isOpenAreaOrCave(level, BlockPos.m_274446_(spot))) {
                return new TreeSpot(spot, column);
            }
        }
        return null;
    }

    /**
     * Keeps the spot and the column together so resolve can cache both per tree slot.
     */
    private record TreeSpot(Vec3 spot, BlockPos column) {
    }

    /**
     * Used as a column filter so findColumnFar rejects columns whose hidden spot is blocked or
     * missing.
     */
    private static boolean hasFreeHiddenSpot(ServerLevel level, BlockPos column, Vec3 eye) {
        Vec3 spot = PeekFromTreeGoal.hiddenSpot(level, column, eye);
        return spot != null && isFree(level, BlockPos.m_274446_(spot));
    }

    /** 列身(0..2)或相邻水平格亮度高于 LIGHT_THRESHOLD 即视为被照亮 */
    private static boolean isLit(ServerLevel level, BlockPos column) {
        // Reads up to 11 light values: the column at y offsets 0 to 2, then each of the four
        // horizontal neighbours at offsets 0 and 1.
        for (int y = 0; y <= 2; y++) {
            if (level.m_46803_(column.m_6630_(y)) > LIGHT_THRESHOLD) {
                return true;
            }
        }
        for (Direction side : Direction.Plane.HORIZONTAL) {
            BlockPos npos = column.m_121945_(side);
            if (level.m_46803_(npos) > LIGHT_THRESHOLD || level.m_46803_(npos.m_7494_()) > LIGHT_THRESHOLD) {
                return true;
            }
        }
        return false;
    }

    /** 按权重在已启用的树变体中抽取。 */
    private static StalkerEntity.Variant pickTreeVariant(ServerLevel level) {
        // Cumulative draw over enabled entries; with TREE disabled the total is 1.33, and a roll
        // of 0.5 gives r = 0.665, which goes below zero at TREE2.
        StalkerEntity.Variant[] opts = {StalkerEntity.Variant.TREE, StalkerEntity.Variant.TREE2,
                StalkerEntity.Variant.TREE3};
        float[] w = {TREE_WEIGHT_TREE, TREE_WEIGHT_TREE2, TREE_WEIGHT_TREE3};
        float tot = 0f;
        for (int i = 0; i < opts.length; i++) {
            if (ModConfig.enabled(opts[i])) tot += w[i];
        }
        if (tot <= 0f) return null;
        float r = level.f_46441_.m_188501_() * tot;
        for (int i = 0; i < opts.length; i++) {
            if (!ModConfig.enabled(opts[i])) continue;
            r -= w[i];
            if (r < 0) return opts[i];
        }
        // Fallback for rounding: returns the last enabled option, scanning backwards.
        for (int i = opts.length - 1; i >= 0; i--) {
            if (ModConfig.enabled(opts[i])) return opts[i];
        }
        return null;
    }

    private static PeekFromTreeGoal.ColumnRule treeRule(StalkerEntity.Variant v) {
        return switch (v) {
            // TREE2 uses LOOSE_NO_LEAVES while the default branch gives TREE and TREE3
            // CLEAN_NO_LEAVES, which is what treeSlot's sharing relies on.
            case TREE2 -> PeekFromTreeGoal.ColumnRule.LOOSE_NO_LEAVES;
            default -> PeekFromTreeGoal.ColumnRule.CLEAN_NO_LEAVES;
        };
    }

    // 在已启用的 WINDOW2/3/4 中等概率抽取
    private static StalkerEntity.Variant pickWindowVariant(ServerLevel level) {
        java.util.List<StalkerEntity.Variant> colonize = new java.util.ArrayList<>(3);
        colonize.add(StalkerEntity.Variant.WINDOW2);
        colonize.add(StalkerEntity.Variant.WINDOW3);
        colonize.add(StalkerEntity.Variant.WINDOW4);
        // Disabled variants are removed, and the remaining ones are drawn with equal chance.
        colonize.removeIf(v -> !ModConfig.enabled(v));
        if (colonize.isEmpty()) {
            return null;
        }
        return colonize.get(level.f_46441_.m_188503_(colonize.size()));
    }

    /** 在 WINDOW 与 WINDOW5 中选择；两者都启用时按 EARLY_WINDOW5_SHARE 偏向 WINDOW5。 */
    private static StalkerEntity.Variant pickPlainWindowVariant(ServerLevel level) {
        boolean w1 = ModConfig.enabled(StalkerEntity.Variant.WINDOW);
        boolean w5 = ModConfig.enabled(StalkerEntity.Variant.WINDOW5);
        if (!w1 && !w5) {
            return null;
        }
        if (w1 && !w5) {
            return StalkerEntity.Variant.WINDOW;
        }
        if (w5 && !w1) {
            return StalkerEntity.Variant.WINDOW5;
        }
        // With both enabled, a roll below 0.65 gives WINDOW5, e.g. 0.4 picks WINDOW5 and 0.7 picks
        // WINDOW.
        return level.f_46441_.m_188501_() < EARLY_WINDOW5_SHARE
                ? StalkerEntity.Variant.WINDOW5 : StalkerEntity.Variant.WINDOW;
    }

    /**
     * Gates the tree step in plantEarly; pickTreeVariant returns null exactly when this is false.
     */
    private static boolean anyTreeEnabled() {
        return ModConfig.enabled(StalkerEntity.Variant.TREE)
                || ModConfig.enabled(StalkerEntity.Variant.TREE2)
                || ModConfig.enabled(StalkerEntity.Variant.TREE3);
    }

    /**
     * Gates the whole window step in plantEarly; each window search still checks its own variants.
     */
    private static boolean anyWindowEnabled() {
        return ModConfig.enabled(StalkerEntity.Variant.WINDOW)
                || ModConfig.enabled(StalkerEntity.Variant.WINDOW2)
                || ModConfig.enabled(StalkerEntity.Variant.WINDOW3)
                || ModConfig.enabled(StalkerEntity.Variant.WINDOW4)
                || ModConfig.enabled(StalkerEntity.Variant.WINDOW5);
    }

    /**
     * Tests the state at pos via m_60812_ and m_83281_; findGroundSpot uses the negated form of
     * this test for the block underfoot.
     */
    private static boolean isFree(ServerLevel level, BlockPos pos) {
        return level.m_8055_(pos).m_60812_(level, pos).m_83281_();
    }

}
