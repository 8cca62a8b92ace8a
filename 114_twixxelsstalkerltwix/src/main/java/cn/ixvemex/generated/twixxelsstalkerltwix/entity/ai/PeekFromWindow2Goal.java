package cn.ixvemex.generated.twixxelsstalkerltwix.entity.ai;

import cn.ixvemex.generated.twixxelsstalkerltwix.GeneratedMod;
import cn.ixvemex.generated.twixxelsstalkerltwix.entity.StalkerEntity;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Window2/3/4: finds a window near the watching player, stands outside it,
 * waits until it has been watched long enough, slides sideways out of view
 * and then vanishes.
 */
public class PeekFromWindow2Goal extends Goal {
    /** Interval (ticks) between window searches. */
    private static final int SCAN_INTERVAL = 20;
    /** Range within which an observing player is looked up. */
    private static final double PLAYER_RANGE = 50.0;
    /** Maximum search radius for a window around the player's eyes. */
    public static final double WINDOW_SEARCH_RANGE = 64.0;
    /** Vertical half-span of the column scan around the observer's eyes. */
    private static final int WINDOW_SCAN_VERTICAL = 32;
    /** Distance the body stands outside the window block center. */
    private static final double OUTSIDE_STANDOFF = 0.62;
    /** How far past the window plane the player must be to count as outside. */
    private static final double OUTSIDE_SIDE_MARGIN = 0.50;
    /** How far to walk a glass run along the wall. */
    private static final int WINDOW_WIDTH_SCAN = 8;
    /** How far below the outside column to look for ground. */
    private static final int GROUND_SCAN_DOWN = 16;
    /** Maximum drop below the window still treated as part of the same frame. */
    private static final int MAX_SILL_DROP = 6;
    /** Blocks of free space needed above the foot position. */
    private static final int BODY_CLEARANCE = 3;
    /** "No support surface found" sentinel for {@link #outdoorGroundY}. */
    private static final int NO_GROUND = Integer.MIN_VALUE;
    /** Watch duration range, in ticks (120-180). */
    private static final int WATCH_MIN = 120;
    /**
     * Added to WATCH_MIN after a bounded random draw, so the target lands in 120..180; the draw
     * excludes the bound itself, which is why the span is 61 and not 60.
     */
    private static final int WATCH_SPAN = 61;
    /** Consecutive unwatched ticks before the watch count resets. */
    private static final int WATCH_RESET = 30;
    /** Ticks before the hidden body is discarded. */
    private static final int VANISH_DELAY = 2;
    /** Blocked-sight ticks before the body vanishes. */
    private static final int BLOCKED_LIMIT = 90;
    /** Ticks between sight-blocked checks. */
    private static final int SIGHT_CHECK_INTERVAL = 3;
    /** Ticks of seeking without a window before vanishing. */
    private static final int SEEK_TIMEOUT = 1200;
    /** Cosine match threshold between the player's view and the body direction. */
    private static final double SEEN_COS = 0.9;
    /**
     * Closer than this the watch check gives up, so a player pressed against the glass does not
     * count as watching.
     */
    private static final double SEEN_MIN_DIST = 1.5;
    /**
     * Farther than this the body is never counted as watched, even if it sits dead in the view
     * line.
     */
    private static final double SEEN_MAX_DIST = 32.0;

    /**
     * Phases only move forward: SEEKING to WATCHING, then EXITING or VANISHING, and VANISHING ends
     * in discard. Nothing leads back to SEEKING except a fresh start of the goal.
     */
    private enum Phase { SEEKING, WATCHING, EXITING, VANISHING }

    private final StalkerEntity mob;
    private Phase phase = Phase.SEEKING;
    private int phaseTicks;
    private int scanCooldown;
    private int lifetimeTicks;
    private boolean discovered;
    private int watchTicks;
    private int watchTarget;
    private int unwatchedTicks;
    private int sightCooldown;
    private int blockedTicks;

    /** The player we found, kept for the glance watch. */
    private Player watcher;
    /** The window block the body stands at. */
    private BlockPos window;
    /** Resting position outside the window. */
    private Vec3 restPosition;
    /** Direction the body slides along when exiting. */
    private Vec3 exitDirection;
    /**
     * MOVE and LOOK are claimed so other goals do not steer or turn the body while it is pinned to
     * a window.
     */
    public PeekFromWindow2Goal(StalkerEntity mob) {
        this.mob = mob;
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    private Level level() {
        return this.mob.m_9236_();
    }

    @Override
    public boolean m_8036_() {
        // This runs only on the server side, only while the mob is alive, and only for the three
        // window variants; every other variant leaves the goal idle.
        return !this.level().m_5776_() && this.mob.m_6084_()
                && (this.mob.getVariant() == StalkerEntity.Variant.WINDOW2
                || this.mob.getVariant() == StalkerEntity.Variant.WINDOW3
                || this.mob.getVariant() == StalkerEntity.Variant.WINDOW4);
    }

    private boolean isWindow3() {
        return this.mob.getVariant() == StalkerEntity.Variant.WINDOW3;
    }

    private boolean isWindow4() {
        return this.mob.getVariant() == StalkerEntity.Variant.WINDOW4;
    }

    /**
     * This is the height above the feet taken as the visible middle of the model. It is used for
     * the watch cone and the knock sound, and WINDOW3 sits higher because its board starts about
     * one block up.
     */
    private float visibleCenter() {
        if (isWindow4()) {
            return 1.525F;
        }
        return isWindow3() ? 2.085F : 1.525F;
    }

    /** Outward travel by variant. */
    private double exitDistance() {
        if (isWindow4()) return 3.7;
        return isWindow3() ? 3.0 : 2.7;
    }

    /** Escape ticks by variant. */
    private int exitTicks() {
        if (isWindow4()) return 24;
        // All three variants take 24 ticks to slide out; only exitDistance differs, so WINDOW4
        // moves fastest, 3.7/24 of a block per tick.
        return isWindow3() ? 24 : 24;
    }

    /** Safety cap on watching ticks by variant. */
    private int lifetime() {
        if (isWindow4()) return 1800;
        return isWindow3() ? 1800 : 1800;
    }

    @Override
    public boolean m_8045_() {
        // The goal keeps running for as long as the mob lives; it ends itself through discard in
        // tickVanishing, not by returning false here.
        return this.mob.m_6084_();
    }

    @Override
    public boolean m_183429_() {
        // Ticking every tick keeps the phase timers and the sight-check cadence in real ticks.
        return true;
    }

    @Override
    public void m_8056_() {
        // Clearing the window, rest spot and exit direction makes a restarted goal search again
        // rather than reuse a stale window.
        this.window = null;
        this.restPosition = null;
        this.exitDirection = null;
        this.watcher = null;
        this.scanCooldown = 0;
        this.lifetimeTicks = 0;
        resetDiscovery();
        setPhase(Phase.SEEKING);
    }

    @Override
    public void m_8041_() {
        // Visibility is turned off on stop, so a goal that is interrupted never leaves a frozen,
        // visible body behind.
        this.mob.m_21573_().m_26573_();
        this.mob.setModelVisible(false);
    }

    @Override
    public void m_8037_() {
        this.phaseTicks++;
        Player observer = this.mob.observer(PLAYER_RANGE);
        boolean playerNear = observer != null;

        // Once the player steps past the window plane onto the body's side, the illusion ends at
        // once. This is checked before the phase switch so it wins over a watch that would
        // otherwise finish.
        if (this.phase == Phase.WATCHING && playerCameOutside(observer)) {
            startVanishing();
            return;
        }
        // A body that has never been seen gives up after the mob's idle timeout. After the first
        // glance this no longer applies, and WATCHING runs on its own lifetime.
        if (this.phase != Phase.VANISHING && !this.discovered && this.mob.ambushIdleTimedOut(playerNear)) {
            startVanishing();
            return;
        }

        switch (this.phase) {
            case SEEKING -> tickSeeking();
            case WATCHING -> tickWatching();
            case EXITING -> tickExiting();
            case VANISHING -> tickVanishing();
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
        // A fresh target is drawn from 120 to 180 on every reset, so repeated peeks do not always
        // last the same length.
        this.watchTarget = WATCH_MIN + this.mob.m_217043_().m_188503_(WATCH_SPAN);
    }

    private double boardHalfWidth() {
        // These are the model's board widths in blocks. They are halved for the sight check, for
        // example WINDOW2 gives 1.3016 * 0.5 = 0.65.
        double width = isWindow4() ? 3.452099561691284
                : isWindow3() ? 1.7258789539337158
                : 1.301611304283142;
        return width * 0.5;
    }

    private double boardBottom() {
        return isWindow3() ? 1.0099999904632568 : 0.0;
    }

    private double boardHeight() {
        if (isWindow4()) return 3.049999952316284;
        return isWindow3() ? 2.1500000953674316 : 3.049999952316284;
    }

    private void tickSeeking() {
        this.mob.setModelVisible(false);
        BlockPos planted = this.mob.getPlantedWindow();
        // A planted body is already in place, so there is no search or snap. It keeps its current
        // position as the rest spot, and with no player or window the exit falls back to +X with
        // no mirroring.
        if (this.mob.isPlanted() || planted != null) {
            this.restPosition = this.mob.m_20182_();
            this.lifetimeTicks = 0;
            resetDiscovery();
            Player player = this.mob.observer(PLAYER_RANGE);
            if (planted != null && player != null) {
                this.window = planted;
                syncSide(planted, player);
            } else {
                this.window = planted;
                this.exitDirection = new Vec3(1.0, 0.0, 0.0);
                this.mob.setWindow2Mirror(false);
            }
            PeekFromWindowGoal.playWindowKnock(this.level(), this.mob, this.mob.m_20186_() + visibleCenter(),
                    GeneratedMod.WINDOW_STALKER_KNOCK_2.get());
            setPhase(Phase.WATCHING);
            return;
        }
        Player player = this.mob.observer(PLAYER_RANGE);
        if (player == null || player.m_5833_()) {
            return;
        }
        this.watcher = player;
        this.mob.m_21563_().m_24960_(player, 20.0F, 20.0F);
        // Scans run only once every SCAN_INTERVAL ticks. The seek timeout is checked on both
        // early-return paths, so a failed search still ends after SEEK_TIMEOUT ticks.
        if (--this.scanCooldown > 0) {
            if (this.phaseTicks >= SEEK_TIMEOUT) startVanishing();
            return;
        }
        this.scanCooldown = SCAN_INTERVAL;
        // Nearest-first search for a window around the player; natural spawns keep a wider inner radius.
        double minimumRadius = this.mob.isNaturalSpawn() ? 3.0 : 0.5;
        BlockPos glass = findWindow2(this.level(), this.mob,
                player.m_20299_(1.0F), player.m_20252_(1.0F),
                WINDOW_SEARCH_RANGE, true, minimumRadius);
        if (glass == null) {
            if (this.phaseTicks >= SEEK_TIMEOUT) startVanishing();
            return;
        }
        Vec3 spot = windowSpot2(this.level(), glass, player);
        // A window with no support near its outside column is dropped for this scan; the next scan
        // can pick it or another one again.
        if (spot == null) return;
        this.window = glass;
        this.restPosition = spot;
        syncSide(glass, player);
        snapTo(spot);
        this.lifetimeTicks = 0;
        resetDiscovery();
        PeekFromWindowGoal.playWindowKnock(this.level(), this.mob, this.mob.m_20186_() + visibleCenter(),
                GeneratedMod.WINDOW_STALKER_KNOCK_2.get());
        setPhase(Phase.WATCHING);
    }

    /** Searches with the default minimum radius of 0.5. */
    public static BlockPos findWindow2(Level level, Entity source, Vec3 eye,
                                       Vec3 view, double range, boolean requireFacing) {
        return findWindow2(level, source, eye, view, range, requireFacing, 0.5);
    }

    /** {@code minDist} is the inner radius of the ring search. */
    public static BlockPos findWindow2(Level level, Entity source, Vec3 eye, Vec3 view,
                                       double range, boolean requireFacing,
                                       double minDist) {
        if (requireFacing) {
            // The first pass keeps only windows within about 78 degrees of the player's view (dot
            // 0.2). If none is found, a second pass with -1.0 accepts any direction.
            BlockPos front = scanWindow2(level, source, eye, view, range, minDist, 0.2);
            if (front != null) return front;
        }
        return scanWindow2(level, source, eye, view, range, minDist, -1.0);
    }

    private static BlockPos scanWindow2(Level level, Entity source, Vec3 eye, Vec3 view,
                                       double range, double minimumRadius, double minimumDot) {
        BlockPos eyePos = BlockPos.m_274446_(eye);
        Vec3 facing = horizontal(view, null);
        BlockPos[] found = new BlockPos[1];
        // The vertical range is clamped to the world's build limits, so the BlockPos values stay
        // inside the level.
        int scanBottom = Math.max(level.m_141937_(),
                eyePos.m_123342_() - WINDOW_SCAN_VERTICAL);
        int scanTop = Math.min(level.m_151558_() - 1,
                eyePos.m_123342_() + WINDOW_SCAN_VERTICAL);
        // The callback returns true to stop the ring walk at the first hit. Because the walk is
        // nearest first, found[0] holds the closest usable window.
        RadialScan.nearest(level, eyePos, minimumRadius, range, (x, z, d) -> {
            if (!BlockFilters.columnMayHave(level, x, z, scanBottom, scanTop,
                    PeekFromWindowGoal::isWindow)) return false;
            for (int y = scanBottom; y <= scanTop; y++) {
                BlockPos here = new BlockPos(x, y, z);
                if (!PeekFromWindowGoal.isWindow(level.m_8055_(here))) continue;
                // Only the bottom block of a glass stack is taken, so each pane column yields one
                // anchor at sill height.
                if (PeekFromWindowGoal.isWindow(level.m_8055_(here.m_7495_()))) continue;
                BlockPos below = here.m_7495_();
                // The glass must rest on a block with collision; glass that floats above air is
                // skipped.
                if (level.m_8055_(below).m_60812_(level, below).m_83281_()) continue;
                Vec3 its = Vec3.m_82512_(here);
                Vec3 to = horizontal(its.m_82546_(eye), null);
                // The direction is snapped to a cardinal axis so that outside and lateral offsets
                // land on whole neighbouring blocks. A window straight above or below the eye
                // gives null and is skipped.
                to = snapToAxis(to);
                if (to == null || (minimumDot > -1.0 && (facing == null || to.m_82526_(facing) < minimumDot))) continue;
                // This is the horizontal perpendicular, to rotated 90 degrees, so it runs along
                // the wall.
                Vec3 lateral = new Vec3(-to.f_82481_, 0, to.f_82479_);
                BlockPos chosen = frameColumnNear(level, here, lateral, eye);
                BlockPos outside = offset(chosen, to);
                if (!isRoomForBody(level, outside)) {
                    // Fall back to the found glass column if the edge column has no room.
                    chosen = here;
                    outside = offset(chosen, to);
                    if (!isRoomForBody(level, outside)) continue;
                }
                found[0] = chosen;
                return true;
            }
            return false;
        });
        return found[0];
    }

    /** Picks the edge column of a glass run on the eye's side when that edge stands on solid ground. */
    private static BlockPos frameColumnNear(Level level, BlockPos glass,
                                          Vec3 lateral, Vec3 eye) {
        // The search only walks along the run when glass lies on both sides. A glass block already
        // at an edge is kept as it is.
        boolean plus = PeekFromWindowGoal.isWindow(level.m_8055_(offset(glass, lateral)));
        boolean minus = PeekFromWindowGoal.isWindow(level.m_8055_(offset(glass, lateral.m_82490_(-1.0))));
        if (!plus || !minus) return glass;
        // Walk along the run toward the side the eye is on.
        double side = (eye.f_82479_ - (glass.m_123341_() + 0.5)) * lateral.f_82479_
                + (eye.f_82481_ - (glass.m_123343_() + 0.5)) * lateral.f_82481_;
        Vec3 dir = side >= 0 ? lateral : lateral.m_82490_(-1.0);
        BlockPos edge = glass;
        for (int i = 1; i <= WINDOW_WIDTH_SCAN; i++) {
            BlockPos next = offset(glass, dir.m_82490_(i));
            if (!PeekFromWindowGoal.isWindow(level.m_8055_(next))) break;
            edge = next;
        }
        if (edge.equals(glass)) return glass;
        BlockPos below = edge.m_7495_();
        // An edge that sits on glass or on open air is not a usable sill, so the original column
        // is kept.
        if (PeekFromWindowGoal.isWindow(level.m_8055_(below))
                || level.m_8055_(below).m_60812_(level, below).m_83281_()) {
            return glass;
        }
        return edge;
    }

    public static Vec3 windowSpot2(Level level, BlockPos glass, Player player) {
        Vec3 center = Vec3.m_82512_(glass);
        Vec3 outward = outwardDirection(glass, player);
        if (outward == null) return null;
        // The ground search starts in the column just outside the glass, on the far side from the
        // player.
        int footY = footNearWindow(level, offset(glass, outward), glass.m_123342_());
        if (footY == NO_GROUND) return null;
        // The body stands 0.62 blocks out from the block center, which is 0.12 beyond the glass
        // face, so it reads as pressed against the outside.
        double x = center.f_82479_ + outward.f_82479_ * OUTSIDE_STANDOFF;
        double z = center.f_82481_ + outward.f_82481_ * OUTSIDE_STANDOFF;
        return new Vec3(x, footY, z);
    }

    /** Cardinal direction from the player toward the window. */
    private static Vec3 outwardDirection(BlockPos glass, Player player) {
        Vec3 center = Vec3.m_82512_(glass);
        return snapToAxis(horizontal(center.m_82546_(player.m_20182_()), null));
    }

    /** Sets the exit direction and model mirroring for the given window and player. */
    private void syncSide(BlockPos glass, Player player) {
        Vec3 outward = outwardDirection(glass, player);
        if (outward == null) {
            this.exitDirection = new Vec3(1.0, 0.0, 0.0);
            this.mob.setWindow2Mirror(false);
            return;
        }
        // This is the direction the player sees as right when facing outward, and mirroring
        // follows whether the exit runs that way.
        Vec3 screenRight = new Vec3(-outward.f_82481_, 0.0, outward.f_82479_);
        Vec3 ownSide = ownSide(this.level(), glass, screenRight, player);
        this.exitDirection = ownSide;
        this.mob.setWindow2Mirror(ownSide.m_82526_(screenRight) > 0.0);
    }

    /** Foot Y on the first support below the outside column, or {@link #NO_GROUND}. */
    private static int outdoorGroundY(Level level, BlockPos outsideColumn) {
        BlockPos probe = outsideColumn;
        for (int i = 0; i <= GROUND_SCAN_DOWN; i++) {
            // The foot Y is one block above the first non-passable block. Up to 17 blocks are
            // checked, from the start column down to 16 below it.
            if (!isPassable(level, probe)) return probe.m_123342_() + 1;
            probe = probe.m_7495_();
        }
        return NO_GROUND;
    }

    /**
     * Returns the foot Y of the first support at most {@link #MAX_SILL_DROP}
     * blocks below the window, otherwise the result of the deeper ground search.
     */
    private static int footNearWindow(Level level, BlockPos outsideColumn, int windowY) {
        // The probe is raised to window height so that a low outside column does not skip support
        // that lies level with the sill.
        if (windowY > outsideColumn.m_123342_()) {
            outsideColumn = new BlockPos(outsideColumn.m_123341_(), windowY, outsideColumn.m_123343_());
        }
        int bottom = windowY - MAX_SILL_DROP;
        for (BlockPos probe = outsideColumn; probe.m_123342_() >= bottom; probe = probe.m_7495_()) {
            if (!isPassable(level, probe)) return probe.m_123342_() + 1;
        }
        return outdoorGroundY(level, outsideColumn);
    }

    /**
     * The lateral direction toward the nearer end of the glass run; a tie
     * falls back to the side the player stands on.
     */
    private static Vec3 ownSide(Level level, BlockPos glass, Vec3 lateral, Player player) {
        int plus = 0;
        while (plus < WINDOW_WIDTH_SCAN
                && PeekFromWindowGoal.isWindow(
                        level.m_8055_(offset(glass, lateral.m_82490_(plus + 1))))) plus++;
        int minus = 0;
        while (minus < WINDOW_WIDTH_SCAN
                && PeekFromWindowGoal.isWindow(
                        level.m_8055_(offset(glass, lateral.m_82490_(-(minus + 1))))) ) minus++;
        // This is positive when more glass lies on the minus side, meaning the plus end is nearer,
        // so the exit slides toward plus. For example, minus 3 and plus 1 gives 1.0, which returns
        // lateral.
        double offsetFromCenter = (minus - plus) / 2.0;
        if (offsetFromCenter > 0.001) return lateral;
        if (offsetFromCenter < -0.001) return lateral.m_82490_(-1.0);
        double playerSide = player.m_20182_().m_82546_(Vec3.m_82512_(glass)).m_82526_(lateral);
        return playerSide < 0.0 ? lateral.m_82490_(-1.0) : lateral;
    }

    /** Offsets a position by the rounded horizontal components of a direction. */
    private static BlockPos offset(BlockPos pos, Vec3 direction) {
        // Rounding turns a scaled cardinal vector, such as (0,0,-3), into an exact block step.
        return pos.m_7918_((int) Math.round(direction.f_82479_), 0, (int) Math.round(direction.f_82481_));
    }

    /** The outside column must have support close below and a clear body volume. */
    private static boolean isRoomForBody(Level level, BlockPos outside) {
        int footY = footNearWindow(level, outside, outside.m_123342_());
        // The support must not be above the outside block and must be at most 6 blocks below it. A
        // deeper result from the fallback ground search is rejected.
        if (footY == NO_GROUND || footY > outside.m_123342_()
                || outside.m_123342_() - footY > MAX_SILL_DROP) return false;
        int top = footY + BODY_CLEARANCE;
        // Three passable blocks are needed from the foot up; window blocks count as passable here.
        for (int y = footY; y < top; y++) {
            if (!isPassable(level, new BlockPos(outside.m_123341_(), y, outside.m_123343_()))) return false;
        }
        return true;
    }

    /** Blocks without collision, and window blocks, count as passable. */
    private static boolean isPassable(Level level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        return state.m_60812_(level, pos).m_83281_()
                || PeekFromWindowGoal.isWindow(state);
    }

    private void tickWatching() {
        this.mob.setModelVisible(true);
        this.mob.setPeek(0.0F);
        this.mob.setLean(0.0F);
        pinToWindow();
        // This is a hard cap on time at the window whether or not the player looks, so a body is
        // never stuck watching forever.
        if (++this.lifetimeTicks >= lifetime()) {
            startExiting();
            return;
        }
        if (!ensureWatcher()) return;
        this.mob.m_21563_().m_24960_(this.watcher, 40.0F, 40.0F);

        boolean watchedNow = isWatched(this.watcher);
        if (watchedNow) {
            this.discovered = true;
            this.watchTicks++;
            this.unwatchedTicks = 0;
        } else if (this.discovered && ++this.unwatchedTicks > WATCH_RESET) {
            this.watchTicks = 0;
        }

        // Sight checks run every 3 ticks and add 3 each time. 30 blocked checks in a row (90
        // ticks) make the body vanish, and any clear check resets the count.
        if (this.discovered && --this.sightCooldown <= 0) {
            this.sightCooldown = SIGHT_CHECK_INTERVAL;
            if (isSightBlocked(this.watcher)) {
                this.blockedTicks += SIGHT_CHECK_INTERVAL;
                if (this.blockedTicks >= BLOCKED_LIMIT) {
                    startVanishing();
                    return;
                }
            } else {
                this.blockedTicks = 0;
            }
        }
        if (this.discovered && this.watchTicks >= this.watchTarget) {
            startExiting();
        }
    }

    /** Holds the body still at its rest position. */
    private void pinToWindow() {
        if (this.restPosition == null) return;
        this.mob.m_20256_(Vec3.f_82478_);
        this.mob.m_6034_(this.restPosition.f_82479_, this.restPosition.f_82480_, this.restPosition.f_82481_);
    }

    private void tickExiting() {
        this.mob.setModelVisible(true);
        if (this.restPosition == null || this.exitDirection == null) {
            startVanishing();
            return;
        }
        // Progress is clamped to 1 so the body stops at the full exit distance. Math.max avoids
        // dividing by zero.
        float progress = Math.min(1.0F,
                (float) this.phaseTicks / Math.max(1, exitTicks()));
        Vec3 spot = this.restPosition.m_82549_(this.exitDirection.m_82490_(exitDistance() * progress));
        this.mob.m_20256_(Vec3.f_82478_);
        this.mob.m_6034_(spot.f_82479_, spot.f_82480_, spot.f_82481_);
        if (progress >= 1.0F) startVanishing();
    }

    private void tickVanishing() {
        this.mob.setModelVisible(false);
        // The body is hidden right away but discarded only after 2 ticks, likely so the hidden
        // state reaches clients first.
        if (this.phaseTicks >= VANISH_DELAY) {
            this.mob.m_146870_();
        }
    }

    private void startExiting() {
        this.mob.m_21573_().m_26573_();
        setPhase(Phase.EXITING);
    }

    private void startVanishing() {
        this.mob.m_21573_().m_26573_();
        this.mob.setModelVisible(false);
        setPhase(Phase.VANISHING);
    }

    private boolean playerCameOutside(Player player) {
        if (player == null || this.window == null || this.restPosition == null) return false;
        Vec3 center = Vec3.m_82512_(this.window);
        Vec3 outward = horizontal(this.restPosition.m_82546_(center), null);
        if (outward == null) return false;
        Vec3 delta = player.m_20182_().m_82546_(center);
        // Only the horizontal distance past the window center along the outward side is measured.
        // More than 0.5 means the player stands beyond the glass plane.
        return delta.f_82479_ * outward.f_82479_ + delta.f_82481_ * outward.f_82481_ > OUTSIDE_SIDE_MARGIN;
    }

    private boolean ensureWatcher() {
        if (this.watcher != null && this.watcher.m_6084_() && !this.watcher.m_5833_()
                && this.mob.m_20280_(this.watcher) <= PLAYER_RANGE * PLAYER_RANGE) return true;
        this.watcher = this.mob.observer(PLAYER_RANGE);
        return this.watcher != null && this.watcher.m_6084_() && !this.watcher.m_5833_();
    }

    private void snapTo(Vec3 target) {
        if (target == null) return;
        this.mob.m_21573_().m_26573_();
        this.mob.m_20256_(Vec3.f_82478_);
        this.mob.m_6034_(target.f_82479_, target.f_82480_, target.f_82481_);
    }

    /** Is the player roughly facing the body and close enough to see it? */
    private boolean isWatched(Player player) {
        Vec3 eye = player.m_20299_(1.0F);
        Vec3 target = this.mob.m_20182_().m_82520_(0, visibleCenter(), 0);
        Vec3 toBody = target.m_82546_(eye);
        double dist = toBody.m_82553_();
        if (dist < SEEN_MIN_DIST || dist > SEEN_MAX_DIST) return false;
        Vec3 dir = toBody.m_82490_(1.0 / dist);
        // A value above 0.9 means the body lies within about 25.8 degrees of the view direction.
        return dir.m_82526_(player.m_20252_(1.0F)) > SEEN_COS;
    }

    private static Vec3 horizontal(Vec3 vector, Vec3 fallback) {
        Vec3 flat = new Vec3(vector.f_82479_, 0.0, vector.f_82481_);
        // Nearly vertical vectors cannot give a horizontal direction, so the fallback is returned;
        // every caller here passes null.
        return flat.m_82556_() < 1.0E-6 ? fallback : flat.m_82541_();
    }

    private boolean isSightBlocked(Player player) {
        return SightLines.boardAllBlocked(this.level(), this.mob, player.m_20299_(1.0F),
                this.mob.m_20182_(), boardHalfWidth(), boardBottom(), boardHeight(), true);
    }

    /** Snap a horizontal direction to the dominant cardinal axis. */
    private static Vec3 snapToAxis(Vec3 direction) {
        if (direction == null) return null;
        // Ties go to the X axis, and a zero component counts as positive.
        if (Math.abs(direction.f_82479_) >= Math.abs(direction.f_82481_)) {
            double sign = direction.f_82479_ >= 0.0 ? 1.0 : -1.0;
            return new Vec3(sign, 0.0, 0.0);
        }
        double sign = direction.f_82481_ >= 0.0 ? 1.0 : -1.0;
        return new Vec3(0.0, 0.0, sign);
    }
}
