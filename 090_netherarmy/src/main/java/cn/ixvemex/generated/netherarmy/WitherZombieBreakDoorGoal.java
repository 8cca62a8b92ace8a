/*
 * Lets a mob with ground navigation break closed doors that stand between it and where it is
 * going. canUse has two ways in. The first is when the mob has bumped into something and a door
 * lies on its current path or next to it, which starts smashing at once. The second runs at most
 * once every 8 ticks: for a target that is out of sight, within 24 blocks horizontally and 3
 * vertically, it looks for a door separating the two and, if a cached path probe says the target
 * can't be reached, either smashes or first walks to the door. acceptDoor fills the shared
 * doorPos, hasDoor, breakDuration and knockPos fields, and canUse sets phase, which start, tick
 * and canContinueToUse then read. An approach that times out blacklists that door for a while.
 */
package cn.ixvemex.generated.netherarmy;

import java.util.EnumSet;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.DoorInteractGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.util.GoalUtils;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.PathNavigationRegion;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.PathFinder;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.CommonHooks;

public class WitherZombieBreakDoorGoal extends DoorInteractGoal {
    /**
     * SMASH counts break ticks while pressed against the door; APPROACH walks to the knock cell
     * first and only switches to SMASH once isAtDoor holds.
     */
    private enum Phase {
        SMASH,
        APPROACH
    }

    private static final int ZOMBIE_DOOR_BREAK_TIME = 240;
    /**
     * Break durations in ticks; acceptDoor picks the wooden value when DoorBlock.isWoodenDoor is
     * true and the iron value for every other door.
     */
    private static final int WOODEN_DOOR_BREAK_TIME = 80;
    private static final int IRON_DOOR_BREAK_TIME = 240;
    /**
     * Largest horizontal distance to the target, in blocks, at which the breach search runs.
     */
    private static final double MAX_BREACH_DISTANCE = 24.0;
    /**
     * Horizontal radius from the door centre within which isAtDoor counts the mob as arrived.
     */
    private static final double KNOCK_DISTANCE = 1.7;
    /**
     * Smashing continues only while the door centre stays within this distance of the mob.
     */
    private static final double KEEP_DISTANCE = 2.5;
    /**
     * Approach ticks allowed before the door is abandoned; the same count of game ticks then keeps
     * acceptDoor from taking that door again.
     */
    private static final int APPROACH_TIMEOUT = 200;
    private static final int DOOR_ABANDON_TICKS = 200;
    private static final int BREACH_CHECK_INTERVAL = 8;
    private static final int REACH_PROBE_CACHE_TICKS = 20;

    /**
     * The corridor scan samples every 0.5 blocks along the line to the target, up to 10 blocks,
     * and one block to either side of it.
     */
    private static final double CORRIDOR_STEP = 0.5;
    private static final double CORRIDOR_RANGE = 10.0;
    private static final int CORRIDOR_LATERAL_TOLERANCE = 1;
    private static final int PATH_END_SCAN_RADIUS = 2;
    /**
     * Lower bound on the probe's node budget; the actual budget is max(256, follow range × 16), so
     * a follow range of 35 gives 560.
     */
    private static final int PROBE_NODE_BUDGET = 256;

    private int breakTime;
    /**
     * -1 means no crack stage has been sent yet, so stage 0 on the first smash tick is always
     * sent.
     */
    private int lastBreakProgress = -1;
    private int breakDuration = WOODEN_DOOR_BREAK_TIME;

    private Phase phase = Phase.SMASH;
    /**
     * Cell next to the door on the mob's side, used as the walking goal during APPROACH.
     */
    private BlockPos knockPos = BlockPos.ZERO;
    @Nullable
    private LivingEntity routeTarget;
    private int approachTicks;
    private long nextBreachCheckTime;
    @Nullable
    private BlockPos abandonedDoor;
    private long abandonUntilGameTime;

    /**
     * Starting at Long.MIN_VALUE means the first canReachTarget call always runs a fresh probe.
     */
    private long reachProbeCacheUntil = Long.MIN_VALUE;
    private boolean reachProbeCachedResult;
    @Nullable
    private LivingEntity reachProbeTarget;
    @Nullable
    private PathFinder probeFinder;

    public WitherZombieBreakDoorGoal(Mob mob) {
        super(mob);
        // Claiming MOVE and LOOK keeps other goals that use movement or looking from running at
        // the same time as this one.
        this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    public boolean canUse() {
        Level level = this.mob.level();
        if (level.getDifficulty() == Difficulty.PEACEFUL) {
            return false;
        }
        // findDoorOnRouteOrAdjacent casts the navigation to GroundPathNavigation, so this check
        // has to come before it.
        if (!GoalUtils.hasGroundPathNavigation(this.mob)) {
            return false;
        }
        // A collision with a door found nearby commits to smashing straight away, even with no
        // target; otherwise the throttled target-based search runs.
        if (this.mob.horizontalCollision && this.findDoorOnRouteOrAdjacent()) {
            this.beginSmash();
            return true;
        }
        return this.findBlockingDoorAhead(level);
    }

    /**
     * Returns on the first door that acceptDoor takes. It tries, in this order, path nodes up to
     * two past the next node that lie within 1.5 blocks horizontally, then the cell ahead of the
     * mob, the cells at its head and feet, and the four horizontal neighbours.
     */
    private boolean findDoorOnRouteOrAdjacent() {
        GroundPathNavigation navigation = (GroundPathNavigation) (Object) this.mob.getNavigation();
        Path path = navigation.getPath();
        if (path != null && !path.isDone() && navigation.canOpenDoors()) {
            for (int i = 0; i < Math.min(path.getNextNodeIndex() + 2, path.getNodeCount()); i++) {
                Node node = path.getNode(i);
                // One above the node can be a door's upper half; acceptDoor maps it down to the
                // lower half, so the lower cell still ends up in doorPos.
                BlockPos candidate = new BlockPos(node.x, node.y + 1, node.z);
                // 2.25 is 1.5 squared, and using the mob's own Y makes this a horizontal distance
                // only.
                if (this.mob.distanceToSqr(candidate.getX(), this.mob.getY(), candidate.getZ()) <= 2.25
                        && this.acceptDoor(candidate)) {
                    return true;
                }
            }
        }
        if (this.acceptDoor(this.forwardCell()) || this.acceptDoor(this.mob.blockPosition().above()) || this.acceptDoor(this.mob.blockPosition())) {
            return true;
        }
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            if (this.acceptDoor(this.mob.blockPosition().relative(direction))) {
                return true;
            }
        }
        // Clears the flag so canContinueToUse sees no door when nothing was accepted.
        this.hasDoor = false;
        return false;
    }

    /*
     * Looks for a closed door between the mob and an out-of-sight target that the mob
     * cannot otherwise path to; either starts smashing it or walks up to it first.
     */
    private boolean findBlockingDoorAhead(Level level) {
        long gameTime = level.getGameTime();
        if (gameTime < this.nextBreachCheckTime) {
            return false;
        }
        // The next allowed time is set before the later checks, so a check that fails also waits 8
        // ticks before trying again.
        this.nextBreachCheckTime = gameTime + BREACH_CHECK_INTERVAL;

        LivingEntity target = this.mob.getTarget();
        if (target == null || !target.isAlive() || target == this.mob) {
            return false;
        }

        double planar = this.horizontalDistanceTo(target.getX(), target.getZ());
        if (planar < 1.0 || planar > MAX_BREACH_DISTANCE) {
            return false;
        }
        if (Math.abs(target.getY() - this.mob.getY()) > 3.0) {
            return false;
        }

        // A visible target means nothing blocks the view, so no door is treated as separating
        // them.
        if (this.mob.hasLineOfSight(target)) {
            return false;
        }

        BlockPos blockingDoor = this.locateBlockingDoor(target);
        // acceptDoor has side effects: it sets doorPos, hasDoor, breakDuration and knockPos for
        // the door it accepts.
        if (blockingDoor == null || !this.acceptDoor(blockingDoor)) {
            return false;
        }
        if (this.canReachTarget(target)) {
            // The target can be reached some other way, so the door that acceptDoor just recorded
            // is dropped again.
            this.hasDoor = false;
            return false;
        }

        this.routeTarget = target;
        if (this.isAtDoor()) {
            this.beginSmash();
        } else {
            this.phase = Phase.APPROACH;
            this.approachTicks = 0;
            this.knockPos = knockCellFor(this.doorPos, level.getBlockState(this.doorPos), this.mob.position());
        }
        return true;
    }

    @Nullable
    private BlockPos locateBlockingDoor(LivingEntity target) {
        // Searches around the end of the current path first, then around the mob, and only then
        // along the straight line to the target.
        BlockPos door = this.scanDoorAround(this.pathEndCell(), target, PATH_END_SCAN_RADIUS);
        if (door == null) {
            door = this.scanDoorAround(this.mob.blockPosition(), target, PATH_END_SCAN_RADIUS);
        }
        return door != null ? door : this.scanDoorOnCorridor(target);
    }

    @Nullable
    private BlockPos pathEndCell() {
        Path path = this.mob.getNavigation().getPath();
        if (path == null || path.getNodeCount() == 0) {
            return null;
        }
        Node end = path.getEndNode();
        return new BlockPos(Mth.floor(end.x), Mth.floor(end.y), Mth.floor(end.z));
    }

    @Nullable
    private BlockPos scanDoorAround(@Nullable BlockPos center, LivingEntity target, int radius) {
        if (center == null) {
            return null;
        }
        Level level = this.mob.level();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                for (int dy = -1; dy <= 2; dy++) {
                    cursor.set(center.getX() + dx, center.getY() + dy, center.getZ() + dz);
                    BlockPos bottom = bottomDoorCell(level, cursor);
                    if (bottom == null || !this.doorSeparates(bottom, level, target)) {
                        continue;
                    }
                    double distance = this.horizontalDistanceTo(bottom.getX() + 0.5, bottom.getZ() + 0.5);
                    if (distance < bestDistance) {
                        bestDistance = distance;
                        best = bottom.immutable();
                    }
                }
            }
        }
        return best;
    }

    @Nullable
    private BlockPos scanDoorOnCorridor(LivingEntity target) {
        Vec3 from = this.mob.position();
        Vec3 to = target.position();
        double deltaX = to.x - from.x;
        double deltaZ = to.z - from.z;
        double planar = Math.sqrt(deltaX * deltaX + deltaZ * deltaZ);
        if (planar < 1.0) {
            return null;
        }
        double stepX = deltaX / planar;
        double stepZ = deltaZ / planar;
        // Rotating the unit step by 90 degrees in the XZ plane gives the sideways direction for
        // the lateral samples.
        double perpX = -stepZ;
        double perpZ = stepX;
        Level level = this.mob.level();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        double limit = Math.min(planar, CORRIDOR_RANGE);
        for (double travelled = CORRIDOR_STEP; travelled <= limit; travelled += CORRIDOR_STEP) {
            double baseX = from.x + stepX * travelled;
            double baseZ = from.z + stepZ * travelled;
            // Interpolates between half a block above the mob's feet and half a block above the
            // target's feet, so the heights searched follow a slope.
            int lineY = Mth.floor(Mth.lerp(travelled / planar, from.y + 0.5, to.y + 0.5));
            for (int lateral = 0; lateral <= CORRIDOR_LATERAL_TOLERANCE; lateral++) {
                for (int sign : lateralOffsets(lateral)) {
                    double x = baseX + perpX * lateral * sign;
                    double z = baseZ + perpZ * lateral * sign;
                    for (int y = lineY - 1; y <= lineY + 2; y++) {
                        cursor.set(Mth.floor(x), y, Mth.floor(z));
                        BlockPos bottom = bottomDoorCell(level, cursor);
                        if (bottom != null && this.doorSeparates(bottom, level, target)) {
                            return bottom.immutable();
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Lateral 0 gives only the centre line, and 1 gives one cell to each side.
     */
    private static int[] lateralOffsets(int lateral) {
        if (lateral == 0) {
            return new int[]{0};
        }
        if (lateral == 1) {
            return new int[]{-1, 1};
        }
        return new int[]{-2, 2};
    }

    /**
     * True for a closed door when the mob stands within half a block of the door centre along its
     * facing axis, or when the mob and the target lie on opposite sides. Example: door offset -1.2
     * for the mob and +3 for the target gives a negative product, so it separates them.
     */
    private boolean doorSeparates(BlockPos door, Level level, LivingEntity target) {
        BlockState state = level.getBlockState(door);
        if (!(state.getBlock() instanceof DoorBlock)) {
            return false;
        }
        if (state.getValue(DoorBlock.OPEN)) {
            return false;
        }
        Direction facing = state.getValue(DoorBlock.FACING);
        double mobSide = sideOffset(this.mob.position(), door, facing);
        double targetSide = sideOffset(target.position(), door, facing);
        return Math.abs(mobSide) < 0.5 || mobSide * targetSide < 0.0;
    }

    private boolean acceptDoor(BlockPos pos) {
        Level level = this.mob.level();
        BlockPos bottom = bottomDoorCell(level, pos);
        if (bottom == null) {
            return false;
        }
        if (this.isAbandoned(bottom)) {
            return false;
        }
        BlockState state = level.getBlockState(bottom);
        if (state.getValue(DoorBlock.OPEN)) {
            return false;
        }
        // The platform hook can veto breaking this block for this mob, and the door is then
        // rejected.
        if (!CommonHooks.canEntityDestroy(level, bottom, this.mob)) {
            return false;
        }
        this.doorPos = bottom.immutable();
        this.hasDoor = true;
        // Only wooden doors get the short 80-tick break; every other door block takes 240.
        this.breakDuration = DoorBlock.isWoodenDoor(state) ? WOODEN_DOOR_BREAK_TIME : IRON_DOOR_BREAK_TIME;
        this.knockPos = knockCellFor(this.doorPos, state, this.mob.position());
        return true;
    }

    @Nullable
    private static BlockPos bottomDoorCell(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof DoorBlock)) {
            return null;
        }
        if (state.getValue(DoorBlock.HALF) == DoubleBlockHalf.LOWER) {
            return pos;
        }
        BlockPos below = pos.below();
        return level.getBlockState(below).is(state.getBlock()) ? below : null;
    }

    private static BlockPos knockCellFor(BlockPos door, BlockState state, Vec3 from) {
        Direction facing = state.getValue(DoorBlock.FACING);
        // Steps one cell along the facing axis toward the mob's side; an offset of exactly 0
        // counts as the facing side.
        return door.relative(sideOffset(from, door, facing) >= 0.0 ? facing : facing.getOpposite());
    }

    /**
     * Signed distance of a position from the door centre, measured along the door's facing
     * direction; its sign tells which side of the door the position is on.
     */
    private static double sideOffset(Vec3 position, BlockPos door, Direction facing) {
        Vec3 center = Vec3.atCenterOf(door);
        Vec3 axis = new Vec3(facing.getStepX(), 0.0, facing.getStepZ());
        return position.subtract(center).dot(axis);
    }

    private BlockPos forwardCell() {
        Vec3 look = this.mob.getLookAngle();
        // Adds only the horizontal parts of the look vector at feet height, so a steep look angle
        // moves the probed cell less than a full block.
        return BlockPos.containing(this.mob.getX() + look.x, this.mob.getY(), this.mob.getZ() + look.z);
    }

    @Override
    public void start() {
        super.start();
        this.breakTime = 0;
        this.lastBreakProgress = -1;
        this.approachTicks = 0;
        this.mob.setAggressive(true);
        // APPROACH paths to the knock cell centre; SMASH stops navigation so tick can steer into
        // the door through the move control.
        if (this.phase == Phase.APPROACH) {
            this.mob.getNavigation().moveTo(this.knockPos.getX() + 0.5, this.knockPos.getY(), this.knockPos.getZ() + 0.5, 1.0);
        } else {
            this.mob.getNavigation().stop();
        }
    }

    public boolean canContinueToUse() {
        Level level = this.mob.level();
        if (level.getDifficulty() == Difficulty.PEACEFUL) {
            return false;
        }
        // isOpen comes from DoorInteractGoal and ends the goal once the door is open.
        if (!this.hasDoor || this.isOpen()) {
            return false;
        }
        // Ends the goal when the door block has already gone, for example because it was broken.
        if (!(level.getBlockState(this.doorPos).getBlock() instanceof DoorBlock)) {
            return false;
        }
        if (!CommonHooks.canEntityDestroy(level, this.doorPos, this.mob)) {
            return false;
        }
        if (this.phase == Phase.APPROACH) {
            if (this.approachTicks > APPROACH_TIMEOUT) {
                // Abandoning before returning false keeps canUse from picking the same door again
                // at once.
                this.abandonCurrentDoor();
                return false;
            }
            LivingEntity target = this.routeTarget;
            if (target == null || !target.isAlive() || this.mob.getTarget() != target) {
                return false;
            }
            // The approach lasts only while the target stays hidden; once the mob can see it
            // again, the goal ends.
            return !this.mob.hasLineOfSight(target);
        }
        // tick removes the door on the tick where breakTime equals breakDuration, and the next
        // tick pushes breakTime past it, which ends the goal; drifting more than 2.5 blocks from
        // the door centre ends it too.
        return this.breakTime <= this.breakDuration && this.doorPos.closerToCenterThan(this.mob.position(), KEEP_DISTANCE);
    }

    @Override
    public void stop() {
        super.stop();
        // Progress -1 clears this mob's crack overlay on the door.
        this.mob.level().destroyBlockProgress(this.mob.getId(), this.doorPos, -1);
        this.mob.setAggressive(false);
        // Resetting to SMASH makes it the default, so only findBlockingDoorAhead sets APPROACH for
        // the next run.
        this.phase = Phase.SMASH;
        this.routeTarget = null;
        this.breakTime = 0;
        this.lastBreakProgress = -1;
        this.approachTicks = 0;
        this.mob.getNavigation().stop();
    }

    @Override
    public void tick() {
        super.tick();
        Vec3 doorCenter = Vec3.atCenterOf(this.doorPos);
        if (this.phase == Phase.APPROACH) {
            this.approachTicks++;
            if (this.isAtDoor()) {
                // Arriving switches to smashing and starts the break count from zero.
                this.phase = Phase.SMASH;
                this.breakTime = 0;
                this.lastBreakProgress = -1;
                this.mob.getNavigation().stop();
                return;
            }
            this.mob.getLookControl().setLookAt(doorCenter.x, doorCenter.y, doorCenter.z, 30.0F, 30.0F);
            double knockX = this.knockPos.getX() + 0.5;
            double knockZ = this.knockPos.getZ() + 0.5;
            // Repaths every 10 approach ticks or whenever navigation finishes; if no path is found
            // it steers straight at the knock cell instead.
            if (this.approachTicks % 10 == 0 || this.mob.getNavigation().isDone()) {
                if (!this.mob.getNavigation().moveTo(knockX, this.knockPos.getY(), knockZ, 1.0)) {
                    this.mob.getMoveControl().setWantedPosition(knockX, this.mob.getY(), knockZ, 1.0);
                }
            }
            return;
        }
        // Keeps pushing toward the door centre so the mob stays within KEEP_DISTANCE while
        // smashing.
        this.mob.getMoveControl().setWantedPosition(doorCenter.x, this.mob.getY(), doorCenter.z, 1.0);
        this.mob.getLookControl().setLookAt(doorCenter.x, doorCenter.y, doorCenter.z, 30.0F, 30.0F);
        // A 1-in-20 chance per tick, about once a second on average, for the level event and the
        // swing.
        if (this.mob.getRandom().nextInt(20) == 0) {
            this.mob.level().levelEvent(1019, this.doorPos, 0);
            if (!this.mob.swinging) {
                this.mob.swing(this.mob.getUsedItemHand());
            }
        }
        this.breakTime++;
        // Maps the tick count to a crack stage from 0 to 10; wooden doors, for example, reach
        // stage 5 at tick 40 of 80 and stage 10 at tick 80.
        int progress = (int) ((float) this.breakTime / this.breakDuration * 10.0F);
        // The stage is only sent when it changes, not on every tick.
        if (progress != this.lastBreakProgress) {
            this.mob.level().destroyBlockProgress(this.mob.getId(), this.doorPos, progress);
            this.lastBreakProgress = progress;
        }
        // The door is removed only on the exact tick where the count reaches breakDuration.
        if (this.breakTime == this.breakDuration && this.mob.level().getDifficulty() != Difficulty.PEACEFUL) {
            Level level = this.mob.level();
            level.removeBlock(this.doorPos, false);
            level.levelEvent(1021, this.doorPos, 0);
            level.levelEvent(2001, this.doorPos, Block.getId(level.getBlockState(this.doorPos)));
        }
    }

    // The path probe result is cached per target for a short time.
    private boolean canReachTarget(LivingEntity target) {
        long gameTime = this.mob.level().getGameTime();
        // A cached answer is used only for the same target instance and within 20 ticks of the
        // probe.
        if (gameTime < this.reachProbeCacheUntil && this.reachProbeTarget == target) {
            return this.reachProbeCachedResult;
        }
        boolean reachable = this.probeReachable(target);
        this.reachProbeTarget = target;
        this.reachProbeCacheUntil = gameTime + REACH_PROBE_CACHE_TICKS;
        this.reachProbeCachedResult = reachable;
        return reachable;
    }

    private boolean probeReachable(LivingEntity target) {
        PathNavigation navigation = this.mob.getNavigation();
        // Without ground navigation or a node evaluator, the target counts as unreachable.
        if (!(navigation instanceof GroundPathNavigation groundNavigation)
                || groundNavigation.getNodeEvaluator() == null) {
            return false;
        }
        Level level = this.mob.level();
        double followRange = this.mob.getAttributeValue(Attributes.FOLLOW_RANGE);
        if (this.probeFinder == null) {
            int budget = Math.max(PROBE_NODE_BUDGET, Mth.floor(followRange * 16.0));
            this.probeFinder = new PathFinder(groundNavigation.getNodeEvaluator(), budget);
        }
        BlockPos from = this.mob.blockPosition();
        BlockPos to = target.blockPosition();
        // The region radius is the larger horizontal gap to the target plus 8, capped at follow
        // range plus 16; for example gaps of 10 and 4 with a follow range of 35 give min(18, 51) =
        // 18.
        int radius = Mth.ceil(Math.max(Math.abs(to.getX() - from.getX()), Math.abs(to.getZ() - from.getZ()))) + 8;
        radius = Math.min(radius, Mth.ceil(followRange) + 16);
        PathNavigationRegion region = new PathNavigationRegion(level,
                from.offset(-radius, -radius, -radius),
                from.offset(radius, radius, radius));
        // Runs a separate PathFinder on a cached region around the mob, so the mob's own
        // navigation path is left untouched.
        Path path = this.probeFinder.findPath(region, this.mob, Set.of(to), (float) followRange, 2, 1.0F);
        // Only a path that reaches the target counts; a partial path toward it does not.
        return path != null && path.canReach();
    }

    private void beginSmash() {
        this.phase = Phase.SMASH;
        // A smash started by a collision has no route target, so target checks in canContinueToUse
        // don't apply to it.
        this.routeTarget = null;
        this.breakTime = 0;
        this.approachTicks = 0;
    }

    private boolean isAtDoor() {
        Vec3 center = Vec3.atCenterOf(this.doorPos);
        // Horizontal distance to the door centre of at most 1.7 blocks, and feet within 1.5 blocks
        // of the door's lower Y.
        return this.horizontalDistanceTo(center.x, center.z) <= KNOCK_DISTANCE
                && Math.abs(this.mob.getY() - this.doorPos.getY()) <= 1.5;
    }

    private double horizontalDistanceTo(double x, double z) {
        double deltaX = this.mob.getX() - x;
        double deltaZ = this.mob.getZ() - z;
        return Math.sqrt(deltaX * deltaX + deltaZ * deltaZ);
    }

    private boolean isAbandoned(BlockPos door) {
        BlockPos abandoned = this.abandonedDoor;
        // The blacklist only applies to the exact cell and ends once game time reaches
        // abandonUntilGameTime.
        return abandoned != null && abandoned.equals(door) && this.mob.level().getGameTime() < this.abandonUntilGameTime;
    }

    private void abandonCurrentDoor() {
        this.abandonedDoor = this.doorPos.immutable();
        this.abandonUntilGameTime = this.mob.level().getGameTime() + DOOR_ABANDON_TICKS;
    }
}
