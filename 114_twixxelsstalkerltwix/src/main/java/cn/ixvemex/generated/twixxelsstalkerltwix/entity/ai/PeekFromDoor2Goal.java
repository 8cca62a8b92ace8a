package cn.ixvemex.generated.twixxelsstalkerltwix.entity.ai;

import cn.ixvemex.generated.twixxelsstalkerltwix.BedHide;
import cn.ixvemex.generated.twixxelsstalkerltwix.GeneratedMod;
import cn.ixvemex.generated.twixxelsstalkerltwix.entity.StalkerEntity;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * {@code DOOR2} behaviour: find a door near an observing player that has a
 * window or fence beside it, open the door and hold it open
 * ({@link Door2Lock}), then sit just outside the window and slowly extend an
 * arm toward the player.
 * <ol>
 *   <li><b>SEEKING</b> — wait for an observing player and scan for a door/window
 *       spot; model hidden.</li>
 *   <li><b>WATCHING</b> — pinned at the window, arm extending. If the player comes
 *       close, the jumpscare starts. When the timer runs out the player survives
 *       if hiding in a bed or not connected to the door; otherwise the jumpscare
 *       starts.</li>
 *   <li><b>SINKING</b> — retract the arm and sink down, then vanish.</li>
 *   <li><b>KILLING</b> — retract the arm while the jumpscare plays, then vanish.</li>
 *   <li><b>VANISHING</b> — hide the model and discard the mob shortly after.</li>
 * </ol>
 */
public class PeekFromDoor2Goal extends Goal {

    /** How far around the player to look for doors. */
    public static final double SEARCH_RANGE = 16.0;

    /** Search radius for windows around a door. */
    private static final int HEAD_RADIUS = 3;
    /**
     * How often to re-scan for a spot while idle. Scanning the whole volume
     * every tick is unnecessary; a ~2 s cadence keeps it cheap.
     */
    private static final int SCAN_INTERVAL = 40;
    /** Range for finding the watching player. */
    private static final double PLAYER_RANGE = 50.0;
    /** Horizontal offset of the seat from the window centre, on its outward side. */
    private static final double OUTSIDE_STANDOFF = 0.56;

    private enum Phase { SEEKING, WATCHING, SINKING, KILLING, VANISHING }

    private static final Direction[] HORIZONTALS = {
            Direction.EAST, Direction.WEST, Direction.NORTH, Direction.SOUTH};
    private static final int WINDOW_SCAN_DOWN = 4;
    private static final int WINDOW_SCAN_UP = 3;
    private static final int DOOR_CHECK_LIMIT = 12;
    private static final int WINDOW_CHECK_LIMIT = 12;
    /** Prevent the mob from standing inside the player; keep the preferred 4+ range. */
    private static final double MIN_PLAYER_DIST = 4.0;
    private static final int SINK_MIN = 12;
    private static final int SINK_SPAN = 9;
    private static final int VANISH_DELAY = 2;
    private static final float APPEAR_VOLUME = 3.0f;
    private static final int ARM_WAIT_TICKS = 20;
    private static final int ARM_EXTEND_TICKS = 90;
    private static final int ARM_RETRACT_TICKS = 20;

    private static final int APPROACH_GRACE = 10;

    private static final double APPROACH_CLOSER = 1.0;


    private static final int CONNECT_LIMIT = 6000;
    private static final int CONNECT_VERTICAL = 24;

    private final StalkerEntity mob;

    private Phase phase = Phase.SEEKING;
    private int phaseTicks;
    private int scanCooldown;
    private int sinkTicks;

    /** The player this descent is playing out for. */
    private Player watcher;
    private BlockPos window;
    private BlockPos door;
    private Vec3 restPosition;
    private double startDistance = Double.MAX_VALUE;
    private float armRetractFrom;

    public PeekFromDoor2Goal(StalkerEntity mob) {
        this.mob = mob;
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    private Level level() {
        return this.mob.m_9236_();
    }

    /** Eligible on the server for a living DOOR2 mob. */
    @Override
    public boolean m_8036_() {
        return !this.level().m_5776_() && this.mob.m_6084_()
                && this.mob.getVariant() == StalkerEntity.Variant.DOOR2;
    }

    @Override
    public boolean m_8045_() {
        return this.mob.m_6084_();
    }

    @Override
    public boolean m_183429_() {
        return true;
    }

    @Override
    public void m_8056_() {
        this.window = null;
        this.door = null;
        this.restPosition = null;
        this.watcher = null;
        this.scanCooldown = 0;
        this.startDistance = Double.MAX_VALUE;
        this.armRetractFrom = 0.0f;
        this.mob.setDoor2Arm(0.0f);
        // The appear sound plays each time the goal starts, before any spot is found.
        this.playAppearSound();
        this.setPhase(Phase.SEEKING);
    }

    private void playAppearSound() {
        this.level().m_6263_(null,
                this.mob.m_20185_(), this.mob.m_20186_() + 0.5545859336853027,
                this.mob.m_20189_(), GeneratedMod.DOOR2_APPEAR.get(),
                SoundSource.HOSTILE, APPEAR_VOLUME, 1.0f);
    }

    @Override
    public void m_8041_() {
        // Stopping the goal clears navigation, hides the model, resets the countdown and retracts
        // the arm, so no visible state from the descent outlives the goal.
        this.mob.m_21573_().m_26573_();
        this.mob.setModelVisible(false);
        this.mob.setHideTicks(0);
        this.mob.setDoor2Arm(0.0f);
    }

    @Override
    public void m_8037_() {
        this.phaseTicks++;
        boolean playerNear = this.mob.anyPlayerNear(PLAYER_RANGE);
        // The idle timeout never interrupts KILLING or VANISHING, so a jumpscare in progress
        // always plays out.
        if (this.phase != Phase.VANISHING && this.phase != Phase.KILLING
                && this.mob.ambushIdleTimedOut(playerNear)) {
            this.startVanishing();
            return;
        }
        switch (this.phase) {
        case SEEKING -> this.tickSeeking();
        case WATCHING -> this.tickWatching();
        case SINKING -> this.tickSinking();
        case KILLING -> this.tickKilling();
        case VANISHING -> this.tickVanishing();
        }
    }

    private void setPhase(Phase next) {
        this.phase = next;
        this.phaseTicks = 0;
    }

    private void tickSeeking() {
        this.mob.setModelVisible(false);
        Player player = this.mob.observer(PLAYER_RANGE);
        if (player == null || player.m_5833_()) return;
        this.watcher = player;
        this.mob.m_21563_().m_24960_(player, 20.0f, 20.0f);

        // The cooldown decreases only after an observer is found, so scans wait for a watching
        // player; starting at 0 makes the first scan happen at once.
        if (--this.scanCooldown > 0) return;
        this.scanCooldown = SCAN_INTERVAL;
        Spot spot = findSpot(this.level(), player);
        if (spot == null) return;

        this.window = spot.window();
        this.door = spot.door();
        this.restPosition = spot.windowSpot();
        this.snapTo(this.restPosition);
        this.mob.setDoor2Door(this.door);
        this.openDoorGroup(this.level(), this.door);
        // hideTicks serves as the WATCHING countdown: 600 ticks (30 s) before resolve() decides
        // the outcome.
        this.mob.setHideTicks(600);
        this.mob.setDoor2Arm(0.0f);
        // The distance at placement is the baseline that the approach check compares against.
        this.startDistance = this.mob.m_20270_(player);
        this.setPhase(Phase.WATCHING);
    }

    /** The mob's spot for one descent: the window, the seat outside it and the door. */
    public record Spot(BlockPos window, Vec3 windowSpot, BlockPos door) {}

    /**
     * Finds a mob spot around {@code player}: a nearby door with an open area
     * outside it and a usable window beside it. Errors are reported and treated
     * as no spot, since this runs from the goal tick.
     *
     * @return the spot, or {@code null} if no usable door/window is in range
     */
    public static Spot findSpot(Level level, Player player) {
        if (level == null || player == null) return null;
        try {
            int checked = 0;
            // Each door is accepted only when it is not too close to the player,
            // its outside is open, and a window beside it gives a usable seat.
            for (DoorCandidate door : collectDoors(level, player, SEARCH_RANGE)) {
                // The DOOR_CHECK_LIMIT counter rises before any filter runs, so rejected doors
                // count too; after twelve doors the search gives up even if later ones would fit.
                if (checked++ >= DOOR_CHECK_LIMIT) return null;
                if (horizontalDistance(level, door.door(), player) < MIN_PLAYER_DIST) continue;
                if (!BlockFilters.isOpenArea(level, door.outside())) continue;
                BlockPos window = findWindowNearDoor(level, player, door.door(), HEAD_RADIUS);
                if (window == null) continue;
                Vec3 spot = windowSpot(level, window, player);
                if (spot == null) continue;
                // The seat's own block must also be an open area, not just the door's outside,
                // because the model is placed there.
                if (!BlockFilters.isOpenArea(level, BlockPos.m_274446_(spot))) continue;
                if (horizontalDistance(level, window, player) < MIN_PLAYER_DIST) continue;
                return new Spot(window, spot, door.door());
            }
            return null;
        } catch (Throwable error) {
            GeneratedMod.reportError("门 + 窗组合（选点）", error);
            return null;
        }
    }

    private static double horizontalDistance(Level level, BlockPos pos, Player player) {
        double dx = pos.m_123341_() + 0.5 - player.m_20185_();
        double dz = pos.m_123343_() + 0.5 - player.m_20189_();
        return Math.sqrt(dx * dx + dz * dz);
    }

    /** Lower door halves near {@code player}, axis-aligned ones first, then nearest first. */
    private static List<DoorCandidate> collectDoors(Level level, Player player, double range) {
        BlockPos center = player.m_20183_();
        // The radius is rounded up so that the square loop covers the whole circle; corner cells
        // beyond range are skipped just below.
        int radius = Mth.m_14165_(range);
        List<DoorCandidate> doors = new ArrayList<>();
        for (int scanX = -radius; scanX <= radius; scanX++) {
            for (int scanZ = -radius; scanZ <= radius; scanZ++) {
                double distanceXZ = Math.sqrt(scanX * scanX + scanZ * scanZ);
                if (distanceXZ > range) continue;
                // Doors straight along the player's X or Z line get rank 0 and sort ahead of all
                // others, whatever their distance.
                boolean near = scanX == 0 || scanZ == 0;
                for (int scanY = -3; scanY <= 3; scanY++) {
                    BlockPos lower = center.m_7918_(scanX, scanY, scanZ);
                    if (!level.m_46805_(lower)) continue;
                    BlockState state = level.m_8055_(lower);
                    if (!BlockFilters.isDoor(state)
                            || !BlockFilters.isDoorLower(state)
                            || PeekFromDoorGoal.isLeftLeafOfDoubleDoor(level, lower, player)) {
                        continue;
                    }
                    BlockPos outside = PeekFromDoorGoal.outwardAir(level, lower, player);
                    if (outside == null || !level.m_46805_(outside)) continue;
                    // Sort distance is squared, measured from the block centre to the player's
                    // position; it is used only for ordering.
                    double distance = Vec3.m_82512_(lower).m_82557_(player.m_20182_());
                    doors.add(new DoorCandidate(lower, outside, distance, near ? 0 : 1));
                }
            }
        }
        doors.sort(Comparator.comparingInt(DoorCandidate::rank)
                .thenComparingDouble(DoorCandidate::distance));
        return doors;
    }

    /**
     * Finds a window or fence block around {@code door} that stands on a solid
     * block and has two free cells on its outward side. Only the outermost ring
     * found is kept; windows right of the door are preferred, then the most
     * rightward, those in front of the player, and the nearest.
     */
    private static BlockPos findWindowNearDoor(Level level, Player player, BlockPos door, int radius) {
        Vec3 playerPos = player.m_20182_();
        Vec3 look = horizontal(player.m_20252_(1.0f));
        if (look == null) look = new Vec3(0.0, 0.0, 1.0);

        List<WindowCandidate> candidates = new ArrayList<>();
        int largestRing = 0;
        for (int scanX = -radius; scanX <= radius; scanX++) {
            for (int scanZ = -radius; scanZ <= radius; scanZ++) {
                int ring = Math.max(Math.abs(scanX), Math.abs(scanZ));
                if (ring == 0 || ring > radius) continue;
                for (int scanY = -WINDOW_SCAN_DOWN; scanY <= WINDOW_SCAN_UP; scanY++) {
                    BlockPos window = door.m_7918_(scanX, scanY, scanZ);
                    // The block below must not itself be a window or fence, so a stacked pane
                    // column yields only its bottom block as a candidate.
                    if (!level.m_46805_(window) || !isWindowOrFence(level.m_8055_(window))
                            || isWindowOrFence(level.m_8055_(window.m_7495_()))) continue;
                    // Do not expose a visible perch over a hole or in the void.
                    BlockPos perchBelow = window.m_7495_();
                    // A perch whose supporting block has an empty collision shape is rejected, so
                    // the seat always rests on something solid.
                    if (level.m_8055_(perchBelow)
                            .m_60812_(level, perchBelow).m_83281_()) continue;

                    Vec3 center = Vec3.m_82512_(window);
                    Vec3 toPlayer = horizontal(center.m_82546_(playerPos));
                    if (toPlayer == null) continue;
                    // Prefer a free neighbouring cell as the outward side; without
                    // one, fall back to the wall normal.
                    Vec3 explicitOutward = outwardDirection(level, window, toPlayer);
                    final Vec3 outwardAxis;
                    final Vec3 wallNormal;
                    if (explicitOutward != null) {
                        outwardAxis = explicitOutward;
                        wallNormal = explicitOutward.m_82548_();
                    } else {
                        wallNormal = wallNormalFor(level, window, toPlayer);
                        outwardAxis = wallNormal.m_82548_();
                    }
                    // outwardAxis is always a unit axis vector here, so the int cast gives an
                    // offset of exactly -1, 0 or 1 per axis.
                    BlockPos outside = window.m_7918_(
                            (int) outwardAxis.f_82479_, 0, (int) outwardAxis.f_82481_);
                    if (!level.m_46805_(outside)
                            || !isFree(level, outside) || !isFree(level, outside.m_7494_())) continue;

                    double distance = center.m_82557_(playerPos);

                    // Prefer windows on the right side as seen along the wall.
                    Vec3 rightSide = new Vec3(wallNormal.f_82481_, 0.0, -wallNormal.f_82479_);
                    double rightness = (center.f_82479_ - playerPos.f_82479_) * rightSide.f_82479_
                            + (center.f_82481_ - playerPos.f_82481_) * rightSide.f_82481_;

                    // Among those, prefer windows in front of the player.
                    double frontness = (center.f_82479_ - playerPos.f_82479_) * look.f_82479_
                            + (center.f_82481_ - playerPos.f_82481_) * look.f_82481_;
                    double rightnessToDoor = (door.m_123341_() + 0.5 - playerPos.f_82479_) * rightSide.f_82479_
                            + (door.m_123343_() + 0.5 - playerPos.f_82481_) * rightSide.f_82481_;
                    // rightOfDoor compares the window's rightness with the door's along the same
                    // axis, so a tie with the door counts as right of it.
                    candidates.add(new WindowCandidate(window, outside, distance, ring,
                            rightness, frontness > 0 ? 0 : 1,
                            rightness >= rightnessToDoor));
                    largestRing = Math.max(largestRing, ring);
                }
            }
        }
        if (candidates.isEmpty()) return null;
        int closestRing = largestRing;
        // closestRing holds the largest ring found, so only windows on the outermost ring
        // (farthest from the door in Chebyshev distance, up to radius) survive this filter.
        candidates.removeIf(candidate -> candidate.ring() != closestRing);
        // The right-of-door filter applies only when at least one candidate qualifies; otherwise
        // every outermost-ring candidate stays in play.
        if (candidates.stream().anyMatch(WindowCandidate::rightOfDoor))
            candidates.removeIf(candidate -> !candidate.rightOfDoor());
        // Sort order is rightness highest first, then in front of the player (front 0 before 1),
        // then nearest by squared distance.
        candidates.sort(Comparator.comparingDouble(WindowCandidate::rightness)
                .reversed()
                .thenComparingInt(WindowCandidate::front)
                .thenComparingDouble(WindowCandidate::distance));
        int checked = 0;
        for (WindowCandidate window : candidates) {
            // At most WINDOW_CHECK_LIMIT sorted candidates are tested for an open outside area,
            // which bounds the cost of the isOpenArea checks.
            if (checked++ >= WINDOW_CHECK_LIMIT) break;
            if (BlockFilters.isOpenArea(level, window.outside())) return window.window();
        }
        return null;
    }

    private record WindowCandidate(BlockPos window, BlockPos outside, double distance, int ring,
                                   double rightness, int front, boolean rightOfDoor) {}

    private record DoorCandidate(BlockPos door, BlockPos outside, double distance, int rank) {}

    /**
     * A horizontal axis through the window: the one whose two neighbours are
     * both passable; if neither or both are, the axis closest to
     * {@code awayFromPlayer}. It is oriented toward the player.
     */
    private static Vec3 wallNormalFor(Level level, BlockPos window, Vec3 awayFromPlayer) {
        boolean openX = isPassable(level, window.m_122029_())
                && isPassable(level, window.m_122024_());
        boolean openZ = isPassable(level, window.m_122012_())
                && isPassable(level, window.m_122019_());

        Vec3 axis;
        // If exactly one axis has both neighbours passable, that axis wins. A tie, with both or
        // neither passable, falls back to the larger component of awayFromPlayer.
        if (openX != openZ) axis = openX ? new Vec3(1, 0, 0) : new Vec3(0, 0, 1);
        else axis = Math.abs(awayFromPlayer.f_82479_) >= Math.abs(awayFromPlayer.f_82481_)
                ? new Vec3(1, 0, 0) : new Vec3(0, 0, 1);
        // side is the dot product of the axis with the player direction; the axis is flipped when
        // needed so that the result always points toward the player.
        double side = -awayFromPlayer.f_82479_ * axis.f_82479_
                - awayFromPlayer.f_82481_ * axis.f_82481_;
        return side < 0 ? axis.m_82548_() : axis;
    }

    private static boolean isPassable(Level level, BlockPos pos) {
        return level.m_46805_(pos)
                && level.m_8055_(pos).m_60812_(level, pos).m_83281_();
    }

    /**
     * Where the model body goes to peek out of {@code window}: a seat just on
     * the outward side of the window, slightly below it. {@code null} if the
     * window is horizontally at the player's position.
     */
    public static Vec3 windowSpot(Level level, BlockPos window, Player player) {
        Vec3 center = Vec3.m_82512_(window);
        Vec3 fromPlayer = horizontal(center.m_82546_(player.m_20182_()));
        if (fromPlayer == null) return null;
        Vec3 outward = outwardDirection(level, window, fromPlayer);
        // With no free neighbour the wall normal points toward the player, so it is negated to get
        // the outward side away from the player.
        if (outward == null) outward = wallNormalFor(level, window, fromPlayer).m_82548_();
        double x = center.f_82479_ + outward.f_82479_ * OUTSIDE_STANDOFF;
        double z = center.f_82481_ + outward.f_82481_ * OUTSIDE_STANDOFF;
        // The seat sits slightly below the window's block base and 0.56 blocks out from its
        // centre, for example window at y=64 gives a seat at about y=63.79.
        return new Vec3(x, window.m_123342_() - 0.20917185f, z);
    }

    /**
     * The outward direction of this window among its free horizontal
     * neighbours: one open to the sky wins, then the one pointing most along
     * {@code fromPlayer}. {@code null} if no neighbour is free.
     */
    private static Vec3 outwardDirection(Level level, BlockPos window, Vec3 fromPlayer) {
        Vec3 best = null;
        boolean bestSky = false;
        double bestScore = Double.NEGATIVE_INFINITY;
        for (Direction direction : HORIZONTALS) {
            BlockPos candidate = window.m_121945_(direction);
            if (!level.m_46805_(candidate) || !isFree(level, candidate)) continue;
            Vec3 axis = new Vec3(direction.m_122429_(), 0.0, direction.m_122431_());
            double score = axis.f_82479_ * fromPlayer.f_82479_
                    + axis.f_82481_ * fromPlayer.f_82481_;
            boolean sky = level.m_45527_(candidate);
            // A neighbour open to the sky always beats one that is not; among equals the higher
            // dot product with fromPlayer wins, and HORIZONTALS order breaks exact ties.
            if (best == null || (sky && !bestSky) || (sky == bestSky && score > bestScore)) {
                best = axis;
                bestSky = sky;
                bestScore = score;
            }
        }
        return best;
    }

    /** Glass and fences (but not fence gates). */
    public static boolean isWindowOrFence(BlockState state) {
        return BlockFilters.isGlass(state)
                || state.m_60734_() instanceof FenceBlock
                || (BlockFilters.path(state).contains("fence")
                && !BlockFilters.path(state).contains("gate"));
    }

    /** Opens every closed leaf of the door group at {@code lower}. */
    private void openDoorGroup(Level level, BlockPos lower) {
        if (lower == null) return;
        // Only closed lower halves are toggled; already open leaves are left alone, so calling
        // this again does not close them.
        for (BlockPos pos : PeekFromDoorGoal.doorGroup(lower)) {
            BlockState st = level.m_8055_(pos);
            if (BlockFilters.isDoor(st) && BlockFilters.isDoorLower(st)
                    && !BlockFilters.isDoorOpen(st)) {
                BlockFilters.openDoor(this.mob, level, pos.m_7949_(), st);
            }
        }
    }

    private void tickWatching() {
        this.mob.setModelVisible(true);
        this.mob.setPeek(0);
        this.mob.setLean(0);
        this.pinToRest();
        Door2Lock.holdOpen(this.level(), this.door);
        if (!this.ensureWatcher()) {
            this.startSinking();
            return;
        }
        // Arm progress stays negative during the first ARM_WAIT_TICKS and reaches 1.0 at tick 110;
        // values outside 0..1 are passed to the setter as they are.
        this.mob.setDoor2Arm((this.phaseTicks - ARM_WAIT_TICKS) / (float) ARM_EXTEND_TICKS);
        this.mob.m_21563_().m_24960_(this.watcher, 40.0f, 40.0f);
        // The approach check waits APPROACH_GRACE ticks. It then triggers only if the player is
        // within 4 blocks and at least one block closer than at the start, so a player who was
        // already near at placement is not killed just for standing still.
        if (this.phaseTicks > APPROACH_GRACE) {
            double distance = this.mob.m_20270_(this.watcher);
            if (distance <= MIN_PLAYER_DIST && distance < this.startDistance - APPROACH_CLOSER) {
                this.startKilling(this.watcher);
                return;
            }
        }
        // The countdown is clamped at 0, so resolve() runs once the timer reaches zero and keeps
        // being reached if hideTicks was already 0.
        int record = Math.max(0, this.mob.getHideTicks() - 1);
        this.mob.setHideTicks(record);
        if (record <= 0) this.resolve();
    }

    private void resolve() {
        this.mob.setHideTicks(0);
        Player player = this.watcher;
        if (player == null || !player.m_6084_()) {
            this.startSinking();
            return;
        }
        if (this.isSafe(player)) {
            player.m_5661_(Component.m_237115_("message.what_is_that.survived"), true);
            this.startSinking();
            return;
        }
        this.startKilling(player);
    }

    private boolean isSafe(Player player) {
        if (BedHide.isHiding(player)) return true;
        // A player who cannot reach the door through passable cells survives; a null door counts
        // as not connected, and therefore as safe.
        return !this.connectedToDoor(this.level(), player, this.door);
    }

    private boolean connectedToDoor(Level level, Player player, BlockPos target) {
        if (target == null) return false;
        BlockPos start = player.m_20183_();
        Set<Long> visited = new HashSet<>();
        Deque<BlockPos> queue = new ArrayDeque<>();
        visited.add(start.m_121878_());
        queue.add(start);
        int checked = 0;
        while (!queue.isEmpty()) {
            BlockPos here = queue.poll();
            // The search is capped at CONNECT_LIMIT cells; hitting the cap counts as connected, so
            // a very large open area always resolves to the jumpscare rather than letting the
            // player survive.
            if (++checked > CONNECT_LIMIT) return true; // fail safe: stalk the player
            // Squared distance 4.0 means any cell within two blocks of the door counts as reaching
            // it, so the search does not need to step into the door cell itself.
            if (here.m_123331_(target) <= 4.0) return true;
            for (Direction direction : Direction.values()) {
                BlockPos next = here.m_121945_(direction);
                // Cells more than CONNECT_VERTICAL blocks above or below the player's starting
                // height are never entered, which keeps the flood fill from following tall shafts
                // or caves.
                if (Math.abs(next.m_123342_() - start.m_123342_()) > CONNECT_VERTICAL
                        || !level.m_46805_(next) || !visited.add(next.m_121878_())) continue;
                // Only cells with an empty collision shape are queued; a cell can still be marked
                // visited even when it is solid, so each position is examined at most once.
                if (level.m_8055_(next).m_60812_(level, next).m_83281_()) queue.add(next);
            }
        }
        return false;
    }

    private void startKilling(Player player) {
        this.mob.m_21573_().m_26573_();
        this.mob.setHideTicks(0);
        this.mob.setModelVisible(true);
        this.beginArmRetract();
        this.mob.startJumpscare(player);
        this.setPhase(Phase.KILLING);
    }

    private void tickKilling() {
        this.mob.setModelVisible(true);
        this.pinToRest();
        this.tickArmRetract();
        if (!this.mob.isJumpscaring()) this.startVanishing();
    }

    private void startSinking() {
        this.mob.m_21573_().m_26573_();
        this.mob.setHideTicks(0);
        // The sink lasts a random 12 to 20 ticks, since the bound on the random value excludes
        // SINK_SPAN itself.
        this.sinkTicks = SINK_MIN + this.mob.m_217043_().m_188503_(SINK_SPAN);
        this.beginArmRetract();
        this.setPhase(Phase.SINKING);
    }

    private void tickSinking() {
        this.mob.setModelVisible(true);
        this.tickArmRetract();
        if (this.restPosition == null) {
            this.startVanishing();
            return;
        }
        // Math.max guards against dividing by zero. The model drops 1.15 blocks linearly from the
        // seat height over sinkTicks.
        float progress = Math.min(1.0f, this.phaseTicks / (float) Math.max(1, this.sinkTicks));
        double y = this.restPosition.f_82480_ - 1.15f * progress;
        this.mob.m_20256_(Vec3.f_82478_);
        this.mob.m_6034_(this.restPosition.f_82479_, y, this.restPosition.f_82481_);
        if (progress >= 1.0f) this.startVanishing();
    }

    private void beginArmRetract() {
        // The retract starts from the arm value at this moment, so an arm that was only partly out
        // still shrinks smoothly to 0 over ARM_RETRACT_TICKS.
        this.armRetractFrom = this.mob.getDoor2Arm();
    }

    private void tickArmRetract() {
        float progress = Math.min(1.0f, this.phaseTicks / (float) ARM_RETRACT_TICKS);
        this.mob.setDoor2Arm(this.armRetractFrom * (1.0f - progress));
    }

    private void startVanishing() {
        this.mob.m_21573_().m_26573_();
        this.mob.setHideTicks(0);
        this.mob.setModelVisible(false);
        this.mob.setDoor2Arm(0.0f);
        this.setPhase(Phase.VANISHING);
    }

    private void tickVanishing() {
        this.mob.setModelVisible(false);
        // Discarding waits VANISH_DELAY ticks after the model is hidden, so the hidden state is
        // set before the mob is removed.
        if (this.phaseTicks >= VANISH_DELAY) this.mob.m_146870_();
    }

    private boolean ensureWatcher() {
        if (this.watcher != null && this.watcher.m_6084_()
                && !this.watcher.m_5833_()
                && this.mob.m_20280_(this.watcher) <= PLAYER_RANGE * PLAYER_RANGE) return true;
        this.watcher = this.mob.observer(PLAYER_RANGE);
        return this.watcher != null && this.watcher.m_6084_() && !this.watcher.m_5833_();
    }

    private void pinToRest() {
        if (this.restPosition == null) return;
        this.mob.m_20256_(Vec3.f_82478_);
        this.mob.m_6034_(this.restPosition.f_82479_, this.restPosition.f_82480_,
                this.restPosition.f_82481_);
    }

    private void snapTo(Vec3 target) {
        if (target == null) return;
        this.mob.m_21573_().m_26573_();
        this.mob.m_20256_(Vec3.f_82478_);
        this.mob.m_6034_(target.f_82479_, target.f_82480_, target.f_82481_);
    }

    private static boolean isFree(Level level, BlockPos pos) {
        return level.m_8055_(pos).m_60812_(level, pos).m_83281_();
    }

    private static Vec3 horizontal(Vec3 vector) {
        Vec3 horizontal = new Vec3(vector.f_82479_, 0.0, vector.f_82481_);
        // Vectors with a squared horizontal length under 1e-6 return null rather than being
        // normalized, since normalizing near zero has no stable direction.
        return horizontal.m_82556_() < 1.0E-6 ? null : horizontal.m_82541_();
    }

}
