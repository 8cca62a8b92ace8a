/*
 * Picks someone who recently hurt a nearby NetherCourier and makes the mob target them. canUse
 * rescans every tenth call and in between re-checks the stored choice. A scan keeps living
 * couriers within 30 blocks that the mob can see and that were hit by a living mob in the last 200
 * ticks, and drops faction members, ignored players and attackers the mob cannot attack. The
 * nearest attacker wins, and start hands it to both the TargetGoal field and the mob. The goal is
 * given an empty flag set.
 */
package cn.ixvemex.generated.netherarmy;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;

public final class CourierProtectTargetGoal extends TargetGoal {
    private static final long REVENGE_WINDOW_TICKS = 200L;
    private static final double SCAN_RADIUS_SQR = 30.0 * 30.0;
    private final Mob mob;
    private LivingEntity storedTarget;
    private int scanCooldown;

    public CourierProtectTargetGoal(Mob mob) {
        super(mob, false);
        this.mob = mob;
        setFlags(EnumSet.noneOf(Goal.Flag.class));
    }

    @Override
    public boolean canUse() {
        LivingEntity currentTarget = mob.getTarget();
        // A living current target wins outright: the stored choice is discarded and the goal stays
        // idle.
        if (currentTarget != null && currentTarget.isAlive()) {
            storedTarget = null;
            return false;
        }
        if (--scanCooldown > 0) {
            return storedTarget != null && storedTarget.isAlive() && mob.canAttack(storedTarget);
        }

        scanCooldown = 10;
        storedTarget = null;
        double bestDistance = Double.MAX_VALUE;
        for (NetherCourier courier : mob.level().getEntitiesOfClass(
                NetherCourier.class,
                mob.getBoundingBox().inflate(30.0)
        )) {
            // The inflated box is a cube, so its corners are trimmed back to a 30-block sphere.
            if (!courier.isAlive() || courier.distanceToSqr(mob) > SCAN_RADIUS_SQR) continue;
            LivingEntity attacker = courier.getLastHurtByMob();
            if (attacker == null || attacker == mob || !attacker.isAlive()) continue;
            // Example: hurt at tick 1000 and checked at tick 1250 gives 250 > 200, so that courier
            // is skipped.
            if (courier.tickCount - courier.getLastHurtByMobTimestamp() > REVENGE_WINDOW_TICKS) continue;
            if (LegionAuraHandler.isFactionMember(attacker)) continue;
            double distance = mob.distanceToSqr(attacker);
            // Line of sight is checked to the courier, not to the attacker.
            if (distance < bestDistance
                    && mob.getSensing().hasLineOfSight(courier)
                    && !WitherFactionCreativePassivityHandler.isIgnoredPlayer(attacker)
                    && mob.canAttack(attacker)) {
                bestDistance = distance;
                storedTarget = attacker;
            }
        }
        return storedTarget != null;
    }

    @Override
    public void start() {
        // Set before super.start so the base goal tracks the same entity the mob is given.
        this.targetMob = storedTarget;
        mob.setTarget(storedTarget);
        super.start();
    }

    @Override
    public boolean canContinueToUse() {
        // As soon as anything replaces the mob's target, this goal ends.
        return mob.getTarget() == storedTarget && super.canContinueToUse();
    }

    @Override
    public void stop() {
        storedTarget = null;
        super.stop();
    }
}
