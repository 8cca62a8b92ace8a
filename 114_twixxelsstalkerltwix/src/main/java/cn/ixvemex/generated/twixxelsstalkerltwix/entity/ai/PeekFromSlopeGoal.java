/*
 * Drives one stalker variant through a hide-and-peek cycle: it searches the ground around itself
 * for a ledge or dip near a player, rises out of it, watches while being watched, then sinks and
 * is removed. Each tick bumps the phase counter, applies two despawn timers shared by every phase
 * except vanishing, and dispatches to one per-phase handler, which moves to the next phase through
 * setPhase, startSinking or startVanishing. The static findSlope family scores candidate cells
 * with slopeTopAt and the ground probes below it; the public overloads let other callers run the
 * same search. While rising, peeking or sinking, the body is held at restPosition every tick.
 */
package cn.ixvemex.generated.twixxelsstalkerltwix.entity.ai;

import cn.ixvemex.generated.twixxelsstalkerltwix.GeneratedMod;
import cn.ixvemex.generated.twixxelsstalkerltwix.entity.StalkerEntity;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * 守望者（WATCHER）变体的主 AI：在玩家附近的坡面上露头偷看。
 * <p>
 * 状态机：SEEKING →（找到坡面）RISING → PEEKING →（被盯够/被贴近）SINKING → VANISHING；
 * 视线长时间被挡、完全暴露或长时间未被发现时直接 VANISHING。
 * 露头期间身体被钉在坡面上（velocity 归零、位置锁定）。
 */
public class PeekFromSlopeGoal extends Goal {
    /**
     * Phases run in declared order except that seeking, peeking and sinking can jump straight to
     * VANISHING, which ends by discarding the mob.
     */
    private enum Phase {
        SEEKING,
        RISING,
        PEEKING,
        SINKING,
        VANISHING
    }

    // ---- 寻觅/巡回 ----
    private static final int SCAN_INTERVAL = 20;
    /**
     * Horizontal and vertical range, in blocks, for finding, keeping and counting nearby players;
     * watcherStillValid compares squared distance against 65 squared.
     */
    private static final double PLAYER_RANGE = 65.0;

    // ---- 坡面候选扫描 ----
    private static final double SEARCH_RADIUS = 16.0;        // 找坡面的水平半径
    public static final double COMMAND_SEARCH_RADIUS = 32.0;
    public static final double NATURAL_MIN_DIST = 18.0;
    public static final double NATURAL_MAX_DIST = 28.0;
    private static final int SCAN_DOWN = 8;  // 以玩家脚下高度为基准向下扫描的格数
    private static final int SCAN_UP = 4;
    private static final int MAX_STEP_HEIGHT = 3;            // 坡顶比前方地面最多高出的格数
    private static final int MIN_UP_STEP = 1;                // 坡顶比前方地面至少高出的格数
    private static final int MIN_GROUND_THICKNESS = 1;       // 脚下需要有碰撞的格数
    private static final int NO_GROUND = Integer.MIN_VALUE;
    // 默认不躲在台阶后面。
    private static final boolean HIDE_BEHIND_LEDGE_DEFAULT = false;

    // ---- 露头动画 ----
    private static final int RISE_TICKS = 12;
    /**
     * Sinking lasts SINK_MIN plus a random 0 to SINK_SPAN-1 ticks, so 6 to 10 ticks.
     */
    private static final int SINK_MIN = 6;
    private static final int SINK_SPAN = 5;

    // ---- 计时 ----
    private static final int VANISH_DELAY = 2;
    /**
     * Ticks spent seeking before giving up; it is only checked on ticks where no spot is taken.
     */
    private static final int SEEK_TIMEOUT = 1200;
    /**
     * With a span of 1 the random term in resetDiscovery adds nothing, so the watch target is
     * always 1800 ticks of being looked at.
     */
    private static final int WATCH_MIN = 1800;
    private static final int WATCH_SPAN = 1;
    /**
     * Once discovered, more than this many consecutive unwatched ticks reset the accumulated watch
     * time to zero.
     */
    private static final int WATCH_RESET = 30;
    /**
     * Counted only while a player is near and the mob is still undiscovered; 5400 such ticks force
     * a vanish.
     */
    private static final int UNDISCOVERED_LIFETIME = 5400;

    // ---- 视线判定 ----
    private static final double SEEN_COS = 0.9;
    private static final double SEEN_MIN_DIST = 1.5;
    private static final double SEEN_MAX_DIST = 32.0;
    /** 玩家靠得太近就缩回去。 */
    private static final double TOO_CLOSE_DIST = 3.5;
    /**
     * Blocked time grows by SIGHT_CHECK_INTERVAL per failed check, so 30 consecutive blocked
     * checks, 90 ticks, trigger a vanish.
     */
    private static final int BLOCKED_LIMIT = 90;
    private static final int SIGHT_CHECK_INTERVAL = 3;

    /**
     * Ticks in the current phase, reset by setPhase; tick increments it before dispatch, so a
     * handler first sees 1.
     */
    private final StalkerEntity mob;

    /**
     * The mob counts as discovered once it was watched or a player came too close; discovery stops
     * both despawn timers in tick.
     */
    private Phase phase = Phase.SEEKING;
    private int phaseTicks;
    private int scanCooldown;
    private int lifetimeTicks;
    private int sinkTicks;

    private boolean discovered;
    private int watchTicks;
    private int watchTarget;
    private int unwatchedTicks;
    private int sightCooldown;
    private int blockedTicks;
    private int exposeCooldown;

    /**
     * Player being peeked at; it may be replaced by watcherStillValid when it dies or turns
     * spectator.
     */
    private Player watcher;
    /**
     * Spot the body is pinned to; null while seeking with no spot found yet.
     */
    private Vec3 restPosition;

    public PeekFromSlopeGoal(StalkerEntity mob) {
        this.mob = mob;
        // Claims both movement and looking so other goals using those flags cannot run alongside.
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    private Level level() {
        return this.mob.m_9236_();
    }

    /**
     * Runs only on the server side, for a living mob of the WATCHER variant.
     */
    @Override
    public boolean m_8036_() {
        return !this.level().m_5776_()
                && this.mob.m_6084_()
                && this.mob.getVariant() == StalkerEntity.Variant.WATCHER;
    }

    /**
     * Keeps running while the mob lives; the mob leaves through the vanishing phase's discard
     * rather than through this test.
     */
    @Override
    public boolean m_8045_() {
        return this.mob.m_6084_();
    }

    /**
     * Returning true makes the goal tick every game tick, which the tick counters rely on for
     * their timings.
     */
    @Override
    public boolean m_183429_() {
        return true;
    }

    /**
     * Clears all per-run state before choosing the first phase.
     */
    @Override
    public void m_8056_() {
        this.restPosition = null;
        this.watcher = null;
        this.scanCooldown = 0;
        this.lifetimeTicks = 0;
        this.resetDiscovery();

        // A mob already planted resumes at its current position, fully raised, skipping seeking
        // and rising.
        if (this.mob.isPlanted()) {
            this.restPosition = this.mob.m_20182_();
            this.mob.setModelVisible(true);
            this.mob.setPeek(1.0F);
            this.setPhase(Phase.PEEKING);
        } else {
            this.setPhase(Phase.SEEKING);
        }
    }

    /**
     * Stops navigation and hides the model so an interrupted run leaves nothing half-visible.
     */
    @Override
    public void m_8041_() {
        this.mob.m_21573_().m_26573_();
        this.mob.setPeek(0.0F);
        this.mob.setModelVisible(false);
    }

    @Override
    public void m_8037_() {
        this.phaseTicks++;
        // Computed once and reused by both despawn timers below.
        boolean playerNear = this.mob.anyPlayerNear(PLAYER_RANGE);

        // Both timers apply only before discovery and never once vanishing has started, so they
        // cannot restart a vanish.
        if (this.phase != Phase.VANISHING && !this.discovered) {
            if (this.mob.ambushIdleTimedOut(playerNear)) {
                this.startVanishing();
                return;
            }
            // The counter only advances while a player is near, so time alone with no one around
            // does not count toward the 5400-tick limit.
            if (playerNear && ++this.lifetimeTicks >= UNDISCOVERED_LIFETIME) {
                this.startVanishing();
                return;
            }
        }

        switch (this.phase) {
            case SEEKING:
                this.tickSeeking();
                break;
            case RISING:
                this.tickRising();
                break;
            case PEEKING:
                this.tickPeeking();
                break;
            case SINKING:
                this.tickSinking();
                break;
            case VANISHING:
                this.tickVanishing();
            default:
        }
    }

    private void setPhase(Phase next) {
        this.phase = next;
        this.phaseTicks = 0;
    }

    private void resetDiscovery() {
        this.discovered = false;
        this.watchTicks = 0;
        this.unwatchedTicks = 0;
        this.sightCooldown = 0;
        this.blockedTicks = 0;
        this.exposeCooldown = 0;
        // Picks a new watch target each time discovery is reset, so every spot has its own limit.
        this.watchTarget = WATCH_MIN + this.mob.m_217043_().m_188503_(WATCH_SPAN);
    }

    /**
     * Plays at body height plus the same 0.094 offset used as the eye point in slopeTopAt and
     * isWatched; tickPeeking plays it once per discovery.
     */
    private void playAppearSound() {
        this.level()
                .m_6263_(
                        null,
                        this.mob.m_20185_(),
                        this.mob.m_20186_() + 0.09399998188018799,
                        this.mob.m_20189_(),
                        GeneratedMod.WATCHER_APPEAR.get(),
                        SoundSource.HOSTILE,
                        1.0F,
                        1.0F
                );
    }

    /**
     * Keeps the model hidden unless planted, and only searches while a non-spectator player is
     * within range.
     */
    private void tickSeeking() {
        if (!this.mob.isPlanted()) {
            this.mob.setModelVisible(false);
        }
        Player player = this.mob.observer(PLAYER_RANGE);
        if (player == null || player.m_5833_()) {
            return;
        }
        this.watcher = player;
        this.mob.m_21563_().m_24960_(player, 20.0F, 20.0F);

        // The cooldown starts at 0, so the first seeking tick decrements it to -1 and scans at
        // once; after that a scan happens every 20 ticks.
        if (--this.scanCooldown > 0) {
            if (this.phaseTicks >= SEEK_TIMEOUT) {
                this.startVanishing();
            }
            return;
        }
        this.scanCooldown = SCAN_INTERVAL;

        // The eighth argument, hideBehindLedge, is true as in the spawner's own slope searches, so
        // only the dip pose behind a ledge is taken, never the ledge top. requireFacing is false.
        Vec3 spot = findSlopeNear(
                this.level(),
                player,
                this.mob.m_20183_(),
                SEARCH_RADIUS,
                TOO_CLOSE_DIST,
                32.0,
                false,
                true
        );
        if (spot == null) {
            if (this.phaseTicks >= SEEK_TIMEOUT) {
                this.startVanishing();
            }
            return;
        }
        // Teleports to the spot and starts a fresh lifetime and discovery cycle before rising, so
        // counters from earlier spots do not carry over.
        this.restPosition = spot;
        this.snapTo(spot);
        this.lifetimeTicks = 0;
        this.resetDiscovery();
        this.setPhase(Phase.RISING);
    }

    /**
     * Player-based overloads take the player's position, eye and flattened look, pass no source
     * entity, and use the default of taking ledge tops.
     */
    @Nullable
    public static Vec3 findSlopeNear(Level level, Player player, BlockPos origin, double searchRadius,
            double minDist, double maxDist, boolean requireFacing) {
        return findSlopeNear(level, player, origin, searchRadius, minDist, maxDist, requireFacing,
                HIDE_BEHIND_LEDGE_DEFAULT);
    }

    @Nullable
    public static Vec3 findSlopeNear(Level level, Player player, BlockPos origin, double searchRadius,
            double minDist, double maxDist, boolean requireFacing, boolean hideBehindLedge) {
        return findSlope(level, player.m_20182_(), player.m_20299_(1.0F), horizontal(player.m_20252_(1.0F)),
                origin, searchRadius, minDist, maxDist, requireFacing, false, hideBehindLedge);
    }

    /**
     * Same inputs as findSlopeNear, but the search keeps the farthest cell instead of the nearest.
     */
    @Nullable
    public static Vec3 findSlopeFar(Level level, Player player, BlockPos origin, double searchRadius,
            double minDist, double maxDist, boolean requireFacing) {
        return findSlopeFar(level, player, origin, searchRadius, minDist, maxDist, requireFacing,
                HIDE_BEHIND_LEDGE_DEFAULT);
    }

    @Nullable
    public static Vec3 findSlopeFar(Level level, Player player, BlockPos origin, double searchRadius,
            double minDist, double maxDist, boolean requireFacing, boolean hideBehindLedge) {
        return findSlope(level, player.m_20182_(), player.m_20299_(1.0F), horizontal(player.m_20252_(1.0F)),
                origin, searchRadius, minDist, maxDist, requireFacing, true, hideBehindLedge);
    }

    /**
     * Entity overloads take explicit position, eye and view vectors and pass the source entity on
     * to the sight check.
     */
    @Nullable
    public static Vec3 findSlopeNear(Level level, Entity source, Vec3 playerPos, Vec3 eye, Vec3 view,
            BlockPos origin, double searchRadius, double minDist, double maxDist, boolean requireFacing) {
        return findSlopeNear(level, source, playerPos, eye, view, origin, searchRadius, minDist, maxDist,
                requireFacing, HIDE_BEHIND_LEDGE_DEFAULT);
    }

    @Nullable
    public static Vec3 findSlopeNear(Level level, Entity source, Vec3 playerPos, Vec3 eye, Vec3 view,
            BlockPos origin, double searchRadius, double minDist, double maxDist, boolean requireFacing,
            boolean hideBehindLedge) {
        return findSlope(level, source, playerPos, eye, view, origin, searchRadius, minDist, maxDist,
                requireFacing, false, hideBehindLedge);
    }

    @Nullable
    private static Vec3 findSlope(Level level, Vec3 playerPos, Vec3 eye, Vec3 view, BlockPos origin,
            double searchRadius, double minDist, double maxDist, boolean requireFacing, boolean preferFar,
            boolean hideBehindLedge) {
        return findSlope(level, null, playerPos, eye, view, origin, searchRadius, minDist, maxDist,
                requireFacing, preferFar, hideBehindLedge);
    }

    @Nullable
    private static Vec3 findSlope(Level level, @Nullable Entity source, Vec3 playerPos, Vec3 eye, Vec3 view,
            BlockPos origin, double searchRadius, double minDist, double maxDist, boolean requireFacing,
            boolean preferFar, boolean hideBehindLedge) {
        // Scans a disc of whole cells around origin; hintY is the player's foot block, the height
        // the ground probes search around.
        int radius = Mth.m_14165_(searchRadius);
        int hintY = Mth.m_14107_(playerPos.f_82480_);
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        Vec3 best = null;
        // The starting score loses to any real score in either direction, so the first valid spot
        // always becomes best.
        double bestScore = preferFar ? -Double.MAX_VALUE : Double.MAX_VALUE;

        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                // Cells in the bounding square but outside the circular radius are skipped.
                double distOrigin = Math.sqrt((double) (dx * dx + dz * dz));
                if (distOrigin > searchRadius) {
                    continue;
                }
                double x = (double) origin.m_123341_() + dx + 0.5;
                double z = (double) origin.m_123343_() + dz + 0.5;
                double ox = x - playerPos.f_82479_;
                double oz = z - playerPos.f_82481_;
                double distPlayer = Math.sqrt(ox * ox + oz * oz);
                // Distance is measured horizontally from the cell centre to the player, so only
                // cells in the ring between minDist and maxDist count.
                if (distPlayer < minDist || distPlayer > maxDist) {
                    continue;
                }
                // With facing required, a cell counts only if its direction from the player has a
                // dot product of at least 0.2 with the flattened look; a null view, as when
                // horizontal rejects a vertical look, rejects every cell.
                if (requireFacing && (view == null || distPlayer < 1.0E-4
                        || (ox * view.f_82479_ + oz * view.f_82481_) / distPlayer < 0.2)) {
                    continue;
                }
                Vec3 spot = slopeTopAt(level, origin.m_123341_() + dx, origin.m_123343_() + dz, hintY, playerPos,
                        source, eye, cursor, hideBehindLedge);
                if (spot == null) {
                    continue;
                }
                // Example: a spot 10 blocks away and 2 blocks above the player scores 10 + 1.2 =
                // 11.2 in a near search, or 10 - 1.2 = 8.8 in a far search.
                double heightPenalty = Math.abs(spot.f_82480_ - playerPos.f_82480_) * 0.6;
                double score = preferFar ? distPlayer - heightPenalty : distPlayer + heightPenalty;
                if (preferFar ? score > bestScore : score < bestScore) {
                    bestScore = score;
                    best = spot;
                }
            }
        }
        return best;
    }

    @Nullable
    private static Vec3 slopeTopAt(Level level, int x, int z, int hintY, Vec3 playerPos, @Nullable Entity source,
            Vec3 eye, BlockPos.MutableBlockPos cursor, boolean hideBehindLedge) {
        // Finds the standing height in this column; a column with no ground in the probe window
        // yields no spot.
        int topY = standY(level, x, z, hintY, cursor);
        if (topY == NO_GROUND) {
            return null;
        }
        cursor.m_122178_(x, topY - 1, z);
        // Ground made of blocks in this tag is rejected.
        if (level.m_8055_(cursor).m_204336_(BlockTags.f_13106_)) {
            return null;
        }

        Vec3 toward = horizontal(new Vec3(
                playerPos.f_82479_ - (x + 0.5),
                0.0,
                playerPos.f_82481_ - (z + 0.5)
        ));
        if (toward == null) {
            return null;
        }
        // Rounding the unit direction picks one of eight neighbours, for example (0.92, 0.38)
        // becomes step (1, 0) and (0.8, 0.6) becomes (1, 1).
        int stepX = (int) Math.round(toward.f_82479_);
        int stepZ = (int) Math.round(toward.f_82481_);
        if (stepX == 0 && stepZ == 0) {
            return null;
        }
        int frontY = groundTop(level, x + stepX, z + stepZ, hintY, cursor);
        if (frontY == NO_GROUND) {
            return null;
        }
        int restY;
        // Ledge pose: the cell stands 1 to 3 blocks above the ground in front, and the mob rests
        // on top.
        if (!hideBehindLedge && topY - frontY >= MIN_UP_STEP && topY - frontY <= MAX_STEP_HEIGHT) {
            restY = topY;
        } else if (frontY - topY == 1
                && isFree(level, x, frontY, z, cursor)
                && isFree(level, x, frontY + 1, z, cursor)) {
            // Dip pose: the front is exactly one block higher, so the rest height is raised to the
            // front level and both cells there in this column must be free.
            restY = frontY;
        } else {
            return null;
        }
        // Uses topY rather than restY, so at least one side neighbour must stand within one block
        // of this cell's own ground.
        if (!hasNeighbourNear(level, x, z, topY, hintY, cursor)) {
            return null;
        }
        // The sight test runs from the player's eye to the resting eye point; a spot the player
        // cannot see is dropped.
        Vec3 eyes = new Vec3(x + 0.5, restY + 0.09399998F, z + 0.5);
        if (PeekFromWindowGoal.sightBlocked(level, source, eye, eyes)) {
            return null;
        }
        return new Vec3(x + 0.5, restY, z + 0.5);
    }

    // 至少一个相邻格的地面与此处高差不超过一格。
    private static boolean hasNeighbourNear(Level level, int x, int z, int topY, int hintY,
            BlockPos.MutableBlockPos cursor) {
        // Short-circuits on the first matching neighbour, checking +x, -x, +z and -z in that
        // order.
        return groundNear(level, x + 1, z, topY, hintY, cursor)
                || groundNear(level, x - 1, z, topY, hintY, cursor)
                || groundNear(level, x, z + 1, topY, hintY, cursor)
                || groundNear(level, x, z - 1, topY, hintY, cursor);
    }

    private static boolean groundNear(Level level, int x, int z, int topY, int hintY,
            BlockPos.MutableBlockPos cursor) {
        // A neighbour with no ground in the probe window never counts as near.
        int other = groundTop(level, x, z, hintY, cursor);
        return other != NO_GROUND && Math.abs(other - topY) <= 1;
    }

    private static int standY(Level level, int x, int z, int hintY, BlockPos.MutableBlockPos cursor) {
        // Scans 13 heights, from 4 above hintY down to 8 below, and returns the first one found;
        // NO_GROUND means none.
        for (int y = hintY + SCAN_UP; y >= hintY - SCAN_DOWN; y--) {
            // 从上往下找第一个脚下有碰撞、本格无碰撞的高度。
            if (isSolidGround(level, x, y, z, cursor) && isFree(level, x, y, z, cursor)) {
                return y;
            }
        }
        return NO_GROUND;
    }

    private static int groundTop(Level level, int x, int z, int hintY, BlockPos.MutableBlockPos cursor) {
        return standY(level, x, z, hintY, cursor);
    }

    private static boolean isSolidGround(Level level, int x, int y, int z, BlockPos.MutableBlockPos cursor) {
        // With a thickness of 1 only the block directly below is tested; an empty collision shape
        // there means no ground.
        for (int i = 1; i <= MIN_GROUND_THICKNESS; i++) {
            cursor.m_122178_(x, y - i, z);
            if (level.m_8055_(cursor).m_60812_(level, cursor).m_83281_()) {
                return false;
            }
        }
        return true;
    }

    private static boolean isFree(Level level, int x, int y, int z, BlockPos.MutableBlockPos cursor) {
        // Free means the block here has an empty collision shape, so passable blocks count as
        // free.
        cursor.m_122178_(x, y, z);
        BlockState state = level.m_8055_(cursor);
        return state.m_60812_(level, cursor).m_83281_();
    }

    @Nullable
    private static Vec3 horizontal(Vec3 vector) {
        // Drops the vertical part; vectors shorter than about 0.001 give null instead of a
        // normalized direction.
        Vec3 flat = new Vec3(vector.f_82479_, 0.0, vector.f_82481_);
        return flat.m_82556_() < 1.0E-6 ? null : flat.m_82541_();
    }

    private void tickRising() {
        this.mob.setModelVisible(true);
        this.pinToSlope();

        // Raises by 1/12 per tick, so the peek reaches full in about 12 ticks; the 0.999 check
        // absorbs float rounding before snapping to exactly 1.
        float peek = this.mob.getPeek();
        this.mob.setPeek(Math.min(1.0F, peek + 1.0F / RISE_TICKS));
        if (this.mob.getPeek() >= 0.999F) {
            this.mob.setPeek(1.0F);
            this.setPhase(Phase.PEEKING);
        }
    }

    /**
     * Order matters: exposure can vanish first, watch time is then updated, closeness then sinks,
     * and only after those can blocked sight or enough watch time end the peek.
     */
    private void tickPeeking() {
        this.mob.setModelVisible(true);
        this.mob.setPeek(1.0F);
        this.pinToSlope();
        // Without a valid watcher the tick ends after pinning, so no timers advance.
        if (!this.watcherStillValid()) {
            return;
        }
        this.mob.m_21563_().m_24960_(this.watcher, 40.0F, 40.0F);

        // Shares SIGHT_CHECK_INTERVAL with the blocked check but keeps its own cooldown, so the
        // two checks can fall on different ticks.
        if (--this.exposeCooldown <= 0) {
            this.exposeCooldown = SIGHT_CHECK_INTERVAL;
            if (this.isFullyExposed(this.watcher)) {
                this.startVanishing();
                return;
            }
        }

        boolean watchedNow = this.isWatched(this.watcher);
        if (watchedNow) {
            // 只在首次被发现时播放。
            if (!this.discovered) {
                this.playAppearSound();
            }
            this.discovered = true;
            this.watchTicks++;
            this.unwatchedTicks = 0;
        } else if (this.discovered && ++this.unwatchedTicks > WATCH_RESET) {
            this.watchTicks = 0;
        }

        // Being too close also marks discovery, which stops the despawn timers while sinking.
        if (this.tooClose(this.watcher, TOO_CLOSE_DIST)) {
            this.discovered = true;
            this.startSinking();
            return;
        }
        if (this.discovered) {
            if (--this.sightCooldown <= 0) {
                this.sightCooldown = SIGHT_CHECK_INTERVAL;
                if (this.isSightBlocked(this.watcher)) {
                    this.blockedTicks += SIGHT_CHECK_INTERVAL;
                    // Any clear check resets the total, so only an unbroken run of blocked checks
                    // reaches the limit.
                    if (this.blockedTicks >= BLOCKED_LIMIT) {
                        this.startVanishing();
                        return;
                    }
                } else {
                    this.blockedTicks = 0;
                }
            }
            if (this.watchTicks >= this.watchTarget) {
                this.startSinking();
            }
        }
    }

    // 露头时身体"钉"在坡面上：velocity 归零、位置锁死。
    private void pinToSlope() {
        // Does nothing when no rest spot is set; otherwise velocity is zeroed before the position
        // is reset so no motion carries into the next tick.
        if (this.restPosition != null) {
            this.mob.m_20256_(Vec3.f_82478_);
            this.mob.m_6034_(
                    this.restPosition.f_82479_,
                    this.restPosition.f_82480_,
                    this.restPosition.f_82481_
            );
        }
    }

    private void tickSinking() {
        this.mob.setModelVisible(true);
        if (this.restPosition == null) {
            this.startVanishing();
            return;
        }
        // Example: with sinkTicks 8, peek is 0.5 at phaseTicks 4 and reaches 0 at 8, which starts
        // vanishing; Math.max guards the division.
        float peek = Math.max(0.0F, 1.0F - (float) this.phaseTicks / Math.max(1, this.sinkTicks));
        this.mob.setPeek(peek);
        this.pinToSlope();
        if (peek <= 0.0F) {
            this.startVanishing();
        }
    }

    private void tickVanishing() {
        this.mob.setModelVisible(false);
        this.mob.setPeek(0.0F);
        // 彻底 discard。
        if (this.phaseTicks >= VANISH_DELAY) {
            this.mob.m_146870_();
        }
    }

    private void startSinking() {
        this.mob.m_21573_().m_26573_();
        // Resets the peek to full so the linear fall in tickSinking starts from the top.
        this.sinkTicks = SINK_MIN + this.mob.m_217043_().m_188503_(SINK_SPAN);
        this.mob.setPeek(1.0F);
        this.setPhase(Phase.SINKING);
    }

    /**
     * Hides the body at once; the actual discard waits for VANISH_DELAY in tickVanishing.
     */
    private void startVanishing() {
        this.mob.m_21573_().m_26573_();
        this.mob.setModelVisible(false);
        this.mob.setPeek(0.0F);
        this.setPhase(Phase.VANISHING);
    }

    /**
     * An invalid watcher is swapped for whatever observer is in range, and that call returns
     * whether the new one exists and is alive; a still-valid watcher only has to stay within
     * range.
     */
    private boolean watcherStillValid() {
        if (this.watcher == null || !this.watcher.m_6084_() || this.watcher.m_5833_()) {
            this.watcher = this.mob.observer(PLAYER_RANGE);
            return this.watcher != null && this.watcher.m_6084_();
        }
        return this.mob.m_20280_(this.watcher) <= PLAYER_RANGE * PLAYER_RANGE;
    }

    private boolean tooClose(Player player, double distance) {
        // Compares squared distances, so 3.5 blocks becomes 12.25.
        return this.mob.m_20280_(player) <= distance * distance;
    }

    /**
     * Stops navigation and zeroes velocity before moving, so the mob does not walk off the new
     * spot.
     */
    private void snapTo(@Nullable Vec3 target) {
        if (target == null) {
            return;
        }
        this.mob.m_21573_().m_26573_();
        this.mob.m_20256_(Vec3.f_82478_);
        this.mob.m_6034_(target.f_82479_, target.f_82480_, target.f_82481_);
    }

    /**
     * Measures from the player's eye to the mob's eye point; watching needs a distance from 1.5 to
     * 32 and the normalized direction within the SEEN_COS cone of the look vector.
     */
    private boolean isWatched(Player player) {
        Vec3 eye = player.m_20299_(1.0F);
        Vec3 target = this.mob.m_20182_().m_82520_(0.0, 0.09399998188018799, 0.0);
        Vec3 delta = target.m_82546_(eye);
        double distance = delta.m_82553_();
        if (distance < SEEN_MIN_DIST || distance > SEEN_MAX_DIST) {
            return false;
        }
        double dot = delta.m_82490_(1.0 / distance).m_82526_(player.m_20252_(1.0F));
        return dot > SEEN_COS;
    }

    /**
     * Asks SightLines about a board at the mob position with fixed size and offset values;
     * isFullyExposed uses the same values.
     */
    private boolean isSightBlocked(Player player) {
        return SightLines.boardAllBlocked(
                this.level(),
                this.mob,
                player.m_20299_(1.0F),
                this.mob.m_20182_(),
                0.4945312738418579,
                -0.7400000095367432,
                1.2000000476837158,
                true
        );
    }

    /**
     * Exposure is only checked when the block under the body passes the block state's shape test;
     * otherwise the result is false without asking SightLines.
     */
    private boolean isFullyExposed(Player player) {
        BlockPos below = BlockPos.m_274446_(this.mob.m_20182_()).m_7495_();
        if (!this.level().m_8055_(below).m_60838_(this.level(), below)) {
            return false;
        }
        return SightLines.boardAllClear(
                this.level(),
                this.mob,
                player.m_20299_(1.0F),
                this.mob.m_20182_(),
                0.4945312738418579,
                -0.7400000095367432,
                1.2000000476837158,
                false
        );
    }
}
