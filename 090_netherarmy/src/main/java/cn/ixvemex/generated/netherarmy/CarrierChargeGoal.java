/*
 * A goal that drives the carrier straight at its current target, as long as that target is alive
 * and outside the legion faction. Each tick it sets the move controller's wanted position directly
 * to the target instead of using path navigation.
 */
package cn.ixvemex.generated.netherarmy;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

/** 方块载体冲锋目标：只锁定阵营之外的活敌。 */
public class CarrierChargeGoal extends Goal {
    private final NetherCarrier carrier;

    public CarrierChargeGoal(NetherCarrier carrier) {
        this.carrier = carrier;
        // Claims movement and looking, so goals that need either flag cannot run at the same time.
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    /**
     * Start and continue use the same test, so the goal ends as soon as the target dies, leaves,
     * or turns out to be a faction member.
     */
    @Override public boolean canUse() { return validTarget(carrier.getTarget()); }
    @Override public boolean canContinueToUse() { return validTarget(carrier.getTarget()); }
    @Override public boolean requiresUpdateEveryTick() { return true; }

    private boolean validTarget(LivingEntity candidate) {
        return candidate != null && candidate.isAlive() && !LegionAuraHandler.isFactionMember(candidate);
    }

    @Override
    public void start() {
        carrier.setAggressive(true);
        // Any navigation path is cancelled, so it cannot fight the direct move orders issued in
        // tick.
        carrier.getNavigation().stop();
    }

    @Override
    public void stop() {
        carrier.setAggressive(false);
        // The aggressive flag is cleared and any path is dropped when the charge ends.
        carrier.getNavigation().stop();
    }

    @Override
    public void tick() {
        // 每 tick 直接把移动期望设到目标当前位置。
        LivingEntity target = carrier.getTarget();
        if (target != null) {
            // The target is re-read each tick so the carrier follows a moving target; the speed
            // factor is 1.0.
            carrier.getMoveControl().setWantedPosition(
                    target.getX(), target.getY(), target.getZ(), 1.0);
        }
    }
}
