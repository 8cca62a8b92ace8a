/*
 * Makes a mob walk after the nearest living NetherCourier within 30 blocks while the mob has no
 * attack target. canUse scans for a courier only when its countdown runs out, every tenth call,
 * and in between reuses the cached one. tick then takes one of three paths: it halts inside 5
 * blocks, paths straight to the courier within 12 blocks, and when farther away walks a 12-block
 * horizontal leg toward it. stop drops the cached courier but leaves the search countdown running,
 * so the goal cannot restart until the next scan.
 */
package cn.ixvemex.generated.netherarmy;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

public final class CourierFollowGoal extends Goal {
    /**
     * Kept squared so it can be compared with distanceToSqr directly; 30 blocks gives 900.
     */
    private static final double FOLLOW_RADIUS_SQR = 30.0 * 30.0;
    private static final double KEEP_DISTANCE = 5.0;
    private static final double CHAIN_DISTANCE = 12.0;
    private final Mob mob;
    private NetherCourier courier;
    private int courierSearchCooldown;
    private int repathCooldown;

    public CourierFollowGoal(Mob mob) {
        this.mob = mob;
        setFlags(EnumSet.of(Goal.Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        clearDeadTarget();
        // Dead or removed targets are cleared first, so only a live target stops the following.
        if (mob.getTarget() != null) return false;
        // Between scans the cached courier decides; after stop() nulls it, this returns false
        // until the countdown reaches zero and a fresh scan runs.
        if (--courierSearchCooldown > 0) return courier != null && courier.isAlive();
        courierSearchCooldown = 10;
        courier = findCourier();
        return courier != null;
    }

    @Override
    public boolean canContinueToUse() {
        return mob.getTarget() == null
                && courier != null
                && courier.isAlive()
                && mob.distanceToSqr(courier) <= FOLLOW_RADIUS_SQR;
    }

    @Override
    public void stop() {
        courier = null;
        repathCooldown = 0;
    }

    @Override
    public void tick() {
        NetherCourier leader = courier;
        double distance = mob.distanceTo(leader);
        if (distance < KEEP_DISTANCE) {
            mob.getNavigation().stop();
            return;
        }
        // A running path is kept for up to 10 ticks; once navigation finishes, a new path is
        // requested at once.
        if (repathCooldown-- > 0 && mob.getNavigation().isInProgress()) return;
        repathCooldown = 10;
        if (distance <= CHAIN_DISTANCE) {
            mob.getNavigation().moveTo(leader, 1.0);
            return;
        }

        Vec3 toCourier = leader.position().subtract(mob.position());
        double planar = Math.sqrt(toCourier.x * toCourier.x + toCourier.z * toCourier.z);
        // With the courier almost straight above or below there is no horizontal direction to walk
        // in, so nothing is queued.
        if (planar < 1.0E-4) return;
        // Example: courier 40 blocks away along +X gives a target 12 blocks along +X at the mob's
        // own height, and the next leg is planned on a later re-path.
        double step = Math.min(CHAIN_DISTANCE, planar);
        Vec3 target = mob.position().add(toCourier.x / planar * step, 0.0, toCourier.z / planar * step);
        mob.getNavigation().moveTo(target.x, mob.getY(), target.z, 1.0);
    }

    private void clearDeadTarget() {
        LivingEntity target = mob.getTarget();
        if (target != null && (!target.isAlive() || target.isRemoved())) {
            mob.setTarget(null);
        }
    }

    private NetherCourier findCourier() {
        List<NetherCourier> couriers = mob.level().getEntitiesOfClass(
                NetherCourier.class,
                mob.getBoundingBox().inflate(30.0),
                LivingEntity::isAlive
        );
        NetherCourier best = null;
        // Starting at the radius squared drops anything in the inflated box's corners beyond 30
        // blocks; with <= a tie goes to the later candidate.
        double bestDistance = FOLLOW_RADIUS_SQR;
        for (NetherCourier candidate : couriers) {
            double distance = candidate.distanceToSqr(mob);
            if (distance <= bestDistance) {
                bestDistance = distance;
                best = candidate;
            }
        }
        return best;
    }
}
