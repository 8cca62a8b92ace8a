/*
 * Makes regular dullahan parts run from gold blocks near them. The ground goal paths away with
 * land navigation, and the flying goal steers the head's move control toward a point in the air.
 * Each goal owns a GoldScan that throttles block searches and caches the last hit. canUse and
 * canContinueToUse refresh the gold position on every evaluation, and tick picks a new flee point
 * when the current one is used up or its timer runs out. Between start and stop, the ground goal
 * also marks a DullahanHorse as fleeing.
 */
package cn.ixvemex.generated.netherarmy;

import java.util.EnumSet;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.util.LandRandomPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * 无头骑士躲避金块的 AI 目标。
 *
 * <p>地面与飞行两种移动形式各一份，共用的扫描逻辑收敛到 {@link GoldScan}。
 */
public final class DullahanGoldAvoidance {

    /**
     * Half-sizes of the search box around the mob's block position, also used to decide whether a
     * cached gold block still counts as near.
     */
    public static final int DETECTION_RANGE_HORIZONTAL = 8;
    public static final int DETECTION_RANGE_VERTICAL = 4;

    /**
     * Radii handed to LandRandomPos.getPosAway when picking a ground flee point.
     */
    private static final int FLEE_RADIUS_HORIZONTAL = 16;
    private static final int FLEE_RADIUS_VERTICAL = 7;
    private static final float FLEE_SPEED = 1.0f;
    /**
     * Number of random candidates tried before falling back to a straight-line escape.
     */
    private static final int FLEE_PLACE_ATTEMPTS = 10;
    /**
     * The ground goal re-picks its point every 40 ticks even while still walking; the flying goal
     * uses its own 20.
     */
    private static final int RETARGET_INTERVAL_TICKS = 40;
    private static final int SCAN_INTERVAL_TICKS = 10;
    /**
     * Step length of the fallback escape in both goals, and the minimum distance of flying
     * candidates, which fall between 8 and 12 blocks.
     */
    private static final double FLY_AWAY_DISTANCE = 8.0;

    private DullahanGoldAvoidance() {
    }

    public static boolean avoidsGold(Mob mob) {
        return DullahanGoldRules.followsGoldRules(mob);
    }

    public static Goal groundGoal(PathfinderMob mob) {
        return new GroundFleeGoal(mob);
    }

    public static Goal flyingGoal(DullahanHead head) {
        return new FlyingFleeGoal(head);
    }

    /**
     * Never flees on the client, when dead, while riding a vehicle, or while a player is the
     * controlling passenger; otherwise the gold rules decide.
     */
    private static boolean canFlee(Mob mob) {
        if (mob.level().isClientSide() || !mob.isAlive() || mob.getVehicle() != null) {
            return false;
        }
        if (mob.getControllingPassenger() instanceof Player) {
            return false;
        }
        return avoidsGold(mob);
    }

    /**
     * 节流的金块扫描：缓存的金块仍在范围内且仍是金块时直接返回，
     * 否则每 {@link #SCAN_INTERVAL_TICKS} 才重扫一次。
     */
    private static final class GoldScan {
        private final Mob mob;
        /**
         * Last gold position found, kept across calls and checked again before reuse.
         */
        private BlockPos cached;
        /**
         * Game tick at which the next full block search is allowed.
         */
        private int nextScanTick;

        private GoldScan(Mob mob) {
            this.mob = mob;
        }

        /** 节流扫描最近的金块；返回 null 表示节流间隔内或真没有。 */
        private BlockPos nearest() {
            Level level = mob.level();
            // The cache is only reused while the block is still in range and still gold, so a
            // mined block or a mob that walked off drops it.
            if (cached != null && withinRange(cached) && DullahanGoldRules.isGoldBlock(level.getBlockState(cached))) {
                return cached;
            }
            cached = null;
            // Inside the throttle window a miss returns null even if gold is nearby, so a goal
            // asking then sees no gold.
            if (mob.tickCount < nextScanTick) {
                return null;
            }
            // For example, a search at tickCount 100 blocks the next full search until tick 110.
            nextScanTick = mob.tickCount + SCAN_INTERVAL_TICKS;
            Optional<BlockPos> found = BlockPos.findClosestMatch(
                    mob.blockPosition(),
                    DETECTION_RANGE_HORIZONTAL,
                    DETECTION_RANGE_VERTICAL,
                    pos -> DullahanGoldRules.isGoldBlock(level.getBlockState(pos))
            );
            cached = found.orElse(null);
            return cached;
        }

        /**
         * Horizontal range is the Manhattan distance in X and Z: an offset of dx 3, dz 4 gives 7
         * and stays in range, while dy 5 fails the vertical limit of 4.
         */
        private boolean withinRange(BlockPos pos) {
            BlockPos center = mob.blockPosition();
            int horizontal = Math.abs(pos.getX() - center.getX()) + Math.abs(pos.getZ() - center.getZ());
            int vertical = Math.abs(pos.getY() - center.getY());
            return horizontal <= DETECTION_RANGE_HORIZONTAL && vertical <= DETECTION_RANGE_VERTICAL;
        }
    }

    static final class GroundFleeGoal extends Goal {
        private final PathfinderMob mob;
        private final GoldScan scan;
        private BlockPos gold;
        private Vec3 target;
        private int nextRetargetTick;

        private GroundFleeGoal(PathfinderMob mob) {
            this.mob = mob;
            this.scan = new GoldScan(mob);
            // The MOVE flag keeps the goal selector from running other movement goals alongside
            // this one.
            setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            if (!canFlee(mob)) {
                return false;
            }
            // Stores the position that start and pickFleePoint read; pickFleePoint needs it
            // non-null.
            gold = scan.nearest();
            return gold != null;
        }

        @Override
        public void start() {
            setMountFleeing(true);
            pickFleePoint();
        }

        @Override
        public boolean canContinueToUse() {
            if (!canFlee(mob)) {
                return false;
            }
            gold = scan.nearest();
            return gold != null;
        }

        @Override
        public void stop() {
            // Halts the path so the mob does not keep walking to the old flee point after the gold
            // is gone.
            mob.getNavigation().stop();
            gold = null;
            target = null;
            setMountFleeing(false);
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void tick() {
            if (gold == null) {
                return;
            }
            PathNavigation navigation = mob.getNavigation();
            // Re-picks when the path finishes early or the 40-tick timer runs out, so the escape
            // follows a mob that has moved.
            if (navigation.isDone() || mob.tickCount >= nextRetargetTick) {
                pickFleePoint();
            }
        }

        /**
         * Tries up to 10 land positions away from the gold's bottom centre. If none is found, it
         * steps 8 blocks straight away from the gold: a mob at (10, 64, 0) with gold centred at
         * (6, y, 0) gets direction (1, 0, 0) and target (18, 64, 0).
         */
        private void pickFleePoint() {
            Vec3 goldCenter = Vec3.atBottomCenterOf(gold);
            Vec3 point = null;
            for (int i = 0; i < FLEE_PLACE_ATTEMPTS && point == null; i++) {
                point = LandRandomPos.getPosAway(mob, FLEE_RADIUS_HORIZONTAL, FLEE_RADIUS_VERTICAL, goldCenter);
            }
            if (point == null) {
                // 没找到落点——沿远离金块的方向走一段，既不贴脸也不原地空转
                Vec3 away = new Vec3(mob.getX() - goldCenter.x, 0.0, mob.getZ() - goldCenter.z);
                // When the mob stands in the gold's column, the away vector is near zero and
                // cannot be normalized, so a random horizontal direction is used instead.
                if (away.horizontalDistanceSqr() < 1.0e-4) {
                    double angle = mob.getRandom().nextDouble() * Math.PI * 2.0;
                    away = new Vec3(Math.cos(angle), 0.0, Math.sin(angle));
                }
                away = away.normalize();
                point = mob.position().add(away.x * FLY_AWAY_DISTANCE, 0.0, away.z * FLY_AWAY_DISTANCE);
            }
            target = point;
            nextRetargetTick = mob.tickCount + RETARGET_INTERVAL_TICKS;
            mob.getNavigation().moveTo(point.x, point.y, point.z, FLEE_SPEED);
        }

        /**
         * Only a DullahanHorse carries the fleeing flag; for any other mob this does nothing.
         */
        private void setMountFleeing(boolean fleeing) {
            if (mob instanceof DullahanHorse horse) {
                horse.fleeingGold = fleeing;
            }
        }
    }

    /**
     * Unlike the ground goal, this one drives the head through its move control and re-sends the
     * wanted position every tick.
     */
    static final class FlyingFleeGoal extends Goal {
        private final DullahanHead head;
        private final GoldScan scan;
        private BlockPos gold;
        private Vec3 target;
        private int nextRetargetTick;

        private FlyingFleeGoal(DullahanHead head) {
            this.head = head;
            this.scan = new GoldScan(head);
            setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            if (!canFlee(head)) {
                return false;
            }
            gold = scan.nearest();
            return gold != null;
        }

        @Override
        public void start() {
            pickFlightPoint();
        }

        @Override
        public boolean canContinueToUse() {
            if (!canFlee(head)) {
                return false;
            }
            gold = scan.nearest();
            return gold != null;
        }

        @Override
        public void stop() {
            // Clears state so the next start re-picks from the fresh gold position.
            gold = null;
            target = null;
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void tick() {
            if (gold == null) {
                return;
            }
            // Re-picks when there is no target, when the head is within 1 block of it (squared
            // distance below 1), or after the 20-tick timer.
            if (target == null || head.position().distanceToSqr(target) < 1.0 || head.tickCount >= nextRetargetTick) {
                pickFlightPoint();
            }
            if (target == null) {
                return;
            }
            // Sent every tick so the move control keeps heading for the point.
            head.getMoveControl().setWantedPosition(target.x, target.y, target.z, FLEE_SPEED);
        }

        /** 飞行版：沿远离金块的方向在扇区内挑一个空气格。 */
        private void pickFlightPoint() {
            Vec3 goldCenter = Vec3.atBottomCenterOf(gold);
            // The arguments are (dx, dz), so sin of the angle gives X and cos gives Z. For a head
            // at (10, y, 0) and gold at (6, y, 0), the angle is π/2 and the point lies in +X, away
            // from the gold.
            double baseAngle = Math.atan2(head.getX() - goldCenter.x, head.getZ() - goldCenter.z);
            Vec3 point = null;
            for (int i = 0; i < FLEE_PLACE_ATTEMPTS && point == null; i++) {
                // Spreads candidates up to ±0.6 radians off the away direction, 8 to 12 blocks
                // out, and within ±1.5 blocks of the current height.
                double angle = baseAngle + (head.getRandom().nextDouble() - 0.5) * 1.2;
                double distance = FLY_AWAY_DISTANCE + head.getRandom().nextDouble() * 4.0;
                double x = head.getX() + Math.sin(angle) * distance;
                double z = head.getZ() + Math.cos(angle) * distance;
                double y = head.getY() + (head.getRandom().nextDouble() - 0.5) * 3.0;
                // A candidate is kept only if its block cell is empty.
                if (head.level().isEmptyBlock(BlockPos.containing(x, y, z))) {
                    point = new Vec3(x, y, z);
                }
            }
            if (point == null) {
                // 找不到空气格——按 baseAngle 直接沿单方向逃，目标至少明确
                point = new Vec3(head.getX() + Math.sin(baseAngle) * FLY_AWAY_DISTANCE, head.getY(), head.getZ() + Math.cos(baseAngle) * FLY_AWAY_DISTANCE);
            }
            target = point;
            nextRetargetTick = head.tickCount + 20;
        }

    }

}
