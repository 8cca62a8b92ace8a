package cn.ixvemex.generated.twixxelsstalkerltwix.entity.ai;

import cn.ixvemex.generated.twixxelsstalkerltwix.GeneratedMod;
import cn.ixvemex.generated.twixxelsstalkerltwix.entity.StalkerEntity;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.EnumSet;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Hides behind a real tree or a narrow pillar column, then peeks out at the nearest player
 * and vanishes after being watched long enough.
 */
public class PeekFromTreeGoal extends Goal {

    private static final int SCAN_INTERVAL = 20;
    private static final int APPROACH_TIMEOUT = 260;
    /** Approach ticks after which the mob snaps to its anchor and hides. */
    private static final int BLINK_AFTER = 70;
    /** Range in which players are looked for as observers. */
    private static final double PLAYER_RANGE = 72.0;

    private static final double SEARCH_RADIUS = 12.0;
    private static final int SEARCH_DOWN = 8;
    private static final int SEARCH_UP = 8;
    private static final int PILLAR_SEARCH_UP = 32;
    private static final int PILLAR_MIN_HEIGHT = 3;
    private static final int PILLAR_SCAN_LIMIT = 96;
    private static final int PILLAR_OPEN_SIDES = 2;
    private static final int STANDALONE_RADIUS = 2;
    private static final int STANDALONE_MAX_SPAN = 2;
    private static final int CLEARANCE_RADIUS = 3;
    private static final int CLEARANCE_HEIGHT = 3;
    private static final double TREE_BONUS = 2.5;

    /** Columns closer than this to the player are ignored. */
    private static final double MIN_TREE_DIST_TO_PLAYER = 3.0;
    /** Columns farther than this from the player are ignored. */
    private static final double MAX_TREE_DIST_TO_PLAYER = 32.0;
    private static final double MAX_TREE_DIST_TO_MOB = 12.0;

    private static final double ANCHOR_STANDOFF = 1.25;

    private enum Phase { SEEKING, APPROACHING, HIDING, PEEKING, RETREATING, VANISHING }

    /** How strictly the surroundings of a cover column are checked. */
    public enum ColumnRule {
        CLEAN_NO_LEAVES(true),
        LOOSE_NO_LEAVES(false);

        private final boolean strict;

        ColumnRule(boolean strict) {
            this.strict = strict;
        }
    }

    /** Horizontal standoffs to try when choosing a hidden foot position. */
    private static final double[] HIDDEN_STANDOFFS = { 1.25, 1.7, 2.15, 2.6 };
    private static final int STAND_ROOM_HEIGHT = 3;
    private static final double ARRIVE_DISTANCE = 1.8;

    /** Ticks over which the model slides out from behind the tree. */
    private static final int PEEK_IN_TICKS = 14;

    /** Canvas X of the tree boundary point (canvas px). */
    private static final double BOUNDARY_CANVAS_X = 122.0;
    /** Canvas row of the tree boundary point (canvas px, top = 0). */
    private static final double BOUNDARY_CANVAS_Y = 300.0;
    /** Fraction of the column edge azimuth kept as a margin when placing the boundary. */
    private static final double EDGE_MARGIN_FRACTION = 0.015;
    private static final double CANVAS_U0 = 39.0;
    private static final double CANVAS_U1 = 472.0;
    private static final double CANVAS_H = 1024.0;

    /** Smallest peek standout for the default model width. */
    private static final double PEEK_OFFSET_MIN = 0.15;
    /** Largest peek standout for the default model width (clamped further below). */
    private static final double PEEK_OFFSET_MAX = 1.62;
    private static final int OFFSET_BISECT = 14;

    /** Radius of the horizontal area searched for one column's footprint. */
    private static final int COLUMN_FOOTPRINT_RADIUS = 2;
    private static final int[][] NEIGHBOURS_2D = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};

    /** Watched ticks needed before the mob retreats. */
    private static final int WATCH_MIN = 600;
    private static final int WATCH_SPAN = 301;
    private static final int TREE3_WATCH_MIN = 500;
    private static final int TREE3_WATCH_SPAN = 201;
    private static final int WATCH_RESET = 30;
    /** Ticks of fully blocked sight after discovery before the mob vanishes. */
    private static final int TREE12_BLOCKED_LIMIT = 112;
    private static final int TREE3_BLOCKED_LIMIT = 64;
    /** Observer visibility is expensive, so sight lines are checked at this cadence. */
    private static final int SIGHT_CHECK_INTERVAL = 3;
    /** Retreat duration: panic-slide, in ticks. */
    private static final int SLIDE_MIN = 3;
    private static final int SLIDE_SPAN = 3;
    /** Ticks in the vanishing phase before the mob is discarded. */
    private static final int VANISH_DELAY = 2;
    /** Ticks an undiscovered mob may spend with a player nearby before it vanishes. */
    private static final int UNDISCOVERED_LIFETIME = 24 * 60;
    private static final int TREE3_UNDISCOVERED_LIFETIME = 20 * 60;

    private static final double SEEN_COS = 0.9;
    private static final double SEEN_MIN_DIST = 1.5;
    private static final double SEEN_MAX_DIST = 32.0;
    private static final double BUSTED_DIST = 3.0;
    private static final double CLOSE_LEAVE_DIST = 3.0;

    private final StalkerEntity mob;

    private Phase phase = Phase.SEEKING;
    private int phaseTicks;

    /** Throttled tree-scan countdown. */
    private int scanCooldown;
    /** Countdown between anchor refreshes while hiding. */
    private int anchorRefresh;
    /** Ticks the model waits behind the tree before peeking out. */
    private int hideTicks;
    /** Ticks the retreat slide lasts. */
    private int slideTicks;
    /** Whether the current watcher has seen the Stalker since hiding or peeking started. */
    private boolean discovered;
    /** Watched ticks after discovery; reset after a long enough unwatched stretch. */
    private int watchTicks;
    private int watchTarget;
    /** Counts unwatched ticks after discovery, then resets the watched ticks. */
    private int unwatchedTicks;
    /** Ticks of fully blocked sight after discovery. */
    private int blockedTicks;
    private int sightCooldown;
    /** Ticks spent undiscovered with a player nearby. */
    private int lifetimeTicks;
    /** Set once an observer was found; the mob vanishes if no player is near afterwards. */
    private boolean engaged;

    private Player watcher;
    private BlockPos treeBase;
    /** The column that could not be used; skipped by the next scans. */
    private BlockPos failedTree;

    /** Hidden stand position behind the current cover column. */
    private Vec3 anchor;
    /** Chosen side for this peek: +1 or -1, along the perpendicular at <anchor>. */
    private double side = 1.0;
    /** Last computed peek standout. */
    private double peekOffset = 1.26;
    /** Footprint cells cached for footprintCacheKey. */
    private List<BlockPos> footprintCache;
    private BlockPos footprintCacheKey;

    public PeekFromTreeGoal(StalkerEntity mob) {
        this.mob = mob;
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    private Level level() { return mob.m_9236_(); }

    @Override
    public boolean m_8036_() {
        return !level().m_5776_() && mob.m_6084_() && isTreeVariant();
    }

    private boolean isTreeVariant() {
        StalkerEntity.Variant variant = mob.getVariant();
        return variant == StalkerEntity.Variant.TREE
                || variant == StalkerEntity.Variant.TREE2
                || variant == StalkerEntity.Variant.TREE3;
    }

    private boolean isSecond() { return mob.getVariant() == StalkerEntity.Variant.TREE2; }

    private ColumnRule columnRule() {
        return isSecond() ? ColumnRule.LOOSE_NO_LEAVES : ColumnRule.CLEAN_NO_LEAVES;
    }

    private boolean usesSecondGeometry() {
        return isSecond();
    }

    private boolean isThird() { return mob.getVariant() == StalkerEntity.Variant.TREE3; }

    private int undiscoveredLifetime() {
        return isThird() ? TREE3_UNDISCOVERED_LIFETIME : UNDISCOVERED_LIFETIME;
    }

    private int rollWatchTarget() {
        // Watch target: 600 to 900 ticks by default, 500 to 700 for the third variant, as the span
        // bound is exclusive.
        return isThird()
                ? TREE3_WATCH_MIN + mob.m_217043_().m_188503_(TREE3_WATCH_SPAN)
                : WATCH_MIN + mob.m_217043_().m_188503_(WATCH_SPAN);
    }

    /** Model width in blocks for the active variant. */
    private double modelWidth() {
        // The float literals are widened to double, so the returned values differ slightly from
        // the decimals written.
        if (isThird()) return 1.66699219f;
        return usesSecondGeometry() ? 2.90365458f : 1.458984375;
    }

    /** Left canvas bound of the board content for the active model path. */
    private double canvasU0() {
        if (isThird()) return 0.0;
        return usesSecondGeometry() ? 0.0 : CANVAS_U0;
    }

    /** Right canvas bound of the board content for the active model path. */
    private double canvasU1() {
        if (isThird()) return 569.0;
        return usesSecondGeometry() ? 874.0 : CANVAS_U1;
    }

    /** Canvas height of the board content for the active model path. */
    private double canvasH() {
        if (isThird()) return 1024.0;
        return usesSecondGeometry() ? 903.0 : CANVAS_H;
    }

    private double boundaryCanvasX() {
        if (isThird()) return 174.0;
        return usesSecondGeometry() ? 110.0 : BOUNDARY_CANVAS_X;
    }

    private double boundaryCanvasY() {
        if (isThird()) return 300.0;
        return usesSecondGeometry() ? 400.0 : BOUNDARY_CANVAS_Y;
    }

    private double defaultPeekOffset() {
        if (isThird()) return 1.4396385542168675;
        return usesSecondGeometry() ? 2.507638071818524 : 1.26;
    }

    private float leanDegrees() {
        if (isThird()) return 20.0F;
        return usesSecondGeometry() ? 12.0F : 28.0F;
    }

    /** Smallest peek standout, scaled to the model width. */
    private double peekOffsetMin() {
        // Scales by model width relative to the default width of 1.458984375; the widest model
        // gives about 0.15 * 1.99, or 0.30.
        return PEEK_OFFSET_MIN * (modelWidth() / 1.458984375);
    }

    /** Largest peek standout, scaled to the model width and capped by the default offset. */
    private double peekOffsetMax() {
        double scaled = PEEK_OFFSET_MAX * (modelWidth() / 1.458984375);
        // The cap keeps the standout within 20% of the variant's default offset, e.g. 1.26 * 1.2 =
        // 1.512 for the default model.
        return Math.min(scaled, defaultPeekOffset() * 1.2);
    }

    @Override
    public boolean m_8045_() { return mob.m_6084_(); }

    @Override
    public boolean m_183429_() { return true; }

    @Override
    public void m_8056_() {
        treeBase = null;
        failedTree = null;
        anchor = null;
        watcher = null;
        scanCooldown = 0;
        lifetimeTicks = 0;
        engaged = false;
        blockedTicks = 0;
        sightCooldown = 0;
        footprintCache = null;
        footprintCacheKey = null;
        peekOffset = defaultPeekOffset();
        // A planted mob starts directly in the peeking phase, fully out, at its current position.
        if (mob.isPlanted()) {
            // Planted mobs keep their column and side and start peeking right away.
            treeBase = mob.getPlantedColumn();
            side = mob.getPlantedSide();
            anchor = mob.m_20182_();
            mob.setModelVisible(true);
            mob.setPeek(1.0F);
            setPhase(Phase.PEEKING);
            return;
        }
        // Not planted: a preset column from the entity, if any, is still tried first in the
        // seeking phase.
        treeBase = mob.getPlantedColumn();
        setPhase(Phase.SEEKING);
    }

    @Override
    public void m_8041_() {
        mob.m_21573_().m_26573_();
        mob.setPeek(0.0F);
        mob.setLean(0.0F);
        mob.setModelVisible(false);
    }

    @Override
    public void m_8037_() {
        phaseTicks++;
        boolean playerNear = mob.anyPlayerNear(PLAYER_RANGE);
        // An engaged mob that is not planted vanishes once no player is within range; the
        // vanishing phase is excluded so it can finish.
        if (phase != Phase.VANISHING && !mob.isPlanted() && engaged && !playerNear) {
            startVanish();
            return;
        }
        // The undiscovered lifetime counts only ticks with a player near, and stops once the
        // watcher has seen the mob.
        if (phase != Phase.VANISHING && !discovered) {
            if (mob.ambushIdleTimedOut(playerNear)) {
                startVanish();
                return;
            }
            // Default lifetime is 24 * 60 = 1440 ticks, the third variant 20 * 60 = 1200 ticks.
            if (playerNear && ++lifetimeTicks >= undiscoveredLifetime()) {
                startVanish();
                return;
            }
        }

        switch (phase) {
            case SEEKING -> tickSeeking();
            case APPROACHING -> tickApproaching();
            case HIDING -> tickHiding();
            case PEEKING -> tickPeeking();
            case RETREATING -> tickRetreating();
            case VANISHING -> tickVanishing();
            default -> {
            }
        }
    }

    private void setPhase(Phase next) {
        this.phase = next;
        this.phaseTicks = 0;
        switch (next) {
            case HIDING -> {
                // Wait behind cover for a while before peeking.
                this.hideTicks = 25 + mob.m_217043_().m_188503_(45);
                resetDiscovery();
            }
            case PEEKING -> resetDiscovery();
            // The slide lasts 3 to 5 ticks.
            case RETREATING -> this.slideTicks = SLIDE_MIN + mob.m_217043_().m_188503_(SLIDE_SPAN);
            default -> {
            }
        }
    }

    private void resetDiscovery() {
        discovered = false;
        watchTicks = 0;
        unwatchedTicks = 0;
        blockedTicks = 0;
        watchTarget = rollWatchTarget();
    }

    /** Freeze behind the cover and hide the model. */
    private void hideNow() {
        mob.m_21573_().m_26573_();
        mob.m_20256_(Vec3.f_82478_);
        mob.setPeek(0.0F);
        mob.setLean(0.0F);
        mob.setModelVisible(false);
    }

    /* ------------------------------ SEEKING ------------------------------ */

    private void tickSeeking() {
        if (!mob.isPlanted()) mob.setModelVisible(false);
        Player player = mob.observer(PLAYER_RANGE);
        if (player == null || player.m_5833_()) return;

        watcher = player;
        engaged = true;
        mob.m_21563_().m_24960_(player, 20.0F, 20.0F);

        if (treeBase != null) {
            // A preset column is tried once and dropped if no anchor fits.
            if (tryBuildAnchor(player)) {
                startApproach();
            } else {
                failedTree = treeBase;
                treeBase = null;
            }
            return;
        }

        // Scans run at most every SCAN_INTERVAL ticks; the cooldown starts at 0, so the first scan
        // is immediate.
        if (--scanCooldown > 0) return;
        scanCooldown = SCAN_INTERVAL;

        BlockPos found = findTree(player);
        if (found == null) return;

        treeBase = found;
        if (!tryBuildAnchor(player)) {
            failedTree = found;
            treeBase = null;
            return;
        }
        startApproach();
    }

    private void startApproach() {
        setPhase(Phase.APPROACHING);
        mob.m_21573_().m_26573_();
        if (anchor != null) {
            // Path only to the standoff point, not into the trunk.
            mob.m_21573_().m_26519_(anchor.f_82479_, anchor.f_82480_, anchor.f_82481_, 1.15);
        }
    }

    /**
     * Scores the cover columns around the mob and returns the best base, preferring
     * columns close to the player and real trees.
     */
    private BlockPos findTree(Player player) {
        Level level = level();
        BlockPos origin = mob.m_20183_();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        BlockPos best = null;
        double bestScore = Double.MAX_VALUE;

        int radius = Mth.m_14165_(SEARCH_RADIUS);
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                // Keeps a round search area inside the square loop, e.g. dx = 9, dz = 9 gives
                // about 12.7 and is skipped.
                if (Math.sqrt(dx * dx + dz * dz) > SEARCH_RADIUS) continue;

                int x = origin.m_123341_() + dx;
                int z = origin.m_123343_() + dz;
                if (!hasColumnHint(level, x, z, origin.m_123342_(), cursor, false)) continue;

                Column column = columnAt(
                        level, x, z, origin.m_123342_(), cursor, false, columnRule());
                // The column that just failed is skipped, so the same column is not picked again
                // at once.
                if (column == null || column.base().equals(failedTree)) continue;

                double distMob = Math.sqrt(column.base().m_203198_(
                        origin.m_123341_() + 0.5, origin.m_123342_() + 0.5, origin.m_123343_() + 0.5));
                if (distMob > MAX_TREE_DIST_TO_MOB) continue;
                double distPlayer = Math.sqrt(column.base().m_203198_(
                        player.m_20185_(), player.m_20186_(), player.m_20189_()));
                if (distPlayer < MIN_TREE_DIST_TO_PLAYER) continue;
                if (distPlayer > MAX_TREE_DIST_TO_PLAYER) continue;

                // Lower is better: distance to the player counts fully, to the mob at 0.4 weight,
                // and a real tree subtracts 2.5.
                double score = distPlayer + distMob * 0.4
                        - (column.tree() ? TREE_BONUS : 0.0);
                if (score < bestScore) { bestScore = score; best = column.base(); }
            }
        }
        return best;
    }

    /** Bottom of the first log found near <hintY> at <x,z>, or null. */
    private static BlockPos lowestTrunkBase(
            Level level, int x, int z, int hintY, BlockPos.MutableBlockPos cursor) {
        for (int y = hintY - SEARCH_DOWN; y <= hintY + SEARCH_UP; y++) {
            cursor.m_122178_(x, y, z);
            if (!level.m_8055_(cursor).m_204336_(BlockTags.f_13106_)) continue;
            int baseY = y;
            // Walks down through connected logs so the base is the lowest log of that trunk.
            while (true) {
                cursor.m_122178_(x, baseY - 1, z);
                if (!level.m_8055_(cursor).m_204336_(BlockTags.f_13106_)) {
                    return new BlockPos(x, baseY, z);
                }
                baseY--;
            }
        }
        return null;
    }

    /** A cover column; <tree> is true for a natural tree trunk. */
    private record Column(BlockPos base, boolean tree) {}

    /** Nearest cover column base between <minDist> and <maxDist>. */
    public static BlockPos findColumnNear(
            Level level, BlockPos origin, double minDist, double maxDist) {
        return findColumnNear(level, origin, minDist, maxDist, false,
                ColumnRule.CLEAN_NO_LEAVES, column -> true);
    }

    /** Nearest column, optionally looking for two-block pillars. */
    public static BlockPos findColumnNear(
            Level level, BlockPos origin, double minDist, double maxDist, boolean twoBlock) {
        return findColumnNear(level, origin, minDist, maxDist, twoBlock,
                ColumnRule.CLEAN_NO_LEAVES, column -> true);
    }

    /** Nearest column accepted by <accept>. */
    public static BlockPos findColumnNear(
            Level level, BlockPos origin, double minDist, double maxDist,
            boolean twoBlock, Predicate<BlockPos> accept) {
        return findColumnNear(level, origin, minDist, maxDist, twoBlock,
                ColumnRule.CLEAN_NO_LEAVES, accept);
    }

    /** Nearest column under an explicit cover rule. */
    public static BlockPos findColumnNear(
            Level level, BlockPos origin, double minDist, double maxDist,
            boolean twoBlock, ColumnRule rule, Predicate<BlockPos> accept) {
        return findColumn(
                level, origin, minDist, maxDist, false, twoBlock, rule, accept);
    }

    /** Farthest column accepted by <accept>. */
    public static BlockPos findColumnFar(
            Level level, BlockPos origin, double minDist, double maxDist,
            Predicate<BlockPos> accept) {
        return findColumnFar(level, origin, minDist, maxDist, false,
                ColumnRule.CLEAN_NO_LEAVES, accept);
    }

    /** Farthest column, optionally looking for two-block pillars. */
    public static BlockPos findColumnFar(
            Level level, BlockPos origin, double minDist, double maxDist,
            boolean twoBlock, Predicate<BlockPos> accept) {
        return findColumnFar(level, origin, minDist, maxDist, twoBlock,
                ColumnRule.CLEAN_NO_LEAVES, accept);
    }

    public static BlockPos findColumnFar(
            Level level, BlockPos origin, double minDist, double maxDist,
            boolean twoBlock, ColumnRule rule, Predicate<BlockPos> accept) {
        return findColumn(level, origin, minDist, maxDist, true, twoBlock, rule, accept);
    }

    private static BlockPos findColumn(
            Level level, BlockPos origin, double minDist, double maxDist,
            boolean farthest, boolean twoBlock,
            ColumnRule rule, Predicate<BlockPos> accept) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        BlockPos[] best = new BlockPos[1];
        RadialScan.Visitor visitor = (x, z, distance) -> {
            // For two-block pillars a single hide block is a hint; otherwise a run of at least
            // three stacked hide blocks is required.
            if (!hasColumnHint(level, x, z, origin.m_123342_(), cursor, twoBlock)) return false;
            Column column = columnAt(
                    level, x, z, origin.m_123342_(), cursor, twoBlock, rule);
            if (column == null || !accept.test(column.base())) return false;
            best[0] = column.base();
            return true;
        };
        if (farthest) RadialScan.farthest(level, origin, minDist, maxDist, visitor);
        else RadialScan.nearest(level, origin, minDist, maxDist, visitor);
        return best[0];
    }

    private static boolean hasColumnHint(
            Level level, int x, int z, int hintY,
            BlockPos.MutableBlockPos cursor, boolean twoBlock) {
        if (twoBlock) {
            for (int y = hintY - 8; y <= hintY + 32; y++) {
                cursor.m_122178_(x, y, z);
                if (isHideBlock(level, cursor, level.m_8055_(cursor))) return true;
            }
            return false;
        }
        int run = 0;
        for (int y = hintY - 8; y <= hintY + 32; y++) {
            cursor.m_122178_(x, y, z);
            BlockState candidate = level.m_8055_(cursor);
            if (isHideBlock(level, cursor, candidate)) {
                if (++run >= 3) return true;
            } else {
                run = 0;
            }
        }
        return false;
    }

    private static Column columnAt(
            Level level, int x, int z, int hintY,
            BlockPos.MutableBlockPos cursor, boolean twoBlock, ColumnRule rule) {
        Column column = null;
        if (!twoBlock) {
            BlockPos trunk = lowestTrunkBase(level, x, z, hintY, cursor);
            // Real trees take precedence; two-block searches skip trees and look only for pillars.
            if (trunk != null && isRealTree(level, trunk)) column = new Column(trunk, true);
        }
        if (column == null) {
            // The strict rule demands an open top and a standalone pillar; the loose rule allows a
            // covered top and skips the standalone check.
            BlockPos pillar = pillarBaseAt(level, x, z, hintY, cursor,
                    twoBlock ? 2 : 0,
                    !rule.strict,
                    rule.strict);
            column = pillar == null ? null : new Column(pillar, false);
        }
        if (column == null || !hasOpenClearance(level, column.base(), cursor, rule)) return null;
        return column;
    }

    /**
     * True when no leaves, and under a strict rule no other obstacles, sit around the column
     * base, ignoring the cells of the column's own footprint.
     */
    private static boolean hasOpenClearance(
            Level level, BlockPos base, BlockPos.MutableBlockPos cursor, ColumnRule rule) {
        int n = COLUMN_FOOTPRINT_RADIUS * 2 + 1;
        boolean[][] solid = new boolean[n][n];
        for (int dx = -COLUMN_FOOTPRINT_RADIUS; dx <= COLUMN_FOOTPRINT_RADIUS; dx++) {
            for (int dz = -COLUMN_FOOTPRINT_RADIUS; dz <= COLUMN_FOOTPRINT_RADIUS; dz++) {
                cursor.m_122178_(base.m_123341_() + dx, base.m_123342_(), base.m_123343_() + dz);
                solid[dx + COLUMN_FOOTPRINT_RADIUS][dz + COLUMN_FOOTPRINT_RADIUS] =
                        isHideBlock(level, cursor, level.m_8055_(cursor));
            }
        }

        boolean[][] own = new boolean[n][n];
        Deque<int[]> queue = new ArrayDeque<>();
        // Flood fill from the base over adjacent hide blocks marks the column's own footprint,
        // which the clearance check below skips.
        own[COLUMN_FOOTPRINT_RADIUS][COLUMN_FOOTPRINT_RADIUS] = true;
        queue.add(new int[] { COLUMN_FOOTPRINT_RADIUS, COLUMN_FOOTPRINT_RADIUS });
        while (!queue.isEmpty()) {
            int[] at = queue.poll();
            for (int[] step : NEIGHBOURS_2D) {
                int nx = at[0] + step[0], nz = at[1] + step[1];
                if (nx < 0 || nz < 0 || nx >= n || nz >= n
                        || own[nx][nz] || !solid[nx][nz]) continue;
                own[nx][nz] = true;
                queue.add(new int[] { nx, nz });
            }
        }

        for (int dx = -CLEARANCE_RADIUS; dx <= CLEARANCE_RADIUS; dx++) {
            for (int dz = -CLEARANCE_RADIUS; dz <= CLEARANCE_RADIUS; dz++) {
                boolean self = Math.abs(dx) <= COLUMN_FOOTPRINT_RADIUS
                        && Math.abs(dz) <= COLUMN_FOOTPRINT_RADIUS
                        && own[dx + COLUMN_FOOTPRINT_RADIUS][dz + COLUMN_FOOTPRINT_RADIUS];
                if (self) continue;
                for (int dy = 0; dy < CLEARANCE_HEIGHT; dy++) {
                    cursor.m_122178_(base.m_123341_() + dx, base.m_123342_() + dy, base.m_123343_() + dz);
                    BlockState state = level.m_8055_(cursor);
                    // Leaves anywhere in the 7x7x3 box around the base reject the column under
                    // either rule.
                    if (state.m_204336_(BlockTags.f_13035_)) return false;
                    if (BlockFilters.isSightAttachment(state)) continue;
                    if (rule.strict && BlockFilters.isObstacle(level, cursor)) return false;
                }
            }
        }
        return true;
    }

    /**
     * Base of a vertical run of hide blocks that are open on at least two sides and stand on
     * solid support, or null.
     */
    private static BlockPos pillarBaseAt(
            Level level, int x, int z, int hintY, BlockPos.MutableBlockPos cursor,
            int exactHeight, boolean allowCoveredTop, boolean requireStandalone) {
        // Scans from the top down so the highest qualifying run is found first.
        for (int y = hintY + PILLAR_SEARCH_UP; y >= hintY - SEARCH_DOWN; y--) {
            cursor.m_122178_(x, y, z);
            if (!isHideBlock(level, cursor, level.m_8055_(cursor))) continue;

            if (!allowCoveredTop) {
                cursor.m_122178_(x, y + 1, z);
                VoxelShape above = level.m_8055_(cursor).m_60812_(level, cursor);
                // Under a covered-top ban, a pillar whose top block has anything with collision
                // above it is rejected.
                if (!above.m_83281_()) continue;
            }

            int height;
            // The run stops at the first non-hide block or one with fewer than two open sides; it
            // is capped at PILLAR_SCAN_LIMIT blocks.
            for (height = 0; height < PILLAR_SCAN_LIMIT; height++) {
                int cy = y - height;
                cursor.m_122178_(x, cy, z);
                if (!isHideBlock(level, cursor, level.m_8055_(cursor))) break;
                if (!isNarrow(level, x, cy, z, cursor)) break;
            }

            // With an exact height, only runs of exactly that height qualify; otherwise at least
            // three blocks.
            if (exactHeight > 0 ? height != exactHeight : height < PILLAR_MIN_HEIGHT) continue;
            BlockPos base = new BlockPos(x, y - height + 1, z);
            BlockPos below = base.m_7495_();
            VoxelShape support = level.m_8055_(below).m_60812_(level, below);
            // The base must rest on a block with a collision shape.
            if (support.m_83281_()
                    || (requireStandalone && !isStandalonePillar(level, base, cursor))) continue;
            return base;
        }
        return null;
    }

    /**
     * True when the hide blocks connected to the base form a cluster at most two blocks wide
     * with no hide blocks directly beside its bounds.
     */
    private static boolean isStandalonePillar(
            Level level, BlockPos base, BlockPos.MutableBlockPos cursor) {
        int n = STANDALONE_RADIUS * 2 + 1;
        boolean[][] solid = new boolean[n][n];
        for (int dx = -STANDALONE_RADIUS; dx <= STANDALONE_RADIUS; dx++) {
            for (int dz = -STANDALONE_RADIUS; dz <= STANDALONE_RADIUS; dz++) {
                cursor.m_122178_(base.m_123341_() + dx, base.m_123342_(), base.m_123343_() + dz);
                solid[dx + STANDALONE_RADIUS][dz + STANDALONE_RADIUS] =
                        isHideBlock(level, cursor, level.m_8055_(cursor));
            }
        }

        boolean[][] seen = new boolean[n][n];
        Deque<int[]> queue = new ArrayDeque<>();
        queue.add(new int[] { STANDALONE_RADIUS, STANDALONE_RADIUS });
        seen[STANDALONE_RADIUS][STANDALONE_RADIUS] = true;
        int minX = STANDALONE_RADIUS, maxX = STANDALONE_RADIUS;
        int minZ = STANDALONE_RADIUS, maxZ = STANDALONE_RADIUS;
        while (!queue.isEmpty()) {
            int[] at = queue.poll();
            minX = Math.min(minX, at[0]); maxX = Math.max(maxX, at[0]);
            minZ = Math.min(minZ, at[1]); maxZ = Math.max(maxZ, at[1]);
            for (int[] step : NEIGHBOURS_2D) {
                int nx = at[0] + step[0], nz = at[1] + step[1];
                if (nx < 0 || nz < 0 || nx >= n || nz >= n
                        || seen[nx][nz] || !solid[nx][nz]) continue;
                seen[nx][nz] = true;
                queue.add(new int[] { nx, nz });
            }
        }

        // The 5x5 grid and the two-block span limit keep minZ - 1 and maxZ + 1 within the array,
        // so the side checks cannot go out of bounds.
        if ((maxX - minX + 1) > STANDALONE_MAX_SPAN
                || (maxZ - minZ + 1) > STANDALONE_MAX_SPAN) return false;
        for (int x = minX; x <= maxX; x++) {
            if (solid[x][minZ - 1] || solid[x][maxZ + 1]) return false;
        }
        for (int z = minZ; z <= maxZ; z++) {
            if (solid[minX - 1][z] || solid[maxX + 1][z]) return false;
        }
        return true;
    }

    private static boolean isNarrow(
            Level level, int x, int y, int z, BlockPos.MutableBlockPos cursor) {
        int open = 0;
        open += isEmpty(level, cursor.m_122178_(x + 1, y, z)) ? 1 : 0;
        open += isEmpty(level, cursor.m_122178_(x - 1, y, z)) ? 1 : 0;
        open += isEmpty(level, cursor.m_122178_(x, y, z + 1)) ? 1 : 0;
        open += isEmpty(level, cursor.m_122178_(x, y, z - 1)) ? 1 : 0;
        // A block counts as narrow when at least two of its four horizontal neighbours have no
        // collision shape.
        return open >= 2;
    }

    /** Blocks that can hide the mob: occluding, solid-rendered and not leaves. */
    private static boolean isHideBlock(Level level, BlockPos pos, BlockState state) {
        if (!state.m_204336_(BlockTags.f_13035_) && state.m_60815_()) {
            return state.m_60838_(level, pos);
        }
        return false;
    }

    private static boolean isEmpty(Level level, BlockPos pos) {
        return level.m_8055_(pos).m_60812_(level, pos).m_83281_();
    }

    /** Where a hidden mob should stand behind a column, facing away from <playerPos>. */
    public static Vec3 hiddenSpot(Level level, BlockPos columnBase, Vec3 playerPos) {
        Vec3 center = columnCenter(level, columnBase);
        Vec3 back = horizontal(center.m_82546_(playerPos));
        // When the player stands right above the column centre, the mob defaults to the +X side.
        if (back == null) back = new Vec3(1, 0, 0);
        Vec3 fallback = null;
        for (double standoff : HIDDEN_STANDOFFS) {
            double x = center.f_82479_ + back.f_82479_ * standoff;
            double z = center.f_82481_ + back.f_82481_ * standoff;
            int y = findGroundY(level, Mth.m_14107_(x), Mth.m_14107_(z), columnBase.m_123342_());
            Vec3 candidate = new Vec3(x, y, z);
            // The first standoff is kept as a fallback when no standoff has three free blocks of
            // height.
            if (fallback == null) fallback = candidate;
            if (hasStandRoom(level, candidate)) return candidate;
        }
        return fallback == null ? Vec3.m_82539_(columnBase) : fallback;
    }

    private static boolean hasStandRoom(Level level, Vec3 candidate) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        int x = Mth.m_14107_(candidate.f_82479_);
        int z = Mth.m_14107_(candidate.f_82481_);
        int y = Mth.m_14107_(candidate.f_82480_);
        for (int dy = 0; dy < STAND_ROOM_HEIGHT; dy++) {
            cursor.m_122178_(x, y + dy, z);
            if (!level.m_8055_(cursor).m_60812_(level, cursor).m_83281_()) {
                return false;
            }
        }
        return true;
    }

    /** Centre of the cells connected to a column's base, rather than the base block's centre. */
    public static Vec3 columnCenter(Level level, BlockPos columnBase) {
        List<BlockPos> cells = footprintCells(level, columnBase);
        if (cells.isEmpty()) return Vec3.m_82512_(columnBase);
        double x = 0.0, y = 0.0, z = 0.0;
        for (BlockPos cell : cells) {
            x += cell.m_123341_() + 0.5;
            y += cell.m_123342_() + 0.5;
            z += cell.m_123343_() + 0.5;
        }
        int n = cells.size();
        return new Vec3(x / n, y / n, z / n);
    }

    /** Projected peek target on one side of the drawn column (no availability search). */
    public static Vec3 peekedSpot(
            Level level, BlockPos columnBase, Vec3 referencePos, double side) {
        return peekedSpot(level, columnBase, referencePos, side, 1.26);
    }

    /** Projected peek target with an explicit standout offset. */
    public static Vec3 peekedSpot(
            Level level, BlockPos columnBase, Vec3 referencePos, double side, double offset) {
        Vec3 anchor = hiddenSpot(level, columnBase, referencePos);
        Vec3 center = columnCenter(level, columnBase);
        Vec3 back = horizontal(center.m_82546_(referencePos));
        if (anchor == null || back == null) return null;
        // Rotating the back direction by 90 degrees gives the sideways axis; side selects which
        // way along it.
        Vec3 lateral = new Vec3(-back.f_82481_, 0, back.f_82479_);
        return anchor.m_82549_(lateral.m_82490_(side * offset));
    }

    /** Real natural tree: a log trunk on solid ground with leaves above. */
    public static boolean isRealTree(Level level, BlockPos base) {
        BlockState trunk = level.m_8055_(base.m_6630_(2));
        if (!trunk.m_204336_(BlockTags.f_13106_)) return false;
        BlockPos below = base.m_7495_();
        // A base with no collision shape below it is not a real tree.
        if (level.m_8055_(below).m_60812_(level, below).m_83281_()) return false;
        // Any leaves above the base count as a canopy.
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // Looks for leaves in a 5x5 area from two to seven blocks above the base.
        for (int dy = 2; dy <= 7; dy++) {
            for (int dx = -2; dx <= 2; dx++) {
                for (int dz = -2; dz <= 2; dz++) {
                    cursor.m_122178_(base.m_123341_() + dx, base.m_123342_() + dy, base.m_123343_() + dz);
                    BlockState state = level.m_8055_(cursor);
                    if (state.m_204336_(BlockTags.f_13035_)) return true;
                }
            }
        }
        return false;
    }

    /** Picks a free hidden anchor behind the column and a side with room to peek. */
    private boolean tryBuildAnchor(Player player) {
        if (treeBase == null) return false;
        Level level = level();
        Vec3 treeCenter = columnCenter();
        Vec3 back = horizontal(treeCenter.m_82546_(player.m_20182_()));
        if (back == null) return false;
        Vec3 lateral = new Vec3(-back.f_82481_, 0, back.f_82479_);
        Vec3 fallback = null;
        for (double standoff : HIDDEN_STANDOFFS) {
            Vec3 flat = new Vec3(treeCenter.f_82479_ + back.f_82479_ * standoff, treeBase.m_123342_(),
                    treeCenter.f_82481_ + back.f_82481_ * standoff);
            int groundY = findGroundY(level, Mth.m_14107_(flat.f_82479_), Mth.m_14107_(flat.f_82481_),
                    treeBase.m_123342_());
            Vec3 candidate = new Vec3(flat.f_82479_, groundY, flat.f_82481_);
            if (fallback == null) fallback = candidate;
            if (!isFree(level, candidate)) continue;
            // A standoff is used only if the peek spot at the default offset is free on at least
            // one side; if both are free, the side is picked at random.
            boolean plusFree = isFree(
                    level, candidate.m_82549_(lateral.m_82490_(defaultPeekOffset())));
            boolean minusFree = isFree(
                    level, candidate.m_82549_(lateral.m_82490_(-defaultPeekOffset())));
            if (!plusFree && !minusFree) continue;
            if (plusFree && !minusFree) side = 1.0;
            else if (minusFree && !plusFree) side = -1.0;
            else side = mob.m_217043_().m_188499_() ? 1.0 : -1.0;
            anchor = candidate;
            return true;
        }
        // With a planted column, fall back to the first standoff even if it is occupied.
        if (fallback != null && mob.getPlantedColumn() != null) {
            anchor = fallback;
            return true;
        }
        return false;
    }

    private void refreshAnchorKeepingSide(Player player) {
        if (treeBase == null) return;
        Level level = level();
        Vec3 treeCenter = columnCenter();
        Vec3 back = horizontal(treeCenter.m_82546_(player.m_20182_()));
        if (back == null) return;
        Vec3 nearest = null;
        for (double standoff : HIDDEN_STANDOFFS) {
            Vec3 flat = new Vec3(treeCenter.f_82479_ + back.f_82479_ * standoff, treeBase.m_123342_(),
                    treeCenter.f_82481_ + back.f_82481_ * standoff);
            int groundY = findGroundY(level, Mth.m_14107_(flat.f_82479_), Mth.m_14107_(flat.f_82481_),
                    treeBase.m_123342_());
            Vec3 candidate = new Vec3(flat.f_82479_, groundY, flat.f_82481_);
            if (nearest == null) nearest = candidate;
            if (!isFree(level, candidate)) continue;
            anchor = candidate;
            return;
        }
        // No free standoff: hold the nearest one.
        if (nearest != null) anchor = nearest;
    }

    /** Stand height on the first solid non-leaf, non-log block below <x,z> near <hintY>. */
    private static int findGroundY(Level level, int x, int z, int hintY) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int y = hintY + 1; y >= hintY - 6; y--) {
            cursor.m_122178_(x, y - 1, z);
            BlockState state = level.m_8055_(cursor);
            // Leaves and logs are passed through, so the mob stands on the ground below a canopy
            // or beside a trunk.
            if (state.m_204336_(BlockTags.f_13035_) || state.m_204336_(BlockTags.f_13106_)) continue;
            if (!state.m_60812_(level, cursor).m_83281_()) return y;
        }
        // With no ground found from hintY + 1 down to hintY - 6, the hint height is used as is.
        return hintY;
    }

    /** A spot is usable only when the mob AABB has no colliding block there. */
    private boolean isFree(Level level, Vec3 pos) {
        // Moves the mob's current box to the candidate position and tests that box for block
        // collisions.
        AABB box = mob.m_20191_().m_82383_(pos.m_82546_(mob.m_20182_()));
        return level.m_45756_(mob, box);
    }

    private static Vec3 horizontal(Vec3 vector) {
        Vec3 flat = new Vec3(vector.f_82479_, 0, vector.f_82481_);
        // Vectors with a squared horizontal length below 1e-6 have no usable direction and yield
        // null; callers must handle that.
        return flat.m_82556_() < 1.0e-6 ? null : flat.m_82541_();
    }

    /* ---------------------------- APPROACHING ---------------------------- */

    private void tickApproaching() {
        mob.setModelVisible(false);
        if (anchor == null) { setPhase(Phase.SEEKING); return; }

        // Within ARRIVE_DISTANCE of the anchor: start hiding.
        if (mob.m_20182_().m_82557_(anchor) <= 3.24) { enterHiding(); return; }
        // A watcher this close: hide at once.
        if (watcher != null && tooClose(watcher, MIN_TREE_DIST_TO_PLAYER)) {
            enterHiding();
            return;
        }
        // Approach took too long: snap to the anchor and hide.
        if (phaseTicks > BLINK_AFTER) { enterHiding(); return; }
        // Gives up on the column after the timeout, or once the path finished after 40 ticks
        // without reaching the anchor; the column is then skipped by the next scans.
        if (phaseTicks > APPROACH_TIMEOUT
                || (phaseTicks > 40 && mob.m_21573_().m_26571_())) {
            mob.m_21573_().m_26573_();
            failedTree = treeBase;
            treeBase = null;
            anchor = null;
            setPhase(Phase.SEEKING);
        }
    }

    private void enterHiding() {
        snapTo(anchor);
        failedTree = null;
        hideNow();
        setPhase(Phase.HIDING);
    }

    /* ------------------------------ HIDING ------------------------------- */

    private void tickHiding() {
        hideNow();
        if (!watcherStillValid()) { startVanish(); return; }
        // Player closed in to contact range: leave the scene.
        if (tooClose(watcher, CLOSE_LEAVE_DIST)) { startVanish(); return; }

        // Follow the player so the tree stays between the mob and them.
        if (--anchorRefresh <= 0) {
            // The anchor is rebuilt every 20 ticks, which may also re-pick the side.
            anchorRefresh = 20;
            if (tryBuildAnchor(watcher)) snapTo(anchor);
        }

        if (phaseTicks >= hideTicks) {
            setPhase(Phase.PEEKING);
        }
    }

    /* ------------------------------ PEEKING ------------------------------ */

    private void tickPeeking() {
        mob.setModelVisible(true);
        // Lean toward the peek side.
        mob.setLean(leanDegrees() * (float) side);
        // Slide the model out over PEEK_IN_TICKS ticks.
        float peek = mob.getPeek();
        if (peek < 1f) mob.setPeek(Math.min(1f, peek + 1f / PEEK_IN_TICKS));
        // Place the model at its current peek offset.
        updatePeekPosition();

        if (!watcherStillValid()) {
            // Planted mobs stay in place without a watcher.
            if (mob.isPlanted()) return;
            startVanish();
            return;
        }
        mob.m_21563_().m_24960_(watcher, 40.0F, 40.0F);

        // Sight lines are checked only every third tick, so blocked ticks grow by
        // SIGHT_CHECK_INTERVAL per check to stay in tick units.
        if (--sightCooldown <= 0) {
            sightCooldown = SIGHT_CHECK_INTERVAL;
            // Vanish when the column is gone and the whole model is in plain sight.
            if (isFullyExposed(watcher)) { startVanish(); return; }
            // Once seen, vanish after sight stays blocked long enough.
            if (discovered) {
                int blockedLimit = isThird() ? TREE3_BLOCKED_LIMIT : TREE12_BLOCKED_LIMIT;
                if (isSightBlocked(watcher)) {
                    blockedTicks += SIGHT_CHECK_INTERVAL;
                    // The default limit of 112 ticks is about 38 checks of 3 ticks; the third
                    // variant's 64 is about 22 checks.
                    if (blockedTicks >= blockedLimit) { startVanish(); return; }
                } else {
                    blockedTicks = 0;
                }
            }
        }

        // Count ticks the watcher actively looks at the peeking model.
        boolean watchedNow = mob.getPeek() > 0.3F && isWatched(watcher);
        if (watchedNow) {
            discovered = true;
            watchTicks++;
            unwatchedTicks = 0;
        } else if (discovered) {
            // More than WATCH_RESET unwatched ticks in a row clear the watched count, so the watch
            // target has to be met in one stretch.
            if (++unwatchedTicks > WATCH_RESET) watchTicks = 0;
        }

        // Retreat once the watcher comes close to the column.
        if (treeBase != null
                && watcher.m_20182_().m_82557_(columnCenter()) <= MIN_TREE_DIST_TO_PLAYER * MIN_TREE_DIST_TO_PLAYER) {
            startRetreat();
            return;
        }
        if (discovered && watchTicks >= watchTarget) startRetreat();
    }

    /* ----------------------------- RETREATING ---------------------------- */

    private void tickRetreating() {
        mob.setModelVisible(true);
        // Called only to re-pick a watcher; the result is ignored and the null check below
        // decides.
        watcherStillValid();
        if (watcher == null) {
            mob.setPeek(0);
            snapTo(anchor);
        } else {
            // Peek falls by 1/slideTicks per tick; the max guard avoids a division by zero if
            // slideTicks were 0.
            float peek = Math.max(0f, mob.getPeek() - 1f / Math.max(1, slideTicks));
            mob.setPeek(peek);
            updatePeekPosition();   // slide back behind the trunk, fully covered
        }
        if (mob.getPeek() <= 0f) {
            // Fully behind the tree; one cue marks the moment it disappears.
            level().m_6263_(null, mob.m_20185_(), mob.m_20186_(), mob.m_20189_(),
                    GeneratedMod.TREE_STALKER_LEAVE.get(), SoundSource.HOSTILE, 1.0F, 1.0F);
            setPhase(Phase.VANISHING);
        }
    }

    /* ----------------------------- VANISHING ----------------------------- */

    private void tickVanishing() {
        mob.setModelVisible(false);
        mob.setPeek(0);
        mob.setLean(0);
        // The mob is discarded once VANISH_DELAY ticks have passed in this phase.
        if (phaseTicks >= VANISH_DELAY) mob.m_146870_();
    }

    private void startRetreat() {
        setPhase(Phase.RETREATING);
    }

    private void startVanish() {
        mob.m_21573_().m_26573_();
        mob.setModelVisible(false);
        mob.setLean(0);
        setPhase(Phase.VANISHING);
    }

    /* ------------------------------ utils -------------------------------- */

    private boolean watcherStillValid() {
        // A missing, dead or spectating watcher is replaced by the current observer; otherwise the
        // existing watcher only has to stay within range.
        if (watcher == null || !watcher.m_6084_() || watcher.m_5833_()) {
            watcher = mob.observer(PLAYER_RANGE);
            return watcher != null && watcher.m_6084_();
        }
        return mob.m_20280_(watcher) <= PLAYER_RANGE * PLAYER_RANGE;
    }

    private boolean tooClose(Player player, double distance) {
        return mob.m_20280_(player) <= distance * distance;
    }

    private void snapTo(Vec3 target) {
        if (target == null) return;
        mob.m_21573_().m_26573_();
        mob.m_20256_(Vec3.f_82478_);
        mob.m_6034_(target.f_82479_, target.f_82480_, target.f_82481_);
    }

    /**
     * Places the mob at the anchor, shifted only sideways by the current peek amount on the
     * chosen side.
     */
    private void updatePeekPosition() {
        if (treeBase == null || watcher == null) return;
        refreshAnchorKeepingSide(watcher);
        if (anchor == null) return;
        Vec3 back = horizontal(columnCenter().m_82546_(watcher.m_20182_()));
        if (back == null) return;
        Vec3 lateral = new Vec3(-back.f_82481_, 0, back.f_82479_);
        Vec3 pos = anchor.m_82549_(lateral.m_82490_(side * peekOffsetFor(watcher, lateral) * mob.getPeek()));
        mob.m_20256_(Vec3.f_82478_);
        mob.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
    }

    /**
     * Peek standout for the current watcher eye: the offset whose board boundary point sits
     * just inside the column edge, found by bisection between the min and max offsets.
     */
    private double peekOffsetFor(Player player, Vec3 lateral) {
        if (treeBase == null) return defaultPeekOffset();
        Vec3 eye = player.m_20299_(1f);
        Double edge = peekEdgeAzimuth(eye);
        if (edge == null || anchor == null) {
            peekOffset = defaultPeekOffset();
            return peekOffset;
        }
        // The boundary must stay inside the column's outermost corner azimuth; the margin keeps it
        // 1.5% short, e.g. an edge of 20 degrees gives a target of 19.7 degrees.
        double target = edge * (1.0 - EDGE_MARGIN_FRACTION);
        double lo = peekOffsetMin();
        double hi = peekOffsetMax();
        // If even the smallest offset already reaches the target, the bisection is skipped and the
        // minimum is used; likewise the maximum when even it stays short.
        if (boundaryAngle(lo, eye, lateral) >= target) return peekOffset = lo;
        if (boundaryAngle(hi, eye, lateral) <= target) return peekOffset = hi;
        // Fourteen halvings shrink the search interval to about 1/16384 of its width, well below a
        // block fraction for offsets of a block or two.
        for (int i = 0; i < OFFSET_BISECT; i++) {
            double mid = (lo + hi) * 0.5;
            // This assumes the boundary angle grows with the offset; lo always stays on the short
            // side of the target and hi on the far side.
            if (boundaryAngle(mid, eye, lateral) < target) lo = mid; else hi = mid;
        }
        return peekOffset = (lo + hi) * 0.5;
    }

    /** Largest azimuth on the peek side over the corners of the column footprint. */
    private Double peekEdgeAzimuth(Vec3 eye) {
        if (treeBase == null) return null;
        Vec3 ref = horizontal(columnCenter().m_82546_(eye));
        if (ref == null) return null;
        Double best = null;
        for (BlockPos cell : columnFootprint()) {
            // Corners lie at +-0.5 from each cell centre, covering all four corners of each
            // footprint cell.
            for (int dx = -1; dx <= 1; dx += 2) {
                for (int dz = -1; dz <= 1; dz += 2) {
                    Vec3 corner = new Vec3(cell.m_123341_() + 0.5 + dx * 0.5, 0,
                            cell.m_123343_() + 0.5 + dz * 0.5);
                    Vec3 dir = horizontal(corner.m_82546_(eye));
                    if (dir == null) continue;
                    // Multiplying by side makes the peek side always positive, so the largest
                    // value is the outermost corner on that side.
                    double azimuth = side * signedYaw(ref, dir);
                    if (best == null || azimuth > best) best = azimuth;
                }
            }
        }
        return best;
    }

    /** Cached footprint cells of the current column. */
    private List<BlockPos> columnFootprint() {
        if (treeBase == null) return List.of();
        // The cache is keyed by the column base, so it is rebuilt when treeBase changes.
        if (footprintCache != null && treeBase.equals(footprintCacheKey)) return footprintCache;
        List<BlockPos> found = footprintCells(level(), treeBase);
        footprintCache = found;
        // An immutable copy is stored as the key, so a mutable base cannot change the cached key
        // later.
        footprintCacheKey = treeBase.m_7949_();
        return found;
    }

    private Vec3 columnCenter() {
        List<BlockPos> cells = columnFootprint();
        // Falls back to the base block centre when the footprint is empty, or null without a
        // column.
        if (cells.isEmpty()) return treeBase == null ? null : Vec3.m_82512_(treeBase);
        double x = 0, y = 0, z = 0;
        for (BlockPos cell : cells) {
            x += cell.m_123341_() + 0.5; y += cell.m_123342_() + 0.5; z += cell.m_123343_() + 0.5;
        }
        int n = cells.size();
        return new Vec3(x / n, y / n, z / n);
    }

    /**
     * Hide-block cells connected to the base at its height; just the base when the cluster
     * spans more than two blocks.
     */
    private static List<BlockPos> footprintCells(Level level, BlockPos base) {
        List<BlockPos> found = new ArrayList<>();
        int n = COLUMN_FOOTPRINT_RADIUS * 2 + 1;
        int baseX = base.m_123341_(), baseY = base.m_123342_(), baseZ = base.m_123343_();
        boolean[][] solid = new boolean[n][n];
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int dx = -COLUMN_FOOTPRINT_RADIUS; dx <= COLUMN_FOOTPRINT_RADIUS; dx++) {
            for (int dz = -COLUMN_FOOTPRINT_RADIUS; dz <= COLUMN_FOOTPRINT_RADIUS; dz++) {
                cursor.m_122178_(baseX + dx, baseY, baseZ + dz);
                solid[dx + COLUMN_FOOTPRINT_RADIUS][dz + COLUMN_FOOTPRINT_RADIUS] =
                        isHideBlock(level, cursor, level.m_8055_(cursor));
            }
        }
        boolean[][] seen = new boolean[n][n];
        Deque<int[]> queue = new ArrayDeque<>();
        queue.add(new int[] { COLUMN_FOOTPRINT_RADIUS, COLUMN_FOOTPRINT_RADIUS });
        seen[COLUMN_FOOTPRINT_RADIUS][COLUMN_FOOTPRINT_RADIUS] = true;
        while (!queue.isEmpty()) {
            int[] at = queue.poll();
            found.add(new BlockPos(baseX + at[0] - COLUMN_FOOTPRINT_RADIUS,
                    baseY, baseZ + at[1] - COLUMN_FOOTPRINT_RADIUS));
            for (int[] step : NEIGHBOURS_2D) {
                int nx = at[0] + step[0], nz = at[1] + step[1];
                if (nx < 0 || nz < 0 || nx >= n || nz >= n
                        || seen[nx][nz] || !solid[nx][nz]) continue;
                seen[nx][nz] = true;
                queue.add(new int[] { nx, nz });
            }
        }
        // Clusters wider than two blocks are treated as just the base cell, so walls do not pull
        // the centre away.
        if (footprintSpan(found) > 2) return List.of(base.m_7949_());
        return found;
    }

    private static int footprintSpan(List<BlockPos> cells) {
        if (cells.isEmpty()) return 0;
        int minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE;
        int minZ = Integer.MAX_VALUE, maxZ = Integer.MIN_VALUE;
        for (BlockPos cell : cells) {
            minX = Math.min(minX, cell.m_123341_()); maxX = Math.max(maxX, cell.m_123341_());
            minZ = Math.min(minZ, cell.m_123343_()); maxZ = Math.max(maxZ, cell.m_123343_());
        }
        // The span is the larger of the X and Z extents in blocks, e.g. cells at x 4..5 and z 7..7
        // give 2.
        return Math.max(maxX - minX + 1, maxZ - minZ + 1);
    }

    /** Signed yaw of the board boundary point seen from <eye>, relative to the column centre. */
    private double boundaryAngle(double offset, Vec3 eye, Vec3 lateral) {
        if (anchor == null) return 0.0;
        Vec3 ent = anchor.m_82549_(lateral.m_82490_(side * offset));
        Vec3 point = boardPoint(ent, eye, boundaryCanvasX(), boundaryCanvasY());
        Vec3 ref = horizontal(columnCenter().m_82546_(eye));
        Vec3 dir = horizontal(point.m_82546_(eye));
        if (ref == null || dir == null) return 0.0;
        return side * signedYaw(ref, dir);
    }

    /** Signed yaw delta of <to> relative to <from> (degrees, XZ plane). */
    private static double signedYaw(Vec3 from, Vec3 to) {
        // The cross product gives the sign and the dot product the cosine, so atan2 yields -180 to
        // 180 degrees; positive is counter-clockwise from <from> in X/Z.
        double cross = from.f_82479_ * to.f_82481_ - from.f_82481_ * to.f_82479_;
        double dot = from.f_82479_ * to.f_82479_ + from.f_82481_ * to.f_82481_;
        return Math.toDegrees(Math.atan2(cross, dot));
    }

    /** World position of a canvas point on the model board standing at <ent>, facing <eye>. */
    private Vec3 boardPoint(Vec3 ent, Vec3 eye, double canvasX, double canvasY) {
        float lean = leanDegrees() * (float) side;
        double dx = eye.f_82479_ - ent.f_82479_;
        double dz = eye.f_82481_ - ent.f_82481_;
        // The board faces the eye, and the lean rotates it further, so the boundary point moves
        // with the peek side.
        double facing = Math.toDegrees(Math.atan2(dz, dx)) - 90.0 - lean;
        double th = Math.toRadians(-facing);
        double exX = Math.cos(th), exZ = -Math.sin(th); // model +X direction, horizontal

        double half = modelWidth() * 0.5;
        double u0 = canvasU0(), u1 = canvasU1();
        double cx = canvasX;
        // For the negative side the canvas X is mirrored across the content bounds, e.g. 122
        // becomes 472 - (122 - 39) = 389 on the default model.
        if (side < 0) cx = u1 - (cx - u0); // a lateral mirror flips which canvas side faces out
        // Maps the canvas X from the content range [u0, u1] onto the model width, centred on the
        // entity: u0 gives -half and u1 gives +half.
        double lx = -half + (cx - u0) / (u1 - u0) * 2.0 * half;
        // Canvas rows count down from the top, so row 300 of 1024 on a 3-block model sits 3 * (1 -
        // 300/1024), about 2.12 blocks above the feet.
        double y = ent.f_82480_ + modelHeight() * (1.0 - canvasY / canvasH()); // canvas Y: top = 0
        return new Vec3(ent.f_82479_ + exX * lx, y, ent.f_82481_ + exZ * lx);
    }

    /** True when the player looks at the peeking mob from a moderate distance. */
    private boolean isWatched(Player player) {
        Vec3 eye = player.m_20299_(1f);
        Vec3 target = mob.m_20182_().m_82520_(0, modelHeight() * 0.55, 0);
        Vec3 delta = target.m_82546_(eye);
        double distance = delta.m_82553_();
        if (distance < SEEN_MIN_DIST || distance > SEEN_MAX_DIST) return false;
        // The direction to the target is normalised and dotted with the look vector; above 0.9
        // means within about 25.8 degrees of the view direction.
        double dot = delta.m_82490_(1.0 / distance).m_82526_(player.m_20252_(1.0F));
        return dot > SEEN_COS;
    }

    private double modelHeight() {
        if (isThird()) return 3.0;
        return usesSecondGeometry() ? 3.0 : 3.0;
    }

    /**
     * True when no hide block remains in the cover column and every sight line from the
     * player's eye to the model board is clear.
     */
    private boolean isFullyExposed(Player player) {
        // While any of the three lowest column blocks remains, the mob never counts as fully
        // exposed.
        if (columnPresent()) return false;
        return SightLines.boardAllClear(level(), mob, player.m_20299_(1f), mob.m_20182_(),
                modelWidth() * 0.5, 0, modelHeight(), false);
    }

    private boolean isSightBlocked(Player player) {
        return SightLines.boardAllBlocked(level(), mob, player.m_20299_(1f), mob.m_20182_(),
                modelWidth() * 0.5, 0, modelHeight(), true);
    }

    private boolean columnPresent() {
        if (treeBase == null) return false;
        for (int dy = 0; dy < 3; dy++) {
            BlockPos pos = treeBase.m_6630_(dy);
            if (isHideBlock(level(), pos, level().m_8055_(pos))) return true;
        }
        return false;
    }

}
