/*
 * Runs a door-peeking state machine for a stalker mob: while seeking it picks a closed door near
 * an observing player and teleports to a standing spot just beyond that door's far side. There it
 * watches the player and resolves into killing, leaving or vanishing. The static helpers score
 * doors by distance and by how far they lie to the player's right, skip the left leaf of a double
 * door, and find the open side of a door. They also test line of sight with repeated ray casts.
 * Per-run state lives in the goal's fields and is reset in m_8056_, and every phase change goes
 * through setPhase so phaseTicks restarts at zero.
 */
package cn.ixvemex.generated.twixxelsstalkerltwix.entity.ai;

import cn.ixvemex.generated.twixxelsstalkerltwix.GeneratedMod;
import cn.ixvemex.generated.twixxelsstalkerltwix.entity.StalkerEntity;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Each tick m_8037_ dispatches on phase; transitions only move forward (SEEKING to WATCHING, then
 * SINKING, KILLING or VANISHING), and only VANISHING and resolveLeave remove the mob.
 */
public class PeekFromDoorGoal extends Goal {

    /**
     * SINKING and VANISHING both end with the mob removed; KILLING hands control to the mob's
     * jumpscare and then vanishes.
     */
    private enum Phase {
        SEEKING,
        WATCHING,
        SINKING,
        KILLING,
        VANISHING
    }

    /**
     * Counted down once per seeking tick after a watcher is found, so a door scan runs at most
     * every 20 such ticks.
     */
    private static final int SCAN_INTERVAL = 20;
    private static final double PLAYER_RANGE = 50.0D;
    public static final double DOOR_RANGE = 45.0D;
    public static final double DOOR_MIN_DIST = 8.0D;
    /**
     * Compared against squared distances in the tie test, but scaled by 1.5 and added to a plain
     * block distance in the column pruning.
     */
    private static final double DOOR_RIGHT_TIE_EPS = 1.0D;
    private static final double OUTSIDE_STANDOFF = 0.95D;
    /**
     * Only advances on ticks where a player is within PLAYER_RANGE, so 9600 counts present ticks,
     * not wall-clock ticks.
     */
    private static final int LIFETIME_TICKS = 9600;
    private static final int STARE_LIMIT = 1200;
    private static final int STARE_RESET = 30;
    /**
     * blockedTicks grows by SIGHT_CHECK_INTERVAL per failed check, so 600 means 200 consecutive
     * blocked checks.
     */
    private static final int BLOCKED_LIMIT = 600;
    private static final float CHASER_CHANCE = 0.25F;
    private static final float OPEN_KILL_CHANCE = 0.5F;
    private static final int SINK_MIN = 12;
    private static final int SINK_SPAN = 9;
    private static final int VANISH_DELAY = 2;
    private static final double DOOR3_SLIDE_DISTANCE = 2.0D;
    /**
     * A cosine of 0.9 is a cone of roughly 25.8 degrees around the player's look vector.
     */
    private static final double SEEN_COS = 0.9D;
    private static final double SEEN_MIN_DIST = 1.2D;
    private static final double SEEN_MAX_DIST = 32.0D;
    /**
     * Three sample points across the mob's width, a quarter block to each side of centre.
     */
    private static final double[] SIGHT_SIDE_OFFSETS = new double[]{-0.25D, 0.0D, 0.25D};
    private static final int SIGHT_CHECK_INTERVAL = 3;

    private final StalkerEntity mob;

    /**
     * Current state-machine phase; change it only through setPhase so phaseTicks stays consistent.
     */
    private Phase phase = Phase.SEEKING;
    /**
     * Incremented at the start of every tick, so the first tick after setPhase sees 1.
     */
    private int phaseTicks;
    private int scanCooldown;
    private int lifetimeTicks;
    private int stareTicks;
    private int unwatchedTicks;
    private int blockedTicks;
    private int sightCooldown;
    private int sinkTicks;

    private Player watcher;
    /**
     * Lower half of the chosen door; stays null when the mob enters WATCHING from the planted
     * branch.
     */
    private BlockPos door;
    /**
     * Where the mob is held while watching and killing, and the origin of the sinking motion.
     */
    private Vec3 restPosition;
    /**
     * Unit sideways direction used only by DOOR3 while sinking; set in startSinking before SINKING
     * begins.
     */
    private double slideX;
    private double slideZ;
    /**
     * Ensures an opened door triggers the kill-or-leave roll at most once per watch.
     */
    private boolean doorOpenRolled;

    public PeekFromDoorGoal(StalkerEntity mob) {
        this.mob = mob;
        // Claims both MOVE and LOOK flags for the whole lifetime of the goal.
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    private Level level() { return this.mob.m_9236_(); }

    /**
     * Rejects the case where m_5776_ holds or the mob fails m_6084_; otherwise only the DOOR and
     * DOOR3 variants may start this goal.
     */
    @Override
    public boolean m_8036_() {
        if (this.level().m_5776_() || !this.mob.m_6084_()) {
            return false;
        }
        StalkerEntity.Variant variant = this.mob.getVariant();
        return variant == StalkerEntity.Variant.DOOR || variant == StalkerEntity.Variant.DOOR3;
    }

    @Override
    public boolean m_8045_() {
        return this.mob.m_6084_();
    }

    @Override
    public boolean m_183429_() {
        return true;
    }

    /**
     * sinkTicks, slideX and slideZ are not reset here because startSinking writes them before
     * SINKING reads them.
     */
    @Override
    public void m_8056_() {
        this.door = null;
        this.restPosition = null;
        this.watcher = null;
        this.scanCooldown = 0;
        this.lifetimeTicks = 0;
        this.stareTicks = 0;
        this.unwatchedTicks = 0;
        this.blockedTicks = 0;
        this.sightCooldown = 0;
        this.doorOpenRolled = false;
        this.setPhase(Phase.SEEKING);
    }

    /**
     * Hides the model whenever the goal ends, whatever phase it was in.
     */
    @Override
    public void m_8041_() {
        this.mob.m_21573_().m_26573_();
        this.mob.setModelVisible(false);
    }

    @Override
    public void m_8037_() {
        this.phaseTicks++;
        boolean canSeePlayer = this.mob.anyPlayerNear(PLAYER_RANGE);
        // The idle and lifetime exits are skipped once KILLING or VANISHING has begun, so a
        // jumpscare or removal is never interrupted.
        if (this.phase != Phase.VANISHING && this.phase != Phase.KILLING) {
            if (this.mob.ambushIdleTimedOut(canSeePlayer)) {
                this.startVanishing();
                return;
            }
            // Because of the short-circuit, lifetimeTicks only advances when a player is near;
            // SINKING is excluded so an ongoing sink is not restarted by resolveLeave.
            if (canSeePlayer && ++this.lifetimeTicks >= LIFETIME_TICKS
                    && this.phase != Phase.SINKING) {
                this.resolveLeave();
                return;
            }
        }

        switch (this.phase) {
            case SEEKING -> this.tickSeeking();
            case WATCHING -> this.tickWatching();
            case SINKING -> this.tickSinking();
            case KILLING -> this.tickKilling();
            case VANISHING -> this.tickVanishing();
        }
    }

    /**
     * Every transition resets the phase clock that tickSinking and tickVanishing measure against.
     */
    private void setPhase(Phase next) {
        this.phase = next;
        this.phaseTicks = 0;
    }

    private void tickSeeking() {
        this.mob.setModelVisible(false);
        // A planted mob skips the door search: it watches from its current position with no door,
        // so the open-door roll cannot fire later.
        if (this.mob.isPlanted()) {
            this.door = null;
            this.restPosition = this.mob.m_20182_();
            this.doorOpenRolled = false;
            this.stareTicks = 0;
            this.unwatchedTicks = 0;
            this.blockedTicks = 0;
            SoundEvent plantedKnock = this.mob
                    .m_217043_().m_188499_()
                    ? GeneratedMod.DOOR_STALKER_KNOCK_1.get()
                    : GeneratedMod.DOOR_STALKER_KNOCK_2.get();
            this.level().m_6263_(
                    null,
                    this.mob.m_20185_(),
                    this.mob.m_20186_() + 1.4F,
                    this.mob.m_20189_(),
                    plantedKnock,
                    SoundSource.HOSTILE,
                    1.0F,
                    1.0F);
            this.setPhase(Phase.WATCHING);
            return;
        }

        Player player = this.mob.observer(PLAYER_RANGE);
        if (player == null || player.m_5833_()) {
            return;
        }

        this.watcher = player;
        this.mob.m_21563_().m_24960_(player, 20.0F, 20.0F);

        // scanCooldown starts at 0, so the first decrement gives -1 and the very first seeking
        // tick with a watcher scans immediately.
        if (--this.scanCooldown > 0) {
            return;
        }
        this.scanCooldown = SCAN_INTERVAL;

        // Prefers doors at least DOOR_MIN_DIST away and falls back to nearer doors when none
        // qualify.
        BlockPos found = findDoor(this.level(), player, DOOR_RANGE, DOOR_MIN_DIST);
        if (found == null) {
            return;
        }

        // A null spot means no side of the door has two open blocks, so the search retries on the
        // next scan.
        Vec3 spot = doorSpot(this.level(), found, player);
        if (spot == null) {
            return;
        }

        this.door = found;
        this.restPosition = spot;
        if (this.mob.getVariant() == StalkerEntity.Variant.DOOR3) {
            // DOOR3 also records the door on the mob itself through setDoor2Door.
            this.mob.setDoor2Door(found);
        }
        this.doorOpenRolled = false;
        // Teleports instantly to the spot; the knock sound is played at the new position because
        // it reads the coordinates after the move.
        this.snapTo(spot);
        this.stareTicks = 0;
        this.unwatchedTicks = 0;
        this.blockedTicks = 0;
        SoundEvent knock = this.mob
                .m_217043_().m_188499_()
                ? GeneratedMod.DOOR_STALKER_KNOCK_1.get()
                : GeneratedMod.DOOR_STALKER_KNOCK_2.get();
        this.level().m_6263_(
                null,
                this.mob.m_20185_(),
                this.mob.m_20186_() + 1.4F,
                this.mob.m_20189_(),
                knock,
                SoundSource.HOSTILE,
                1.0F,
                1.0F);
        this.setPhase(Phase.WATCHING);
    }

    public static BlockPos findDoor(Level level, Player player, double range) {
        return findDoor(level, player, range, 0.0D);
    }

    /**
     * Two passes: with minDist 8, a door 5 blocks away is ignored unless no door at 8 or more
     * exists, in which case a second unrestricted scan returns it.
     */
    public static BlockPos findDoor(Level level, Player player, double range,
            double minDist) {
        BlockPos preferred = scanDoor(level, player, range, minDist);
        if (preferred == null && !(minDist <= 0.0D)) {
            return scanDoor(level, player, range, 0.0D);
        }
        return preferred;
    }

    /**
     * Scans a square of columns around the player's block, clipped to a circle of the given range,
     * and checks three blocks above and below the player's level in each column.
     */
    private static BlockPos scanDoor(Level level,
            Player player,
            double range,
            double minDist) {
        BlockPos base = player.m_20183_();
        int radius = Mth.m_14165_(range);

        BlockPos best = null;
        // squared distance of the current best door
        double bestDist = Double.MAX_VALUE;
        double bestRight = Double.NEGATIVE_INFINITY;
        Vec3 right = rightOf(player);

        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                // Once a best door exists, columns more than 1.5 blocks beyond its distance are
                // pruned; with a best at squared distance 100 (10 blocks), columns past 11.5
                // blocks are skipped.
                double horizontalDist = Math.sqrt(dx * dx + dz * dz);
                if (horizontalDist > range
                        || horizontalDist < minDist
                        || (best != null
                                && horizontalDist > Math.sqrt(bestDist)
                                        + DOOR_RIGHT_TIE_EPS * 1.5D)) {
                    continue;
                }
                // Cheap per-column pre-check before reading the seven individual block states.
                if (!BlockFilters.columnMayHave(level,
                        base.m_123341_() + dx,
                        base.m_123343_() + dz,
                        base.m_123342_() - 3,
                        base.m_123342_() + 3,
                        BlockFilters::isDoor)) {
                    continue;
                }

                for (int dy = -3; dy <= 3; dy++) {
                    BlockPos here = new BlockPos(base.m_123341_() + dx,
                            base.m_123342_() + dy,
                            base.m_123343_() + dz);
                    if (!level.m_46805_(here)) {
                        continue;
                    }

                    BlockState state = level.m_8055_(here);
                    // Only closed doors count, and only through their lower half, so each door is
                    // considered once.
                    if (!BlockFilters.isDoor(state) || !BlockFilters.isDoorLower(state)
                            || BlockFilters.isDoorOpen(state)) {
                        continue;
                    }
                    // For a double door only the right-hand leaf, as seen by the player, is a
                    // candidate.
                    if (isLeftLeafOfDoubleDoor(level, here, player)) {
                        continue;
                    }

                    BlockPos outside = outwardAir(level, here, player);
                    if (outside == null || !level.m_46805_(outside)) {
                        continue;
                    }

                    // doors close to the player must have a wall between the outside spot and the player
                    if (Vec3.m_82512_(outside).m_82557_(player.m_20182_()) < 144.0D
                            && !separatedFromPlayer(level, outside, player)) {
                        continue;
                    }

                    double distance = Vec3.m_82512_(here).m_82557_(player.m_20182_());
                    // A door wins outright when it is more than 1 squared unit closer; within plus
                    // or minus 1 the one further to the player's right wins. With a best at 50.0,
                    // a door at 48.5 replaces it, and a door at 50.5 replaces it only if it lies
                    // further right.
                    boolean closer = best == null
                            || distance < bestDist - DOOR_RIGHT_TIE_EPS;
                    boolean righter = best != null
                            && distance <= bestDist + DOOR_RIGHT_TIE_EPS
                            && rightnessOf(here, player, right) > bestRight;
                    if (closer || righter) {
                        bestDist = distance;
                        bestRight = rightnessOf(here, player, right);
                        best = here;
                    }
                }
            }
        }

        return best;
    }

    /**
     * Casts from 1.4 above the centre of the outside block to the player's eye and reports true
     * only when a block collider is hit; coincident points count as not separated.
     */
    private static boolean separatedFromPlayer(Level level,
            BlockPos outside,
            Player player) {
        Vec3 from = new Vec3(outside.m_123341_() + 0.5D,
                outside.m_123342_() + 1.4F,
                outside.m_123343_() + 0.5D);
        Vec3 to = player.m_20299_(1.0F);
        if (from.m_82554_(to) < 0.0001D) {
            return false;
        }
        HitResult hit = level.m_45547_(new ClipContext(from,
                to,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                player));
        return hit.m_6662_() == HitResult.Type.BLOCK;
    }

    /**
     * Rotates the horizontal part of the look vector; looking along +Z, that is (0,0,1), gives
     * right = (-1,0,0). A look that is straight up or down has no horizontal part, so +X is used.
     */
    private static Vec3 rightOf(Player player) {
        Vec3 look = player.m_20252_(1.0F);
        Vec3 right = new Vec3(-look.f_82481_, 0.0D, look.f_82479_);
        return right.m_82556_() < 1.0E-6D ? new Vec3(1.0D, 0.0D, 0.0D)
                : right.m_82541_();
    }

    /**
     * Projects the offset from the player to the door's block centre onto the right vector; larger
     * values lie further to the player's right.
     */
    private static double rightnessOf(BlockPos door,
            Player player,
            Vec3 right) {
        return (door.m_123341_() + 0.5D - player.m_20185_()) * right.f_82479_
                + (door.m_123343_() + 0.5D - player.m_20189_()) * right.f_82481_;
    }

    // true when a matching neighbour leaf lies further to the player's right
    public static boolean isLeftLeafOfDoubleDoor(Level level,
            BlockPos lower,
            Player player) {
        if (player == null) {
            return false;
        }
        BlockState state = level.m_8055_(lower);
        if (!state.m_61138_(DoorBlock.f_52726_)) {
            return false;
        }

        Direction facing = state.m_61143_(DoorBlock.f_52726_);
        Direction.Axis wallAxis = facing.m_122427_().m_122434_();
        List<BlockPos> siblings = new ArrayList<>(2);
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            if (dir.m_122434_() != wallAxis) {
                continue;
            }
            BlockPos neighbour = lower.m_121945_(dir);
            if (!level.m_46805_(neighbour)) {
                continue;
            }

            BlockState other = level.m_8055_(neighbour);
            if (BlockFilters.isDoor(other)
                    && BlockFilters.isDoorLower(other)
                    && other.m_61138_(DoorBlock.f_52726_)
                    && other.m_61143_(DoorBlock.f_52726_) == facing) {
                siblings.add(neighbour);
            }
        }
        if (siblings.isEmpty()) {
            return false;
        }

        Vec3 right = screenRight(lower, siblings.get(0), player);
        if (right == null) {
            return false;
        }

        double mine = doorRightness(lower, right);
        for (BlockPos sibling : siblings) {
            if (doorRightness(sibling, right) > mine) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a right vector from the wall direction. For lower (0,0,0), sibling (1,0,0) and a
     * player at z = -5, the wall vector is (1,0), its normal (0,1) already points away from the
     * player, and the result is (-1,0,0), matching rightOf for a player facing +Z.
     */
    private static Vec3 screenRight(BlockPos lower,
            BlockPos sibling,
            Player player) {
        double ax = sibling.m_123341_() - lower.m_123341_();
        double az = sibling.m_123343_() - lower.m_123343_();
        if (ax == 0.0D && az == 0.0D) {
            return null;
        }

        double len = Math.sqrt(ax * ax + az * az);
        ax /= len;
        az /= len;
        double nx = -az;
        double nz = ax;

        double toDoorX = lower.m_123341_() + 0.5D - player.m_20185_();
        double toDoorZ = lower.m_123343_() + 0.5D - player.m_20189_();
        // Flips the normal so it always points from the player's side toward the door; otherwise
        // left and right would swap for players on the far side.
        if (nx * toDoorX + nz * toDoorZ < 0.0D) {
            nx = -nx;
            nz = -nz;
        }
        return new Vec3(-nz, 0.0D, nx);
    }

    /**
     * Uses absolute world coordinates; only the difference between two doors is meaningful.
     */
    private static double doorRightness(BlockPos door, Vec3 right) {
        Vec3 center = Vec3.m_82512_(door);
        return center.f_82479_ * right.f_82479_ + center.f_82481_ * right.f_82481_;
    }

    /**
     * A position counts as open when its state's m_60812_ shape reports m_83281_.
     */
    private static boolean isRoom(Level level, BlockPos pos) {
        return level.m_8055_(pos).m_60812_(level, pos).m_83281_();
    }

    /**
     * Among the four horizontal neighbours with two open blocks, picks the one farthest from the
     * player, i.e. the door's far side; returns null when none qualifies, and a tie keeps the
     * earlier direction.
     */
    public static BlockPos outwardAir(Level level,
            BlockPos door,
            Player player) {
        BlockPos best = null;
        double bestDist = -1.0D;

        for (Direction dir : Direction.Plane.HORIZONTAL) {
            BlockPos candidate = door.m_121945_(dir);
            if (!isRoom(level, candidate) || !isRoom(level, candidate.m_7494_())) {
                continue;
            }

            double distance = Vec3.m_82512_(candidate)
                    .m_82557_(player.m_20182_());
            if (distance > bestDist) {
                bestDist = distance;
                best = candidate;
            }
        }
        return best;
    }

    /**
     * Centres the spot on the whole door cluster and steps OUTSIDE_STANDOFF outward. Lower halves
     * at (10,64,5) and (11,64,5) give cx = 11.0 and cz = 5.5; with outward south the spot is
     * (11.0, 64, 6.45).
     */
    public static Vec3 doorSpot(Level level, BlockPos door, Player player) {
        List<BlockPos> cluster = doorCluster(level, door);

        double cx = 0.0D;
        double cz = 0.0D;
        for (BlockPos pos : cluster) {
            cx += pos.m_123341_() + 0.5D;
            cz += pos.m_123343_() + 0.5D;
        }
        cx /= cluster.size();
        cz /= cluster.size();

        Direction dir = outwardDirection(level, door, cx, cz, player);
        if (dir == null) {
            return null;
        }
        return new Vec3(cx + dir.m_122429_() * OUTSIDE_STANDOFF,
                door.m_123342_(),
                cz + dir.m_122431_() * OUTSIDE_STANDOFF);
    }

    /**
     * Keeps the lower door halves among the centre and its four neighbours, so a double door
     * averages to the seam between its leaves.
     */
    private static List<BlockPos> doorCluster(Level level, BlockPos lower) {
        List<BlockPos> cluster = new ArrayList<>();
        for (BlockPos pos : doorGroup(lower)) {
            BlockState state = level.m_8055_(pos);
            if (BlockFilters.isDoor(state) && BlockFilters.isDoorLower(state)) {
                cluster.add(pos);
            }
        }
        return cluster;
    }

    /**
     * Probes 0.75 blocks from the cluster centre in each direction. For the centre (11.0, 5.5),
     * the east probe lands in block (11,5), a closed door with collision, so it is rejected, while
     * the north and south probes land in front of and behind the doorway.
     */
    private static Direction outwardDirection(Level level,
            BlockPos door,
            double cx,
            double cz,
            Player player) {
        Direction best = null;
        double bestDist = -1.0D;

        for (Direction dir : Direction.Plane.HORIZONTAL) {
            BlockPos probe = BlockPos.m_274561_(cx + dir.m_122429_() * 0.75D,
                    door.m_123342_(),
                    cz + dir.m_122431_() * 0.75D);
            if (!isRoom(level, probe) || !isRoom(level, probe.m_7494_())) {
                continue;
            }

            double distance = Vec3.m_82512_(probe)
                    .m_82557_(player.m_20182_());
            if (distance > bestDist) {
                bestDist = distance;
                best = dir;
            }
        }
        return best;
    }

    /**
     * Shows the model with zero peek and lean, holds the mob at its rest position, then decides on
     * open door, direct sight, stare time and blocked sight, in that order.
     */
    private void tickWatching() {
        this.mob.setModelVisible(true);
        this.mob.setPeek(0.0F);
        this.mob.setLean(0.0F);

        this.pinToRest();

        if (!this.ensureWatcher()) {
            return;
        }
        this.mob.m_21563_().m_24960_(this.watcher, 40.0F, 40.0F);

        boolean doorOpen = this.door != null
                && isDoorAnyLeafOpen(this.level(), this.door);
        if (doorOpen) {
            // The first tick a leaf is seen open rolls once: half the time the mob kills the
            // watcher, otherwise it leaves.
            if (!this.doorOpenRolled) {
                this.doorOpenRolled = true;
                if (this.mob.m_217043_().m_188501_() < OPEN_KILL_CHANCE) {
                    this.startKilling(this.watcher);
                } else {
                    this.resolveLeave();
                }
                return;
            }
        } else if (this.seesPlayerDirectly(this.watcher)) {
            this.startVanishing();
            return;
        }

        // Stare time survives short glances away: with 500 ticks accumulated, looking away for 20
        // ticks keeps 500, but the 31st unwatched tick clears it.
        if (this.isWatched(this.watcher)) {
            this.stareTicks++;
            this.unwatchedTicks = 0;
            if (this.stareTicks >= STARE_LIMIT) {
                this.resolveLeave();
                return;
            }
        } else if (++this.unwatchedTicks > STARE_RESET) {
            this.stareTicks = 0;
        }

        // sightCooldown starts at 0, so blocked sight is first tested on the first watching tick,
        // then every third tick.
        if (--this.sightCooldown <= 0) {
            this.sightCooldown = SIGHT_CHECK_INTERVAL;
            if (this.isSightBlocked(this.watcher)) {
                this.blockedTicks += SIGHT_CHECK_INTERVAL;
                if (this.blockedTicks >= BLOCKED_LIMIT) {
                    this.resolveLeave();
                    return;
                }
            } else {
                this.blockedTicks = 0;
            }
        }
    }

    /**
     * Unlike blockedBy, any block collider counts as an obstruction here, and points closer than
     * 0.0001 count as seeing.
     */
    private boolean seesPlayerDirectly(Player player) {
        if (player == null || !player.m_6084_()) {
            return false;
        }

        Vec3 from = this.mob.m_20182_().m_82520_(0.0D, 1.4F, 0.0D);
        Vec3 to = player.m_20299_(1.0F);
        if (from.m_82554_(to) < 0.0001D) {
            return true;
        }

        HitResult hit = this.level().m_45547_(new ClipContext(from,
                to,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                this.mob));
        return hit.m_6662_() != HitResult.Type.BLOCK;
    }

    /**
     * Zeroes motion and re-places the mob every tick it is called; no effect when restPosition is
     * null.
     */
    private void pinToRest() {
        if (this.restPosition != null) {
            this.mob.m_20256_(Vec3.f_82478_);
            this.mob.m_6034_(this.restPosition.f_82479_,
                    this.restPosition.f_82480_,
                    this.restPosition.f_82481_);
        }
    }

    /**
     * Keeps the current watcher while it passes both checks and stays within 50 blocks, compared
     * in squared form against 2500; otherwise asks the mob for a new observer.
     */
    private boolean ensureWatcher() {
        if (this.watcher != null
                && this.watcher.m_6084_()
                && !this.watcher.m_5833_()
                && this.mob.m_20280_(this.watcher) <= PLAYER_RANGE
                        * PLAYER_RANGE) {
            return true;
        }
        this.watcher = this.mob.observer(PLAYER_RANGE);
        return this.watcher != null
                && this.watcher.m_6084_()
                && !this.watcher.m_5833_();
    }

    /**
     * Zeroes motion before moving so no leftover velocity carries the mob off the spot.
     */
    private void snapTo(Vec3 target) {
        if (target == null) {
            return;
        }
        this.mob.m_21573_().m_26573_();
        this.mob.m_20256_(Vec3.f_82478_);
        this.mob.m_6034_(target.f_82479_, target.f_82480_, target.f_82481_);
    }

    /**
     * Measures from the player's eye to a point 1.4 above the mob. With a unit look vector along a
     * 10-block axis and the mob 3 blocks to the side, distance is about 10.44 and cosine about
     * 0.958, so it counts as watched.
     */
    private boolean isWatched(Player player) {
        Vec3 eye = player.m_20299_(1.0F);
        Vec3 target = this.mob.m_20182_().m_82520_(0.0D, 1.4F, 0.0D);
        Vec3 delta = target.m_82546_(eye);
        double distance = delta.m_82553_();
        if (distance < SEEN_MIN_DIST || distance > SEEN_MAX_DIST) {
            return false;
        }

        double dot = delta.m_82490_(1.0D / distance)
                .m_82526_(player.m_20252_(1.0F));
        return dot > SEEN_COS;
    }

    // blocked only when every sample point across the body is hidden from the player's eye
    private boolean isSightBlocked(Player player) {
        Vec3 eye = player.m_20299_(1.0F);
        Vec3 body = this.mob.m_20182_();
        // Builds the lateral axis from the horizontal direction between player and mob; a player
        // directly above or below yields null and sight counts as unblocked.
        Vec3 facing = horizontal(body.m_82546_(player.m_20182_()));
        if (facing == null) {
            return false;
        }

        Vec3 lateral = new Vec3(-facing.f_82481_, 0.0D, facing.f_82479_);
        for (double sideOffset : SIGHT_SIDE_OFFSETS) {
            Vec3 point = body.m_82549_(lateral.m_82490_(sideOffset))
                    .m_82520_(0.0D, 1.4F, 0.0D);
            if (!blockedBy(this.level(), this.mob, eye, point)) {
                return false;
            }
        }
        return true;
    }

    // ray-casts from -> to, stepping through blocks that don't block sight
    private static boolean blockedBy(Level level,
            Entity source,
            Vec3 from,
            Vec3 to) {
        if (from.m_82554_(to) < 0.0001D) {
            return false;
        }

        for (int bounce = 0; bounce < 8; bounce++) {
            ClipContext context = new ClipContext(from,
                    to,
                    ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE,
                    source);
            HitResult hit = level.m_45547_(context);
            if (hit.m_6662_() != HitResult.Type.BLOCK) {
                return false;
            }

            BlockPos pos = ((BlockHitResult) hit).m_82425_();
            if (!isSightTransparent(level.m_8055_(pos))) {
                return true;
            }

            Vec3 dir = to.m_82546_(from)
                    .m_82490_(1.0D / Math.max(0.0001D, from.m_82554_(to)));
            from = hit.m_82450_().m_82549_(dir.m_82490_(1.05D));
            // Stops as unblocked once the restarted ray begins within 0.05 of the target; running
            // out of casts also counts as unblocked.
            if (from.m_82554_(to) < 0.05D) {
                return false;
            }
        }
        return false;
    }

    private static boolean isSightTransparent(BlockState state) {
        return BlockFilters.isSightTransparent(state);
    }

    /**
     * Checks the centre and its four neighbours, so either leaf of a double door counts.
     */
    public static boolean isDoorAnyLeafOpen(Level level, BlockPos lower) {
        for (BlockPos pos : doorGroup(lower)) {
            BlockState state = level.m_8055_(pos);
            if (BlockFilters.isDoor(state)
                    && BlockFilters.isDoorLower(state)
                    && BlockFilters.isDoorOpen(state)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Always returns five positions, the given one first and then its four horizontal neighbours,
     * with no check of what blocks they hold.
     */
    public static List<BlockPos> doorGroup(BlockPos lower) {
        List<BlockPos> group = new ArrayList<>();
        group.add(lower);
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            group.add(lower.m_121945_(dir));
        }
        return group;
    }

    /**
     * One in four leaves spawn a chaser at the rest spot and remove this mob at once; the rest
     * sink away. If restPosition is still null, spawnChaser returns null and the mob is removed
     * anyway.
     */
    private void resolveLeave() {
        if (this.mob.m_217043_().m_188501_() < CHASER_CHANCE) {
            StalkerEntity chaser = spawnChaser((ServerLevel) this.level(),
                    this.restPosition,
                    this.door,
                    this.mob.owner());
            if (chaser != null
                    && this.mob.getVariant() == StalkerEntity.Variant.DOOR3) {
                chaser.setQuadChaser(true);
                chaser.setUnderBedJumpscareFace(true);
            }
            this.mob.m_146870_();
            return;
        }
        this.startSinking();
    }

    /**
     * Progress runs from 0 to 1 over sinkTicks. With sinkTicks 16, at phaseTicks 8 a DOOR3 has
     * slid 1.0 block sideways, others have dropped 1.1 blocks, and at 16 the mob starts vanishing.
     */
    private void tickSinking() {
        this.mob.setModelVisible(true);
        if (this.restPosition == null) {
            this.startVanishing();
            return;
        }

        float progress = Math.min(1.0F,
                (float) this.phaseTicks / Math.max(1, this.sinkTicks));
        this.mob.m_20256_(Vec3.f_82478_);

        if (this.mob.getVariant() == StalkerEntity.Variant.DOOR3) {
            double x = this.restPosition.f_82479_
                    + this.slideX * DOOR3_SLIDE_DISTANCE * progress;
            double z = this.restPosition.f_82481_
                    + this.slideZ * DOOR3_SLIDE_DISTANCE * progress;
            this.mob.m_6034_(x, this.restPosition.f_82480_, z);
        } else {
            double y = this.restPosition.f_82480_ - 2.2F * progress;
            this.mob.m_6034_(this.restPosition.f_82479_,
                    y,
                    this.restPosition.f_82481_);
        }

        if (progress >= 1.0F) {
            this.startVanishing();
        }
    }

    private void startSinking() {
        this.mob.m_21573_().m_26573_();
        // Adds SINK_MIN to a random draw bounded by SINK_SPAN for the sink duration.
        this.sinkTicks = SINK_MIN + this.mob.m_217043_().m_188503_(SINK_SPAN);
        if (this.mob.getVariant() == StalkerEntity.Variant.DOOR3
                && this.restPosition != null) {
            // Defaults to +X when there is no watcher; a watcher 5 blocks along +X from the rest
            // spot gives slideX 0 and slideZ 1.
            double vx = 1.0D;
            double vz = 0.0D;
            if (this.watcher != null) {
                vx = this.watcher.m_20185_() - this.restPosition.f_82479_;
                vz = this.watcher.m_20189_() - this.restPosition.f_82481_;
            }
            double length = Math.sqrt(vx * vx + vz * vz);
            if (length < 0.0001D) {
                vx = 1.0D;
                vz = 0.0D;
                length = 1.0D;
            }
            // slide sideways, perpendicular to the direction of the watcher
            this.slideX = -vz / length;
            this.slideZ = vx / length;
        }
        this.setPhase(Phase.SINKING);
    }

    private void startKilling(Player player) {
        this.mob.m_21573_().m_26573_();
        this.mob.setModelVisible(true);
        this.mob.startJumpscare(player);
        this.setPhase(Phase.KILLING);
    }

    /**
     * Holds position until the mob reports the jumpscare finished, then vanishes.
     */
    private void tickKilling() {
        this.mob.setModelVisible(true);
        this.pinToRest();
        if (!this.mob.isJumpscaring()) {
            this.startVanishing();
        }
    }

    private void startVanishing() {
        this.mob.m_21573_().m_26573_();
        this.mob.setModelVisible(false);
        this.setPhase(Phase.VANISHING);
    }

    /**
     * The mob is removed on the second tick after entering VANISHING, once phaseTicks reaches
     * VANISH_DELAY.
     */
    private void tickVanishing() {
        this.mob.setModelVisible(false);
        if (this.phaseTicks >= VANISH_DELAY) {
            this.mob.m_146870_();
        }
    }

    /**
     * Breaks the given door, or a door found near the spot, before creating the chaser, so the
     * door is broken even when entity creation returns null. A null spot does nothing at all. The
     * chaser gets the CHASER variant, the owner, a random yaw and a visible model.
     */
    public static StalkerEntity spawnChaser(ServerLevel level,
            Vec3 spot,
            BlockPos door,
            Player owner) {
        if (spot == null) {
            return null;
        }

        BlockPos target = door != null ? door : findDoorNear(level, spot);
        breakDoorGroup(level, target);

        EntityType<?> type = GeneratedMod.STALKER.get();
        StalkerEntity chaser = (StalkerEntity) type.m_20615_(level);
        if (chaser == null) {
            return null;
        }

        chaser.setVariant(StalkerEntity.Variant.CHASER);
        chaser.setOwner(owner);
        chaser.m_7678_(spot.f_82479_,
                spot.f_82480_,
                spot.f_82481_,
                level.f_46441_.m_188501_() * 360.0F,
                0.0F);
        chaser.m_21530_();
        chaser.setModelVisible(true);
        level.m_7967_(chaser);
        return chaser;
    }

    /**
     * Searches a 5 by 3 by 5 box around the spot and returns m_7949_ of the first lower door half
     * found, or null.
     */
    private static BlockPos findDoorNear(Level level, Vec3 spot) {
        BlockPos base = BlockPos.m_274446_(spot);
        for (BlockPos pos : BlockPos.m_121940_(base.m_7918_(-2, -1, -2),
                base.m_7918_(2, 1, 2))) {
            BlockState state = level.m_8055_(pos);
            if (BlockFilters.isDoor(state) && BlockFilters.isDoorLower(state)) {
                return pos.m_7949_();
            }
        }
        return null;
    }

    /**
     * Covers the lower and upper block of each of the five doorGroup columns and breaks only door
     * blocks that BlockFilters.isBreakable accepts.
     */
    public static void breakDoorGroup(ServerLevel level, BlockPos lower) {
        if (lower == null) {
            return;
        }
        for (BlockPos pos : doorGroup(lower)) {
            for (int dy = 0; dy <= 1; dy++) {
                BlockPos here = pos.m_6630_(dy);
                BlockState hereState = level.m_8055_(here);
                if (BlockFilters.isDoor(hereState)
                        && BlockFilters.isBreakable(level, here, hereState)) {
                    level.m_46961_(here, false);
                }
            }
        }
    }

    /**
     * Drops the vertical part and normalises; vectors with squared horizontal length under 1.0E-6
     * return null instead.
     */
    private static Vec3 horizontal(Vec3 vector) {
        Vec3 flat = new Vec3(vector.f_82479_, 0.0D, vector.f_82481_);
        return flat.m_82556_() < 1.0E-6D ? null : flat.m_82541_();
    }
}
