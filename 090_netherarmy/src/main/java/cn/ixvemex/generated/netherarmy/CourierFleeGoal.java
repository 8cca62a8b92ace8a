/*
 * A goal that moves a fleeing courier toward its flee target through path navigation.
 * canContinueToUse is also where fleeing ends: it calls stopFleeing once the target is gone, the
 * courier is within 0.6 blocks of it, or the game time passes the flee deadline. While it runs,
 * tick re-issues the path every six ticks, or at once when navigation has stopped.
 */
package cn.ixvemex.generated.netherarmy;

import java.util.EnumSet;

import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

/**
 * 信使逃跑目标：逃跑状态下导航到逃离点；抵达、超过截止时间或没有逃离点时结束逃跑。
 */
public final class CourierFleeGoal extends Goal {
    /** 距逃离点小于此距离即算抵达。 */
    private static final double ARRIVE_DISTANCE = 0.6D;
    /** 逃跑时的导航速度倍率。 */
    private static final double FLEE_SPEED = 1.6D;

    private final NetherCourier courier;
    private int repathCooldown;

    public CourierFleeGoal(NetherCourier courier) {
        this.courier = courier;
        // Claims movement and jumping, so other goals that need those flags wait while the courier
        // flees.
        this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.JUMP));
    }

    @Override
    public boolean canUse() {
        return this.courier.isFleeing();
    }

    @Override
    public boolean canContinueToUse() {
        // If fleeing was already switched off elsewhere, the goal just stops without calling
        // stopFleeing again.
        if (!this.courier.isFleeing()) return false;
        Vec3 target = this.courier.getFleeTargetPos();
        if (target == null) {
            this.courier.stopFleeing();
            return false;
        }
        if (this.courier.position().distanceTo(target) < ARRIVE_DISTANCE
                || this.courier.level().getGameTime() > this.courier.getFleeDeadline()) {
            this.courier.stopFleeing();
            return false;
        }
        return true;
    }

    @Override
    public void start() {
        // A zero cooldown makes the first tick issue a path at once.
        this.repathCooldown = 0;
    }

    @Override
    public void tick() {
        // Post-decrement: after a path order the counter goes 5, 4, 3, 2, 1, 0, so a new order is
        // sent on the sixth tick. If navigation stops early, the next tick re-paths at once.
        if (this.repathCooldown-- > 0 && this.courier.getNavigation().isInProgress()) return;
        this.repathCooldown = 5;
        Vec3 target = this.courier.getFleeTargetPos();
        if (target != null) {
            // Paths to the flee target at 1.6 times normal speed.
            this.courier.getNavigation().moveTo(target.x, target.y, target.z, FLEE_SPEED);
        }
    }
}
