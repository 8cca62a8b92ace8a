/*
 * Drives a window-type stalker that appears just outside a glass window near a player, stares in,
 * and then either sinks away or breaks the glass and jumpscares before removing itself. Each step
 * runs one phase handler, in the order SEEKING → WATCHING → (GLASS_BREAK → JUMPSCARE) or EXITING →
 * VANISHING, and vanishing ends with removal. The handlers share the chosen window block, the
 * pinned restPosition, the current watcher and several tick counters, which start() and
 * resetDiscovery() re-initialise. The static helpers take the level explicitly, so window search,
 * spot placement and the glass-piercing sight test work without a goal instance.
 */
package cn.ixvemex.generated.twixxelsstalkerltwix.entity.ai;

import cn.ixvemex.generated.twixxelsstalkerltwix.GeneratedMod;
import cn.ixvemex.generated.twixxelsstalkerltwix.entity.StalkerEntity;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class PeekFromWindowGoal extends Goal {

    /**
     * Plays the sound at the mob's x and z but at the caller's height; callers pass mob y plus
     * visibleCenter() so it comes from the visible body.
     */
    public static void playWindowKnock(Level level, StalkerEntity mob, double soundY, SoundEvent sound) {
        level.m_6263_(null, mob.m_20185_(), soundY, mob.m_20189_(), sound, SoundSource.HOSTILE, 1.0f, 1.0f);
    }

    /**
     * Phases advance only forward; VANISHING is terminal and ends with the mob's removal.
     */
    private enum Phase {
        SEEKING,
        WATCHING,
        GLASS_BREAK,
        JUMPSCARE,
        EXITING,
        VANISHING
    }

    /**
     * Ticks between window searches while SEEKING, counted down in scanCooldown.
     */
    private static final int SCAN_INTERVAL = 20;
    private static final double PLAYER_RANGE = 50.0;
    public static final double WINDOW_SEARCH_RANGE = 64.0;
    /**
     * Minimum horizontal distance from the player's eye for a naturally spawned mob; other spawns
     * use 0.5.
     */
    public static final double NATURAL_MIN_DIST = 3.0;
    /**
     * Half-height of the vertical scan band around the eye, further clamped to the level's height
     * limits.
     */
    public static final int WINDOW_SCAN_VERTICAL = 32;
    /**
     * Offset from the glass centre outward, so the mob rests 0.12 past the block face (0.62 -
     * 0.5).
     */
    private static final double OUTSIDE_STANDOFF = 0.62;
    private static final double OUTSIDE_SIDE_MARGIN = 0.5;
    /**
     * watchTarget is WATCH_MIN plus a random value below WATCH_SPAN, i.e. 120 to 180 ticks of
     * being watched.
     */
    private static final int WATCH_MIN = 120;
    private static final int WATCH_SPAN = 61;
    /**
     * After more than this many consecutive unwatched ticks, accumulated watch time drops back to
     * zero.
     */
    private static final int WATCH_RESET = 30;

    /**
     * Chance, rolled once when watchTarget is reached, of breaking the glass instead of sinking
     * away.
     */
    private static final float GLASS_BREAK_CHANCE = 0.25f;
    /**
     * Watched ticks needed in GLASS_BREAK before the jumpscare; they accumulate and are not reset
     * by looking away.
     */
    private static final int KILL_WATCH_TICKS = 60;

    /**
     * Consecutive unwatched ticks tolerated in GLASS_BREAK before the mob gives up and exits.
     */
    private static final int KILL_GRACE_TICKS = 30;

    private static final int VANISH_DELAY = 2;

    /**
     * Only ticks with a player in range count toward this limit, and only while undiscovered.
     */
    private static final int UNDISCOVERED_LIFETIME = 3600;
    /**
     * Cosine threshold between the look vector and the direction to the mob, about 25.8 degrees.
     */
    private static final double SEEN_COS = 0.9;
    /**
     * Closer than this the direction is unreliable, so the player is treated as watching.
     */
    private static final double SEEN_DEGENERATE_DIST = 0.05;
    private static final double SEEN_MAX_DIST = 32.0;

    /**
     * Blocked time is added in steps of SIGHT_CHECK_INTERVAL, so 30 blocked checks in a row
     * trigger vanishing.
     */
    private static final int BLOCKED_LIMIT = 90;
    private static final int SIGHT_CHECK_INTERVAL = 3;

    private final StalkerEntity mob;
    private Phase phase = Phase.SEEKING;
    private int phaseTicks;
    private int scanCooldown;

    private int lifetimeTicks;

    private int exitTicks;

    /**
     * Filled from exitSide() when a window is adopted or exiting starts.
     */
    private Vec3 exitDirection;

    /**
     * Set on the first watched tick and kept until resetDiscovery(); it disables the undiscovered
     * timeouts in the step method.
     */
    private boolean discovered;
    private int watchTicks;
    private int watchTarget;
    private int unwatchedTicks;
    private int sightCooldown;
    private int blockedTicks;
    private int killWatchTicks;
    private boolean windowBroken;
    private Player watcher;
    /**
     * Lowest glass block of the chosen window; restPosition is where the mob is pinned every tick
     * while visible.
     */
    private BlockPos window;

    private Vec3 restPosition;

    public PeekFromWindowGoal(StalkerEntity mob) {
        this.mob = mob;
        // Claims MOVE and LOOK so other goals using those flags cannot run alongside this one.
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    private Level level() {
        return this.mob.m_9236_();
    }

    private boolean isWindow5() {
        return this.mob.getVariant() == StalkerEntity.Variant.WINDOW5;
    }

    /**
     * Height above the mob's feet that acts as its visible centre, used for sounds and as the
     * point players must look at.
     */
    private double visibleCenter() {
        return this.isWindow5() ? 1.444000005722046 : 0.5545859336853027;
    }

    private double boardHalfWidth() {
        float width = this.isWindow5() ? 1.6836343f : 0.8975957f;
        return width * 0.5;
    }

    private double boardHeight() {
        return this.isWindow5() ? 2.200000047683716 : 0.8999999761581421;
    }

    /**
     * Rounds x and z, so an axis-aligned unit vector scaled by n gives an exact n-block step, e.g.
     * (0,0,-1)*3 → z-3.
     */
    private static BlockPos offset(BlockPos pos, Vec3 direction) {
        return pos.m_7918_(
                (int)Math.round(direction.f_82479_),
                0,
                (int)Math.round(direction.f_82481_)
        );
    }

    // Picks the sideways direction along the wall with fewer adjacent window blocks.
    private static Vec3 exitSide(Level level, BlockPos glass, Player player) {
        // Without a glass block it defaults to +x; without a player lateral is +x, otherwise
        // outward (player toward glass, snapped) rotated 90°: (-z,0,x).
        if (glass == null) {
            return new Vec3(1.0, 0.0, 0.0);
        }
        Vec3 outward = player == null
                ? null
                : snapToAxis(horizontal(Vec3.m_82512_(glass).m_82546_(player.m_20182_())));
        Vec3 lateral = outward == null
                ? new Vec3(1.0, 0.0, 0.0)
                : new Vec3(-outward.f_82481_, 0.0, outward.f_82479_);
        // Counts up to 8 glass blocks each way; e.g. outward (1,0,0) gives lateral (0,0,1), and
        // plus=3, minus=1 returns (0,0,-1). Ties return +lateral.
        int plus = 0;
        while (plus < 8 && PeekFromWindowGoal.isWindow(level.m_8055_(PeekFromWindowGoal.offset(glass, lateral.m_82490_(plus + 1))))) {
            ++plus;
        }
        int minus = 0;
        while (minus < 8 && PeekFromWindowGoal.isWindow(level.m_8055_(PeekFromWindowGoal.offset(glass, lateral.m_82490_(-(minus + 1)))))) {
            ++minus;
        }
        if (plus < minus) {
            return lateral;
        }
        if (minus < plus) {
            return lateral.m_82490_(-1.0);
        }
        return lateral;
    }

    /**
     * Only WINDOW and WINDOW5 variants qualify, and only when the level check and the mob's own
     * check pass.
     */
    public boolean m_8036_() {
        return !this.level().m_5776_() && this.mob.m_6084_()
                && (this.mob.getVariant() == StalkerEntity.Variant.WINDOW
                        || this.mob.getVariant() == StalkerEntity.Variant.WINDOW5);
    }

    public boolean m_8045_() {
        return this.mob.m_6084_();
    }

    public boolean m_183429_() {
        return true;
    }

    /**
     * exitTicks starts at 24 ticks; scanCooldown 0 makes the first scan happen on the first
     * SEEKING step.
     */
    public void m_8056_() {
        this.window = null;
        this.restPosition = null;
        this.watcher = null;
        this.scanCooldown = 0;
        this.lifetimeTicks = 0;
        this.windowBroken = false;
        this.killWatchTicks = 0;
        this.exitTicks = 24;
        this.exitDirection = null;
        this.resetDiscovery();
        this.setPhase(Phase.SEEKING);
    }

    public void m_8041_() {
        this.mob.m_21573_().m_26573_();
        this.mob.setModelVisible(false);
    }

    /**
     * phaseTicks is bumped before dispatch, so a handler sees 1 on its first step after setPhase.
     */
    public void m_8037_() {
        ++this.phaseTicks;
        Player observer = this.mob.observer(PLAYER_RANGE);
        boolean playerNear = observer != null;
        // A player stepping onto the mob's side of the window makes it vanish, but only while it
        // is watching or about to strike.
        if ((this.phase == Phase.WATCHING || this.phase == Phase.GLASS_BREAK) && this.playerCameOutside(observer)) {
            this.startVanishing();
            return;
        }
        if (this.phase != Phase.VANISHING && !this.discovered) {
            if (this.mob.ambushIdleTimedOut(playerNear)) {
                this.startVanishing();
                return;
            }
            // The && short-circuit means lifetimeTicks grows only on steps with a player in range.
            if (playerNear && ++this.lifetimeTicks >= UNDISCOVERED_LIFETIME) {
                this.startVanishing();
                return;
            }
        }
        switch (this.phase) {
            case SEEKING -> this.tickSeeking();
            case WATCHING -> this.tickWatching();
            case GLASS_BREAK -> this.tickGlassBreaking();
            case JUMPSCARE -> this.tickJumpscare();
            case EXITING -> this.tickExiting();
            case VANISHING -> this.tickVanishing();
        }
    }

    /**
     * Zeroing phaseTicks makes per-phase timers (exit progress, vanish delay) count from the
     * switch.
     */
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
        this.killWatchTicks = 0;
        // Re-rolled on every reset, so each appearance waits a new random time.
        this.watchTarget = WATCH_MIN + this.mob.m_217043_().m_188503_(WATCH_SPAN);
    }

    private void tickSeeking() {
        this.mob.setModelVisible(false);
        BlockPos planted = this.mob.getPlantedWindow();
        // A planted mob keeps its current position as restPosition; if isPlanted() holds but no
        // window is stored, window stays null and exitSide() falls back to +x.
        if (this.mob.isPlanted() || planted != null) {
            this.restPosition = this.mob.m_20182_();
            this.window = planted;
            this.windowBroken = false;
            this.exitDirection = PeekFromWindowGoal.exitSide(this.level(), planted, this.mob.observer(PLAYER_RANGE));
            this.resetDiscovery();
            PeekFromWindowGoal.playWindowKnock(this.level(), this.mob, this.mob.m_20186_()
                    + this.visibleCenter(), GeneratedMod.WINDOW_STALKER_APPEAR.get());
            this.setPhase(Phase.WATCHING);
            return;
        }
        Player player = this.mob.observer(PLAYER_RANGE);
        if (player == null || player.m_5833_()) {
            return;
        }
        this.watcher = player;
        this.mob.m_21563_().m_24960_(player, 20.0f, 20.0f);
        // Pre-decrement: with cooldown 0 the scan runs now and then waits SCAN_INTERVAL steps.
        if (--this.scanCooldown > 0) {
            return;
        }
        this.scanCooldown = SCAN_INTERVAL;
        // requireFacing is true, so windows in front of the player are preferred before any
        // direction is accepted.
        BlockPos glass = PeekFromWindowGoal.findWindow(this.level(), player, player.m_20299_(1.0f), player.m_20252_(1.0f), WINDOW_SEARCH_RANGE, true, this.mob.isNaturalSpawn() ? NATURAL_MIN_DIST : 0.5D);
        if (glass == null) {
            return;
        }
        // windowSpot() returns null when the player is straight above or below the glass centre;
        // the scan is then retried later.
        Vec3 spot = PeekFromWindowGoal.windowSpot(this.level(), glass, player, this.mob.getVariant());
        if (spot == null) {
            return;
        }
        this.window = glass;
        this.restPosition = spot;
        this.exitDirection = PeekFromWindowGoal.exitSide(this.level(), glass, player);
        this.snapTo(spot);
        this.resetDiscovery();

        PeekFromWindowGoal.playWindowKnock(this.level(), this.mob, this.mob.m_20186_()
                + this.visibleCenter(), GeneratedMod.WINDOW_STALKER_APPEAR.get());
        this.setPhase(Phase.WATCHING);
    }

    /**
     * Uses a minimum distance of 0.5.
     */
    public static BlockPos findWindow(Level level, Entity source, Vec3 eye, Vec3 view, double range, boolean requireFacing) {
        return PeekFromWindowGoal.findWindow(level, source, eye, view, range, requireFacing, 0.5);
    }

    public static BlockPos findWindow(Level level, Entity source, Vec3 eye, Vec3 view, double range, boolean requireFacing, double minDist) {
        // First pass keeps only windows whose snapped direction has dot ≥ 0.2 with the flat view;
        // the second pass at -1.0 skips the facing test entirely.
        if (requireFacing) {
            BlockPos front = PeekFromWindowGoal.scanWindow(level, source, eye, view, range, minDist, 0.2);
            if (front != null) {
                return front;
            }
        }
        return PeekFromWindowGoal.scanWindow(level, source, eye, view, range, minDist, -1.0);
    }

    // Finds the nearest bottom window block resting on solid ground, with open air behind it and a clear line of sight.
    private static BlockPos scanWindow(Level level, Entity source, Vec3 eye, Vec3 view, double range, double minDist, double minDot) {
        BlockPos eyePos = BlockPos.m_274446_(eye);
        Vec3 flatView = PeekFromWindowGoal.horizontal(view);
        // One-element array so the lambda can hand its result back out.
        BlockPos[] found = new BlockPos[1];
        int scanBottom = Math.max(level.m_141937_(), eyePos.m_123342_() - WINDOW_SCAN_VERTICAL);
        int scanTop = Math.min(level.m_151558_() - 1, eyePos.m_123342_() + WINDOW_SCAN_VERTICAL);
        // nearest() walks square rings outward; returning true from the visitor stops the whole
        // scan.
        RadialScan.nearest(level, eyePos, minDist, range, (x, z, distance) -> {
            if (!BlockFilters.columnMayHave(level, x, z, scanBottom, scanTop, PeekFromWindowGoal::isWindow)) {
                return false;
            }
            for (int y = scanBottom; y <= scanTop; ++y) {
                BlockPos here = new BlockPos(x, y, z);
                // Only the lowest glass block of a stack qualifies: its own block must be glass
                // and the one below must not.
                if (!PeekFromWindowGoal.isWindow(level.m_8055_(here)) || PeekFromWindowGoal.isWindow(level.m_8055_(here.m_7495_()))) continue;
                BlockPos below = here.m_7495_();
                if (level.m_8055_(below).m_60812_(level, below).m_83281_()) continue;
                Vec3 center = Vec3.m_82512_(here);
                // Null when the eye is directly above or below the block centre, which leaves no
                // side to stand on.
                Vec3 to = PeekFromWindowGoal.snapToAxis(PeekFromWindowGoal.horizontal(center.m_82546_(eye)));
                if (to == null) continue;
                if (minDot > -1.0 && (flatView == null || to.m_82526_(flatView) < minDot)) continue;
                // The neighbour one block further along that axis is the far side of the glass
                // from the player, where the mob will stand.
                BlockPos outside = here.m_7918_((int)Math.round(to.f_82479_), 0, (int)Math.round(to.f_82481_));
                if (PeekFromWindowGoal.isWindow(level.m_8055_(outside))
                        || !level.m_8055_(outside).m_60812_(level, outside).m_83281_()
                        || PeekFromWindowGoal.sightBlocked(level, source, eye, Vec3.m_82512_(here))) continue;
                found[0] = here;
                return true;
            }
            return false;
        });
        return found[0];
    }

    public static Vec3 windowSpot(Level level, BlockPos glass, Player player) {
        // Uses the WINDOW variant's sink depth.
        return PeekFromWindowGoal.windowSpot(level, glass, player, StalkerEntity.Variant.WINDOW);
    }

    /**
     * E.g. glass (10,64,5), player at (5.5,64,5.5): outward (1,0,0), x = 10.5 + 0.62 = 11.12, z =
     * 5.5, y = 64 - 0.20917185 ≈ 63.79.
     */
    public static Vec3 windowSpot(Level level, BlockPos glass, Player player, StalkerEntity.Variant variant) {
        Vec3 center = Vec3.m_82512_(glass);
        Vec3 outward = PeekFromWindowGoal.snapToAxis(PeekFromWindowGoal.horizontal(center.m_82546_(player.m_20182_())));
        if (outward == null) {
            return null;
        }
        double x = center.f_82479_ + outward.f_82479_ * OUTSIDE_STANDOFF;
        double z = center.f_82481_ + outward.f_82481_ * OUTSIDE_STANDOFF;
        float hidden = variant == StalkerEntity.Variant.WINDOW5 ? 0.944f : 0.20917185f;
        // y is measured from the block's base, not its centre, lowered by the variant's hidden
        // depth.
        return new Vec3(x, (double)glass.m_123342_() - hidden, z);
    }

    /**
     * Keeps only the dominant horizontal axis with its sign; e.g. (0.6,0,-0.8) → (0,0,-1), and a
     * tie like (0.7,0,0.7) goes to x → (1,0,0).
     */
    static Vec3 snapToAxis(Vec3 direction) {
        if (direction == null) {
            return null;
        }
        if (Math.abs(direction.f_82479_) >= Math.abs(direction.f_82481_)) {
            double sign = direction.f_82479_ >= 0.0 ? 1.0 : -1.0;
            return new Vec3(sign, 0.0, 0.0);
        }
        double sign = direction.f_82481_ >= 0.0 ? 1.0 : -1.0;
        return new Vec3(0.0, 0.0, sign);
    }

    public static boolean isWindow(BlockState state) {
        return BlockFilters.isGlass(state);
    }

    /**
     * Same test as isWindow but kept separate for the ray test in sightBlocked().
     */
    private static boolean isSightTransparent(BlockState state) {
        return BlockFilters.isGlass(state);
    }

    private void tickWatching() {
        this.mob.setModelVisible(true);
        this.mob.setPeek(0.0f);
        this.mob.setLean(0.0f);
        this.pinToWindow();
        if (!this.ensureWatcher()) {
            return;
        }
        this.mob.m_21563_().m_24960_(this.watcher, 40.0f, 40.0f);
        // Looking away only zeroes watchTicks after more than WATCH_RESET consecutive steps; e.g.
        // 100 watched, then 31 away → 0, and the count restarts.
        boolean watchedNow = this.isWatched(this.watcher);
        if (watchedNow) {
            this.discovered = true;
            ++this.watchTicks;
            this.unwatchedTicks = 0;
        } else if (this.discovered && ++this.unwatchedTicks > WATCH_RESET) {
            this.watchTicks = 0;
        }
        if (this.discovered) {
            // Checks every SIGHT_CHECK_INTERVAL steps, starting at once because sightCooldown
            // begins at 0; any clear check zeroes blockedTicks.
            if (--this.sightCooldown <= 0) {
                this.sightCooldown = SIGHT_CHECK_INTERVAL;
                if (this.isSightBlocked(this.watcher)) {
                    this.blockedTicks += SIGHT_CHECK_INTERVAL;
                    if (this.blockedTicks >= BLOCKED_LIMIT) {
                        this.startVanishing();
                        return;
                    }
                } else {
                    this.blockedTicks = 0;
                }
            }
            // Rolled on every step once reached, but either outcome leaves WATCHING, so it is
            // rolled only once.
            if (this.watchTicks >= this.watchTarget) {
                if (this.mob.m_217043_().m_188501_() < GLASS_BREAK_CHANCE) {
                    this.startGlassBreaking();
                } else {
                    this.startExiting();
                }
            }
        }
    }

    /**
     * Re-applied every step so the mob cannot drift or fall from its spot while visible.
     */
    private void pinToWindow() {
        if (this.restPosition != null) {
            this.mob.m_20256_(Vec3.f_82478_);
            this.mob.m_6034_(this.restPosition.f_82479_, this.restPosition.f_82480_, this.restPosition.f_82481_);
        }
    }

    private void startGlassBreaking() {
        this.mob.m_21573_().m_26573_();
        // Broken at the start of the phase, before the player has to keep watching.
        this.breakWindow();
        this.killWatchTicks = 0;
        this.unwatchedTicks = 0;
        this.setPhase(Phase.GLASS_BREAK);
    }

    private void tickGlassBreaking() {
        this.mob.setModelVisible(true);
        this.mob.setPeek(0.0f);
        this.mob.setLean(0.0f);
        this.pinToWindow();
        if (!this.ensureWatcher()) {
            return;
        }
        this.mob.m_21563_().m_24960_(this.watcher, 40.0f, 40.0f);
        // Watching resets the grace counter; e.g. 40 watched, 20 away, 20 watched reaches
        // KILL_WATCH_TICKS.
        if (this.isWatched(this.watcher)) {
            this.unwatchedTicks = 0;
            if (++this.killWatchTicks >= KILL_WATCH_TICKS) {
                this.startJumpscare();
            }
        } else if (++this.unwatchedTicks > KILL_GRACE_TICKS) {
            this.startExiting();
        }
    }

    private void startJumpscare() {
        // A missing or invalid watcher falls back to a normal exit instead of a jumpscare.
        if (this.watcher == null || !this.watcher.m_6084_()) {
            this.startExiting();
            return;
        }
        this.mob.m_21573_().m_26573_();
        this.mob.startJumpscare(this.watcher, GeneratedMod.JUMPSCARE.get());
        this.setPhase(Phase.JUMPSCARE);
    }

    private void tickJumpscare() {
        this.mob.setModelVisible(true);
        this.pinToWindow();
        // Stays pinned until the mob reports the jumpscare is over.
        if (!this.mob.isJumpscaring()) {
            this.startVanishing();
        }
    }

    private void breakWindow() {
        if (this.window == null || this.windowBroken) {
            return;
        }
        // Flag is set before the block checks, so a non-glass or unbreakable block is never tried
        // again.
        this.windowBroken = true;
        BlockState state = this.level().m_8055_(this.window);
        if (PeekFromWindowGoal.isWindow(state) && BlockFilters.isBreakable(this.level(), this.window, state)) {
            this.level().m_46961_(this.window, false);
        }
    }

    // Sinks the mob below the window sill over exitTicks.
    private void tickExiting() {
        this.mob.setModelVisible(true);
        if (this.restPosition == null) {
            this.startVanishing();
            return;
        }
        // Progress is phaseTicks/exitTicks capped at 1; with 24 ticks, step 12 gives 0.5 and y =
        // rest - 0.575, and step 24 ends at -1.15 and starts vanishing. Math.max guards a zero
        // exitTicks.
        float progress = Math.min(1.0f, (float)this.phaseTicks / (float)Math.max(1, this.exitTicks));
        double y = this.restPosition.f_82480_ - (double)(1.15f * progress);
        this.mob.m_20256_(Vec3.f_82478_);
        this.mob.m_6034_(this.restPosition.f_82479_, y, this.restPosition.f_82481_);
        if (progress >= 1.0f) {
            this.startVanishing();
        }
    }

    private void tickVanishing() {
        this.mob.setModelVisible(false);
        // E.g. phaseTicks reaches 2 on the second step after the switch, and the mob is removed
        // then.
        if (this.phaseTicks >= VANISH_DELAY) {
            this.mob.m_146870_();
        }
    }

    private void startExiting() {
        this.mob.m_21573_().m_26573_();
        this.exitTicks = 24;
        // Keeps a side already chosen when the window was adopted.
        if (this.exitDirection == null) {
            this.exitDirection = PeekFromWindowGoal.exitSide(this.level(), this.window, this.watcher);
        }
        this.setPhase(Phase.EXITING);
        this.level().m_6263_(null, this.mob.m_20185_(), this.mob.m_20186_()
                + this.visibleCenter(), this.mob.m_20189_(), GeneratedMod.WINDOW_STALKER_LEAVE.get(), SoundSource.HOSTILE, 1.0f, 1.0f);
    }

    private void startVanishing() {
        this.mob.m_21573_().m_26573_();
        this.mob.setModelVisible(false);
        this.setPhase(Phase.VANISHING);
    }

    // True once the player has moved past the window onto the mob's side.
    private boolean playerCameOutside(Player player) {
        // Without a window or rest position there is no side to compare, so it never triggers.
        if (player == null || this.window == null || this.restPosition == null) {
            return false;
        }
        Vec3 center = Vec3.m_82512_(this.window);
        Vec3 outward = PeekFromWindowGoal.horizontal(this.restPosition.m_82546_(center));
        if (outward == null) {
            return false;
        }
        Vec3 delta = player.m_20182_().m_82546_(center);
        // Dot of the player's offset with the outward direction; e.g. outward (1,0,0) and player
        // 0.8 past centre → 0.8 > 0.5, true.
        return delta.f_82479_ * outward.f_82479_ + delta.f_82481_ * outward.f_82481_ > OUTSIDE_SIDE_MARGIN;
    }

    private boolean ensureWatcher() {
        // 2500 is PLAYER_RANGE squared (50 × 50); a watcher failing any check is replaced by a
        // fresh observer() lookup.
        if (this.watcher != null && this.watcher.m_6084_() && !this.watcher.m_5833_()
                && this.mob.m_20280_(this.watcher) <= 2500.0) {
            return true;
        }
        this.watcher = this.mob.observer(PLAYER_RANGE);
        return this.watcher != null && this.watcher.m_6084_() && !this.watcher.m_5833_();
    }

    private void snapTo(Vec3 target) {
        if (target == null) {
            return;
        }
        this.mob.m_21573_().m_26573_();
        this.mob.m_20256_(Vec3.f_82478_);
        this.mob.m_6034_(target.f_82479_, target.f_82480_, target.f_82481_);
    }

    private boolean isWatched(Player player) {
        Vec3 eye = player.m_20299_(1.0f);
        // Target is the visible centre, not the feet.
        Vec3 target = this.mob.m_20182_().m_82520_(0.0, this.visibleCenter(), 0.0);
        Vec3 delta = target.m_82546_(eye);
        double distance = delta.m_82553_();
        if (distance > SEEN_MAX_DIST) {
            return false;
        }
        if (distance < SEEN_DEGENERATE_DIST) {
            return true;
        }
        // Normalises delta and compares it with the look vector; e.g. delta (10,0,0) and look
        // (0.95,0.31,0) give 0.95 > 0.9, so watched.
        double dot = delta.m_82490_(1.0 / distance).m_82526_(player.m_20252_(1.0f));
        return dot > SEEN_COS;
    }

    private boolean isSightBlocked(Player player) {
        // Uses the variant's board half-width and height; whether the mob vanishes for blocked
        // sight depends only on this result.
        return SightLines.boardAllBlocked(this.level(), this.mob, player.m_20299_(1.0f), this.mob.m_20182_(), this.boardHalfWidth(), 0.0, this.boardHeight(), true);
    }

    // Ray cast that passes through glass blocks, giving up after 8 hits.
    public static boolean sightBlocked(Level level, Entity source, Vec3 eye, Vec3 point) {
        Vec3 from = eye;
        double total = eye.m_82554_(point);
        // Eye and point coincide, so nothing can lie between them.
        if (total < 1.0E-4) {
            return false;
        }
        for (int bounce = 0; bounce < 8; ++bounce) {
            ClipContext context = new ClipContext(from, point, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, source);
            HitResult hit = level.m_45547_(context);
            if (hit.m_6662_() != HitResult.Type.BLOCK) {
                return false;
            }
            BlockPos pos = ((BlockHitResult)hit).m_82425_();
            // Any non-glass hit blocks sight; glass lets the ray continue.
            if (!PeekFromWindowGoal.isSightTransparent(level.m_8055_(pos))) {
                return true;
            }
            Vec3 dir = point.m_82546_(from).m_82490_(1.0 / Math.max(1.0E-4, from.m_82554_(point)));
            // Restarts 1.05 past the hit along the ray to clear the glass block; a restart at or
            // beyond the target distance means it was reached unobstructed.
            from = hit.m_82450_().m_82549_(dir.m_82490_(1.05));
            if (!(from.m_82554_(eye) < total)) return false;
        }
        // Eight glass layers without reaching the target still count as not blocked.
        return false;
    }

    private static Vec3 horizontal(Vec3 vector) {
        Vec3 flat = new Vec3(vector.f_82479_, 0.0, vector.f_82481_);
        // Drops y and normalises; returns null for a near-vertical input so callers can skip
        // directions without a horizontal part.
        return flat.m_82556_() < 1.0E-6 ? null : flat.m_82541_();
    }
}
