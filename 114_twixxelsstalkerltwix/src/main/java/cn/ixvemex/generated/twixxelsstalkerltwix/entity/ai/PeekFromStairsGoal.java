package cn.ixvemex.generated.twixxelsstalkerltwix.entity.ai;

import cn.ixvemex.generated.twixxelsstalkerltwix.GeneratedMod;
import cn.ixvemex.generated.twixxelsstalkerltwix.entity.StalkerEntity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Peek behaviour for the {@code STAIR} Watcher. Structurally a variant of
 * {@link PeekFromWindowGoal}: the peek lifecycle, the watch and blocked-sight
 * disengage counters, and the rise/retreat/vanish visuals are shared, while
 * the target geometry is stair runs instead of windows.
 *
 * Seeking scans the area for a step that descends toward the player, then
 * walks up the run away from the player to its top step and hides on it,
 * tucked against the riser behind it when there is one.
 */
public class PeekFromStairsGoal extends Goal {
    /** Ticks between target scans while seeking. */
    private static final int SCAN_INTERVAL = 20;
    /** Range in which a player counts as an observer. */
    private static final double PLAYER_RANGE = 65.0;
    /** Search radius around the mob for a spot. */
    private static final double SEARCH_RADIUS = 20.0;
    /** Search radius for command-driven searches. */
    public static final double COMMAND_SEARCH_RADIUS = 32.0;
    /** Minimum horizontal distance from the player to a landing. */
    public static final double MIN_OPENING_DIST = 8.0;
    /** Maximum horizontal distance from the player to a natural spawn's landing. */
    public static final double NATURAL_MAX_DIST = 40.0;
    /** Blocks scanned above the reference height when looking for a surface. */
    private static final int SCAN_UP = 40;
    /** Blocks scanned below the reference height when looking for a surface. */
    private static final int SCAN_DOWN = 8;
    /** Cap on cells walked along a run. */
    private static final int MAX_RUN = 64;
    /** Sideways reach of the channel wall check. */
    private static final int CHANNEL_REACH = 2;
    /** Steps a run needs to be preferred over single steps. */
    private static final int MIN_RUN_PREFERENCE = 2;
    /** How far the hiding spot moves from the top step's centre toward the riser behind it. */
    private static final double RISER_TUCK = 0.45;
    /** Minimum collision-shape top at the hiding spot for it to count as support. */
    private static final double MIN_HIDING_TOP = 0.42;
    /** Ticks the rise takes. */
    private static final int RISE_TICKS = 12;
    /** Ticks the retreat takes. */
    private static final int RETREAT_TICKS = 12;
    /** Blocks to back off while retreating. */
    private static final double RETREAT_BACKSTEP = 1.2;
    /** Ticks before removal once vanishing. */
    private static final int VANISH_DELAY = 2;
    /** A player closer than this makes the Watcher retreat. */
    private static final double APPROACH_DIST = 6.0;
    /** Nothing is sight-checked inside this range. */
    private static final double SIGHT_CHECK_MIN_DIST = 7.0;
    /** Grace after appearing — nothing is tested that early. */
    private static final int SIGHT_GRACE_TICKS = 20;
    /** Raycast cadence (ticks). */
    private static final int SIGHT_CHECK_INTERVAL = 5;
    /** Blocked-sight ticks before disengage. */
    public static final int BLOCKED_LIMIT = 64;
    /** Watch-time budget (ticks) before disengage. */
    public static final int WATCH_LIMIT = 90 * 20;
    /** Forgive looking away for up to this long. */
    private static final int WATCH_RESET = 30;
    private static final double SEEN_COS = 0.9;
    private static final double SEEN_MIN_DIST = 1.5;
    private static final double SEEN_MAX_DIST = PLAYER_RANGE;
    /** Seeking patience before giving up and despawning. */
    private static final int SEEK_TIMEOUT = 60 * 20;

    private enum Phase { SEEKING, RISING, PEEKING, RETREATING, VANISHING }

    /** Player-ray samples offset sideways, perpendicular to the player direction. */
    private static final double[] SIGHT_SIDE_OFFSETS = {-0.28, 0.0, 0.28};
    /** Sample heights as fractions of the model height. */
    private static final double[] SIGHT_HEIGHTS = {0.25, 0.55, 0.85};

    private final StalkerEntity mob;
    private Phase phase = Phase.SEEKING;
    private int phaseTicks;
    private int scanCooldown;
    private int sightCooldown;
    private int blockedTicks;
    private int watchTicks;
    private int unwatchedTicks;
    private boolean appearSoundPlayed;
    private Player watcher;
    /** Spot on the stair where the mob is held. */
    private Vec3 restPosition;
    /** Horizontal direction to back off in while retreating. */
    private Vec3 retreatDirection;

    public PeekFromStairsGoal(StalkerEntity mob) {
        this.mob = mob;
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    private Level level() {
        return mob.m_9236_();
    }

    @Override
    public boolean m_8036_() {
        return !level().m_5776_()
                && mob.m_6084_()
                && mob.getVariant() == StalkerEntity.Variant.STAIR;
    }

    @Override
    public boolean m_8045_() {
        return mob.m_6084_();
    }

    @Override
    public boolean m_183429_() {
        return true;
    }

    @Override
    public void m_8056_() {
        restPosition = null;
        retreatDirection = null;
        watcher = null;
        scanCooldown = 0;
        sightCooldown = 0;
        blockedTicks = 0;
        watchTicks = 0;
        unwatchedTicks = 0;
        appearSoundPlayed = false;
        // A planted mob skips seeking and uses its current position as the rest spot.
        if (mob.isPlanted()) {
            // Already placed: start peeking in place.
            restPosition = mob.m_20182_();
            mob.setModelVisible(true);
            mob.setPeek(1.0f);
            setPhase(Phase.PEEKING);
            playAppearSound();
            return;
        }
        setPhase(Phase.SEEKING);
    }

    @Override
    public void m_8041_() {
        mob.m_21573_().m_26573_();
        mob.setModelVisible(false);
        mob.setPeek(0.0f);
    }

    @Override
    public void m_8037_() {
        phaseTicks++;

        // The idle timeout is checked before the phase runs, but not while vanishing, so vanishing
        // is never restarted and its tick count keeps growing.
        if (phase != Phase.VANISHING && mob.ambushIdleTimedOut(mob.anyPlayerNear(PLAYER_RANGE))) {
            startVanishing();
            return;
        }

        switch (phase) {
            case SEEKING -> tickSeeking();
            case RISING -> tickRising();
            case PEEKING -> tickPeeking();
            case RETREATING -> tickRetreating();
            case VANISHING -> tickVanishing();
        }
    }

    private void setPhase(Phase next) {
        this.phase = next;
        this.phaseTicks = 0;
    }

    private void tickSeeking() {
        if (!mob.isPlanted()) {
            mob.setModelVisible(false);
        }
        Player player = mob.observer(PLAYER_RANGE);
        if (player == null || player.m_5833_()) {
            return;
        }
        this.watcher = player;
        mob.m_21563_().m_24960_(player, 20.0f, 20.0f);

        // The cooldown starts at 0, so the first seeking tick scans immediately. The seek timeout
        // is checked both between scans and after a failed scan.
        if (--scanCooldown > 0) {
            if (phaseTicks >= SEEK_TIMEOUT) {
                startVanishing();
            }
            return;
        }
        scanCooldown = SCAN_INTERVAL;
        // Natural seeking keeps spots at least MIN_OPENING_DIST away from the player,
        // outside the approach distance.
        Vec3 spot = findStairNear(level(), player, mob.m_20183_(), SEARCH_RADIUS, MIN_OPENING_DIST, SEARCH_RADIUS, false);
        if (spot != null) {
            this.restPosition = spot;
            // The position is set directly rather than walked to, and the watch counters restart
            // for the new spot.
            snapTo(spot); // instant relocation, no walking
            blockedTicks = 0;
            sightCooldown = 0;
            watchTicks = 0;
            unwatchedTicks = 0;
            setPhase(Phase.RISING);
        } else if (phaseTicks >= SEEK_TIMEOUT) {
            startVanishing();
        }
    }

    /**
     * Finds a stair spot around {@code origin}, using the player's position,
     * eye and view direction as the observer.
     */
    public static Vec3 findStairNear(Level level, Player player, BlockPos origin, double searchRadius,
            double minOpeningDist, double maxOpeningDist, boolean forward) {
        return findStair(level, player, player.m_20182_(), player.m_20299_(1.0f),
                horizontal(player.m_20252_(1.0f)), origin, searchRadius, minOpeningDist, maxOpeningDist,
                forward);
    }

    /**
     * {@link #findStairNear} with an explicit observer position, eye and view
     * direction.
     */
    public static Vec3 findStairNear(Level level, Entity source, Vec3 searchFrom, Vec3 observerEye,
            Vec3 observerGaze, BlockPos origin, double searchRadius, double minOpeningDist, double maxOpeningDist,
            boolean forward) {
        return findStair(level, source, searchFrom, observerEye, observerGaze, origin, searchRadius,
                minOpeningDist, maxOpeningDist, forward);
    }

    private static Vec3 findStair(Level level, Entity source, Vec3 searchOrigin, Vec3 observerEye,
            Vec3 observerGaze, BlockPos origin,
            double searchRadius, double minOpeningDist, double maxOpeningDist, boolean forward) {
        int radius = Mth.m_14165_(searchRadius);
        double playerFeet = searchOrigin.f_82480_;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        List<Step> flights = new ArrayList<>();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                // Keeps the scan to a circular footprint: with a radius of 20, the corner cell
                // dx=15, dz=15 lies about 21.2 away and is skipped.
                if (Math.sqrt(dx * dx + dz * dz) > searchRadius) {
                    continue;
                }
                double cellX = origin.m_123341_() + dx + 0.5;
                double cellZ = origin.m_123343_() + dz + 0.5;
                // The opening distance is measured from the search origin to the cell centre, not
                // from the origin block the scan is centred on, so the two can disagree.
                double opX = cellX - searchOrigin.f_82479_;
                double opZ = cellZ - searchOrigin.f_82481_;
                double opening = Math.sqrt(opX * opX + opZ * opZ);
                if (opening < minOpeningDist || opening > maxOpeningDist) {
                    continue;
                }
                // Forward searches only accept cells in front of the gaze, at a cosine of at least
                // 0.2. A null gaze rejects every cell. A cell under the search origin is also
                // rejected, which keeps the division off zero.
                if (forward
                        && (observerGaze == null
                                || opening < 1.0E-4
                                || (opX * observerGaze.f_82479_ + opZ * observerGaze.f_82481_) / opening < 0.2)) {
                    continue;
                }
                Step step = stepAt(level, origin.m_123341_() + dx, origin.m_123343_() + dz, playerFeet,
                        searchOrigin, source, observerEye, cursor);
                if (step != null) {
                    flights.add(step);
                }
            }
        }
        if (flights.isEmpty()) {
            return null;
        }
        // Once any real run exists, lone steps no longer compete.
        List<Step> supported = new ArrayList<>();
        for (Step flight : flights) {
            if (flight.run() >= MIN_RUN_PREFERENCE) supported.add(flight);
        }
        List<Entry> candidates = new ArrayList<>();
        for (Step flight : supported.isEmpty() ? flights : supported) {
            BlockPos flightFoot = flight.ledge().pos();
            double flightDistance = horizontalDistance(
                    new Vec3(flightFoot.m_123341_() + 0.5, 0.0, flightFoot.m_123343_() + 0.5), searchOrigin);
            // Measured to the ledge, which shares the scanned cell's column, so this mostly
            // repeats the opening check against maxOpeningDist.
            if (flightDistance > maxOpeningDist) continue;
            // A height difference counts twice. A step 3 blocks off the player's feet at 10 blocks
            // scores 16, the same as a level step at 16 blocks.
            double followComfort = Math.abs(flight.ledge().surface() - playerFeet) * 2.0;
            candidates.add(new Entry(flight, flightDistance + followComfort));
        }
        // Nearest and most level candidates first; the first valid hiding spot wins.
        candidates.sort(Comparator.comparingDouble(Entry::score));
        for (Entry candidate : candidates) {
            // Climbing moves the spot up the run away from the player, so the final distance is
            // checked again below.
            Ledge top = climbToTop(level, candidate.step().ledge(), searchOrigin, cursor);
            Vec3 opening = openingAbove(level, top, searchOrigin, cursor);
            if (opening == null) continue;
            double distance = horizontalDistance(opening, searchOrigin);
            // The climbed spot can end up outside the range even when its starting step was inside
            // it. It is then skipped in favour of the next candidate.
            if (distance >= minOpeningDist && distance <= maxOpeningDist) return opening;
        }
        return null;
    }

    private record Entry(Step step, double score) {}

    private static Step stepAt(Level level, int x, int z, double playerFeet, Vec3 player, Entity source,
            Vec3 eye, BlockPos.MutableBlockPos probe) {
        Column here = surfaceAt(level, x, z, playerFeet, probe);
        if (here == null) return null;
        // level0 is the first free height above the ground, and the ground block sits at level0 -
        // 1.
        int level0 = here.surface();
        if (!isPassable(level, x, level0, z, probe)) {
            return null; // feet cell blocked
        }
        // The axis points from the step toward the player. The cell on the player side must be
        // exactly one lower, and the cell behind must not be lower, so the step descends toward
        // the player.
        Vec3 axis = snapToAxis(horizontal(new Vec3(
                player.f_82479_ - (x + 0.5), 0.0, player.f_82481_ - (z + 0.5))));
        if (axis == null) return null;
        int dx = (int) Math.round(axis.f_82479_);
        int dz = (int) Math.round(axis.f_82481_);
        Column down = surfaceAt(level, x + dx, z + dz, playerFeet, probe);
        if (down == null || down.surface() != level0 - 1) return null;
        Column anchor = surfaceAt(level, x - dx, z - dz, playerFeet, probe);
        if (anchor == null || anchor.surface() < level0) return null;
        // Head room above the step and the space in front of it must be clear.
        if (!level.m_8055_(probe.m_122178_(x, level0 + 1, z))
                .m_60812_(level, probe).m_83281_()) return null;
        if (!level.m_8055_(probe.m_122178_(x + dx, level0, z + dz))
                .m_60812_(level, probe).m_83281_()) return null;
        Vec3 frame = new Vec3(x + 0.5, level0 + 0.23000000417232513, z + 0.5);
        // Visibility is computed here and stored on the Step, but candidate ordering uses only
        // distance and height.
        boolean visible = !PeekFromWindowGoal.sightBlocked(level, source, eye, frame);
        int run = countRun(level, x, z, level0, dx, dz, playerFeet, probe);
        // The Ledge position is the supporting block, one below the surface.
        Ledge ledge = new Ledge(new BlockPos(x, level0 - 1, z), level0, here.fullCube());
        return new Step(ledge, run, visible);
    }

    private static Vec3 openingAbove(Level level, Ledge top, Vec3 player, BlockPos.MutableBlockPos probe) {
        Vec3 axis = snapToAxis(horizontal(new Vec3(player.f_82479_ - (top.pos().m_123341_() + 0.5),
                0.0, player.f_82481_ - (top.pos().m_123343_() + 0.5))));
        if (axis == null) return null;
        // The axis is negated, so ux and uz point away from the player, toward the riser.
        int ux = (int) Math.round(-axis.f_82479_);
        int uz = (int) Math.round(-axis.f_82481_);
        // A colliding block behind the top step is a riser to tuck against.
        probe.m_122178_(top.pos().m_123341_() + ux, top.surface(), top.pos().m_123343_() + uz);
        boolean hiddenRiser = !level.m_8055_(probe).m_60812_(level, probe).m_83281_();
        // A tuck of 0.45 from the centre puts the spot 0.05 inside the block edge next to the
        // riser.
        double[] offsets = hiddenRiser ? new double[] { RISER_TUCK, 0.0 } : new double[] { 0.0 };
        // Try the tucked spot first, then the step's centre.
        for (double offset : offsets) {
            double x = top.pos().m_123341_() + 0.5 + ux * offset;
            double z = top.pos().m_123343_() + 0.5 + uz * offset;
            double shapeTop = shapeTopAt(level, top.pos(), x, z);
            // Thin shapes are rejected. A shape whose top is 0.0625 fails the 0.42 minimum, while
            // a top of 0.5 passes.
            if (shapeTop < MIN_HIDING_TOP) continue;
            // The spot's height is the supporting block's y plus the top of its collision box
            // under that point.
            return new Vec3(x, top.pos().m_123342_() + shapeTop, z);
        }
        return null;
    }

    private static double shapeTopAt(Level level, BlockPos supporting, double worldX, double worldZ) {
        VoxelShape shape = level.m_8055_(supporting).m_60812_(level, supporting);
        // -1 means no support and is always below MIN_HIDING_TOP.
        if (shape.m_83281_()) return -1.0;
        double localX = worldX - supporting.m_123341_();
        double localZ = worldZ - supporting.m_123343_();
        double top = -1.0;
        for (AABB box : shape.m_83299_()) {
            // The 1.0E-4 tolerance lets points lying exactly on a box face still count as over
            // that box.
            if (localX >= box.f_82288_ - 1.0E-4 && localX <= box.f_82291_ + 1.0E-4 && localZ >= box.f_82290_ - 1.0E-4 && localZ <= box.f_82293_ + 1.0E-4) {
                top = Math.max(top, box.f_82292_);
            }
        }
        return top;
    }

    /** Walks up the run, away from the player, to its top step. */
    private static Ledge climbToTop(Level level, Ledge ledge, Vec3 player, BlockPos.MutableBlockPos probe) {
        Vec3 axis = snapToAxis(horizontal(new Vec3(player.f_82479_ - (ledge.pos().m_123341_() + 0.5),
                0.0, player.f_82481_ - (ledge.pos().m_123343_() + 0.5))));
        if (axis == null) return ledge;
        int ux = (int) Math.round(-axis.f_82479_);
        int uz = (int) Math.round(-axis.f_82481_);
        int x = ledge.pos().m_123341_();
        int z = ledge.pos().m_123343_();
        int surface = ledge.surface();
        boolean cube = ledge.fullCube();
        int returnX = x;
        int returnZ = z;
        int returnSurface = surface;
        boolean returnCube = cube;
        boolean channelSeen = false;
        // MAX_RUN bounds the walk even on very long or looping flat stretches.
        for (int i = 0; i < MAX_RUN; i++) {
            boolean bank = isInChannel(level, x, z, surface, ux, uz, probe);
            channelSeen |= bank;
            Column ahead = surfaceAt(level, x + ux, z + uz, surface, probe);
            if (ahead == null || !isPassable(level, x + ux, ahead.surface(), z + uz, probe)) break;
            if (ahead.surface() == surface + 1) {
                // Stop climbing once a banked channel has opened out.
                if (channelSeen && !bank) break;
                x += ux;
                z += uz;
                surface = ahead.surface();
                cube = ahead.fullCube();
                returnX = x;
                returnZ = z;
                returnSurface = surface;
                returnCube = cube;
                continue;
            }
            // Flat cells move the cursor but not the returned values, so the result stays on the
            // last step that actually rose.
            if (ahead.surface() == surface && (!channelSeen || isInChannel(level, x + ux, z + uz, ahead.surface(), ux, uz, probe))) {
                x += ux;
                z += uz;
                continue; // the flight's flat top continues
            }
            break;
        }
        // The Ledge is rebuilt with its position one below the returned surface, matching the
        // shape used by stepAt.
        return new Ledge(new BlockPos(returnX, returnSurface - 1, returnZ), returnSurface, returnCube);
    }

    private static boolean isInChannel(Level level, int x, int z, int surface,
            int ux, int uz, BlockPos.MutableBlockPos probe) {
        // A higher surface within CHANNEL_REACH on either side banks the run.
        int sx = -uz;
        int sz = ux;
        for (int side = -1; side <= 1; side += 2) {
            for (int reach = 1; reach <= CHANNEL_REACH; reach++) {
                Column bank = surfaceAt(level, x + side * sx * reach, z + side * sz * reach, surface, probe);
                if (bank != null && bank.surface() > surface) return true;
            }
        }
        return false;
    }

    private static int countRun(Level level, int x, int z, int surface, int dx, int dz,
            double playerFeet, BlockPos.MutableBlockPos probe) {
        int steps = 0;
        int cx = x;
        int cz = z;
        int cur = surface;
        // Counts only the one-block drops toward the player. Flat cells are crossed without being
        // counted. Any other height change, or no surface, ends the run.
        for (int i = 0; i < MAX_RUN; i++) {
            // The surface search here is centred on the player's feet, while climbToTop centres it
            // on the current step.
            Column next = surfaceAt(level, cx + dx, cz + dz, playerFeet, probe);
            if (next == null) break;
            if (next.surface() == cur - 1) {
                cx += dx;
                cz += dz;
                cur = next.surface();
                steps++;
            } else if (next.surface() != cur) {
                break;
            } else {
                cx += dx;
                cz += dz;
            }
        }
        return steps;
    }

    /** Nearest standable surface around the given height, alternating above and below. */
    private static Column surfaceAt(Level level, int x, int z, double playerFeet, BlockPos.MutableBlockPos probe) {
        int playerY = Mth.m_14107_(playerFeet);
        int minY = playerY - SCAN_DOWN;
        int maxY = playerY + SCAN_UP;
        // Tries blockY = playerY - 1 first, the ground under the reference height, then alternates
        // one above and one below. The nearest match wins, and a tie favours the higher one.
        for (int delta = 0; delta <= SCAN_UP + SCAN_DOWN + 1; delta++) {
            Column found = columnAt(level, x, playerY + delta - 1, z, probe, minY, maxY);
            if (found != null) return found;
            if (delta > 0) {
                found = columnAt(level, x, playerY - delta - 1, z, probe, minY, maxY);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * A surface at {@code blockY + 1} exists when the block at {@code blockY}
     * has collision and the block above it has none.
     */
    private static Column columnAt(Level level, int x, int blockY, int z, BlockPos.MutableBlockPos probe,
            int minHead, int maxHead) {
        // Ground heights outside minY..maxY are never reported, even when the alternating walk
        // reaches them.
        if (blockY < minHead || blockY > maxHead) return null;
        probe.m_122178_(x, blockY, z);
        BlockState ground = level.m_8055_(probe);
        // The ground must collide and the block above it must not.
        if (ground.m_60812_(level, probe).m_83281_()) return null;
        boolean fullCube = ground.m_60838_(level, probe);
        probe.m_122178_(x, blockY + 1, z);
        if (!level.m_8055_(probe).m_60812_(level, probe).m_83281_()) return null;
        return new Column(blockY + 1, fullCube);
    }

    /** True when the cell has no collision or is a window. */
    private static boolean isPassable(Level level, int x, int y, int z, BlockPos.MutableBlockPos probe) {
        probe.m_122178_(x, y, z);
        BlockState block = level.m_8055_(probe);
        return block.m_60812_(level, probe).m_83281_() || PeekFromWindowGoal.isWindow(block);
    }

    private static double horizontalDistance(Vec3 a, Vec3 b) {
        double dx = a.f_82479_ - b.f_82479_;
        double dz = a.f_82481_ - b.f_82481_;
        return Math.sqrt(dx * dx + dz * dz);
    }

    private static Vec3 horizontal(Vec3 vector) {
        Vec3 flat = new Vec3(vector.f_82479_, 0.0, vector.f_82481_);
        // Returns null for zero or near-vertical vectors. Every caller treats null as having no
        // direction.
        return flat.m_82556_() < 1.0E-6 ? null : flat.m_82541_();
    }

    /** Dominant cardinal direction. */
    private static Vec3 snapToAxis(Vec3 direction) {
        if (direction == null) return null;
        // Ties go to the X axis, so an exact diagonal resolves along X.
        if (Math.abs(direction.f_82479_) >= Math.abs(direction.f_82481_)) {
            return new Vec3(direction.f_82479_ >= 0.0 ? 1.0 : -1.0, 0.0, 0.0);
        }
        return new Vec3(0.0, 0.0, direction.f_82481_ >= 0.0 ? 1.0 : -1.0);
    }

    private record Step(Ledge ledge, int run, boolean visible) {}

    private record Ledge(BlockPos pos, int surface, boolean fullCube) {}

    private record Column(int surface, boolean fullCube) {}

    private void tickRising() {
        mob.setModelVisible(true);
        pinToStep();
        // Fully risen after RISE_TICKS ticks.
        float progress = mob.getPeek() + (2.0f / 24.0f);
        mob.setPeek(Math.min(1.0f, progress));
        // The 0.999 tolerance absorbs float error from the repeated additions before the value is
        // snapped to 1.
        if (mob.getPeek() >= 0.999f) {
            mob.setPeek(1.0f);
            playAppearSound();
            setPhase(Phase.PEEKING);
        }
    }

    private void playAppearSound() {
        // The appear sound plays at most once per start of this goal, whichever path reaches
        // peeking.
        if (appearSoundPlayed) return;
        appearSoundPlayed = true;
        level().m_6263_(null, mob.m_20185_(), mob.m_20186_() + 0.5777826905250549, mob.m_20189_(),
                GeneratedMod.WATCHER_APPEAR.get(), SoundSource.HOSTILE, 1.0f, 1.0f);
    }

    private void tickPeeking() {
        mob.setModelVisible(true);
        mob.setPeek(1.0f);
        mob.setLean(0.0f);
        pinToStep();
        if (!ensureWatcher()) return;
        mob.m_21563_().m_24960_(watcher, 40.0f, 40.0f);

        if (isWatched(watcher)) {
            watchTicks++;
            unwatchedTicks = 0;
        } else if (watchTicks > 0 && ++unwatchedTicks > WATCH_RESET) {
            watchTicks = 0;
        }
        // Watched for too long: retreat.
        if (watchTicks >= WATCH_LIMIT) {
            startRetreating();
            return;
        }
        // Player came too close: retreat.
        if (mob.m_20280_(watcher) <= APPROACH_DIST * APPROACH_DIST) {
            startRetreating();
            return;
        }
        // During the grace period or at close range, the blocked counter resets, so disengaging
        // needs uninterrupted blocked sight afterwards.
        if (phaseTicks < SIGHT_GRACE_TICKS || mob.m_20280_(watcher) < SIGHT_CHECK_MIN_DIST * SIGHT_CHECK_MIN_DIST) {
            blockedTicks = 0;
            return;
        }
        if (--sightCooldown > 0) return;
        sightCooldown = SIGHT_CHECK_INTERVAL;
        if (isSightBlocked(watcher)) {
            // Checks run every SIGHT_CHECK_INTERVAL ticks, so each blocked check adds that many
            // ticks. The limit of 64 is reached on the 13th consecutive blocked check.
            blockedTicks += SIGHT_CHECK_INTERVAL;
            if (blockedTicks >= BLOCKED_LIMIT) startVanishing();
        } else {
            blockedTicks = 0;
        }
    }

    /** Holds the mob at its rest position. */
    private void pinToStep() {
        // With no rest spot, nothing is pinned and the mob keeps its own movement.
        if (restPosition != null) {
            mob.m_20256_(Vec3.f_82478_);
            mob.m_6034_(restPosition.f_82479_, restPosition.f_82480_, restPosition.f_82481_);
        }
    }

    private void tickRetreating() {
        mob.setModelVisible(true);
        if (restPosition == null || retreatDirection == null) {
            startVanishing();
            return;
        }
        // Progress runs from 0 to 1 over RETREAT_TICKS. The max(1, ...) guards the division if
        // that constant were ever zero.
        float progress = Math.min(1.0f, phaseTicks / (float) Math.max(1, RETREAT_TICKS));
        mob.setPeek(1.0f - progress);
        // Backs off up to RETREAT_BACKSTEP blocks at full progress, on the same height as the rest
        // spot.
        double back = RETREAT_BACKSTEP * progress;
        mob.m_20256_(Vec3.f_82478_);
        mob.m_6034_(restPosition.f_82479_ + retreatDirection.f_82479_ * back, restPosition.f_82480_,
                restPosition.f_82481_ + retreatDirection.f_82481_ * back);
        if (progress >= 1.0f) {
            startVanishing();
        }
    }

    private void tickVanishing() {
        mob.setModelVisible(false);
        mob.setPeek(0.0f);
        // Removed only after VANISH_DELAY ticks.
        if (phaseTicks >= VANISH_DELAY) {
            mob.m_146870_();
        }
    }

    private void startRetreating() {
        mob.m_21573_().m_26573_();
        Vec3 away = watcher == null ? null : horizontal(mob.m_20182_().m_82546_(watcher.m_20182_()));
        // A zero vector here means the retreat fades out in place.
        retreatDirection = away == null ? Vec3.f_82478_ : away;
        setPhase(Phase.RETREATING);
    }

    private void startVanishing() {
        mob.m_21573_().m_26573_();
        mob.setModelVisible(false);
        mob.setPeek(0.0f);
        setPhase(Phase.VANISHING);
    }

    private boolean ensureWatcher() {
        if (watcher != null && watcher.m_6084_() && !watcher.m_5833_()
                && mob.m_20280_(watcher) <= PLAYER_RANGE * PLAYER_RANGE) {
            return true;
        }
        watcher = mob.observer(PLAYER_RANGE);
        return watcher != null && watcher.m_6084_() && !watcher.m_5833_();
    }

    private void snapTo(Vec3 spot) {
        if (spot == null) return;
        mob.m_21573_().m_26573_();
        mob.m_20256_(Vec3.f_82478_);
        mob.m_6034_(spot.f_82479_, spot.f_82480_, spot.f_82481_);
    }

    /** True when the player looks at the mob from within the seen distance range. */
    private boolean isWatched(Player player) {
        Vec3 eye = player.m_20299_(1.0f);
        Vec3 mobCenter = mob.m_20182_().m_82520_(0.0, 0.5777826905250549, 0.0);
        // The aim point is the mob position raised by the same offset used for the appear sound.
        Vec3 toMob = mobCenter.m_82546_(eye);
        double distance = toMob.m_82553_();
        if (distance < SEEN_MIN_DIST || distance > SEEN_MAX_DIST) return false;
        // The cosine limit of 0.9 means the view direction must fall within roughly 26 degrees of
        // the mob centre.
        double dot = toMob.m_82490_(1.0 / distance).m_82526_(player.m_20252_(1.0f));
        return dot > SEEN_COS;
    }

    /**
     * @return true when every sample point on the model is hidden from the
     *  player's eye. Side samples run perpendicular to the player direction.
     */
    private boolean isSightBlocked(Player player) {
        Vec3 eye = player.m_20299_(1.0f);
        Vec3 center = mob.m_20182_();
        Vec3 toward = horizontal(center.m_82546_(player.m_20182_()));
        // Returns false when the player stands directly above or below, so sight counts as not
        // blocked.
        if (toward == null) return false;
        // side is the horizontal direction toward the mob turned 90 degrees, so the samples spread
        // across the model as seen by the player.
        Vec3 side = new Vec3(-toward.f_82481_, 0.0, toward.f_82479_);
        for (double s : SIGHT_SIDE_OFFSETS) {
            for (double h : SIGHT_HEIGHTS) {
                // Samples form a 3 by 3 grid. Heights are fractions of 0.95, so the top row sits
                // at about 0.81.
                Vec3 sample = center.m_82549_(side.m_82490_(s)).m_82520_(0.0, 0.949999988079071 * h, 0.0);
                if (!PeekFromWindowGoal.sightBlocked(level(), mob, eye, sample)) {
                    return false; // any clear sample counts as visible
                }
            }
        }
        return true;
    }

}
