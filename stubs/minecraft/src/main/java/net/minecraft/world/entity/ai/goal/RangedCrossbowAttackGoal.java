// Stand-in for Minecraft's RangedCrossbowAttackGoal: a crossbow mob charges its crossbow and fires at its target
// within range (moving is the engine's).
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.CrossbowAttackMob;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.item.CrossbowItem;

public class RangedCrossbowAttackGoal<T extends net.minecraft.world.entity.Mob & RangedAttackMob & CrossbowAttackMob> extends Goal {
    private static final int CHARGE_TICKS = 25;
    private final T mob;
    private final double speedModifier;
    private final float attackRadiusSqr;
    private int charge;

    public RangedCrossbowAttackGoal(T mob, double speedModifier, float attackRadius) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.attackRadiusSqr = attackRadius * attackRadius;
        setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        return mob.getTarget() != null && mob.getTarget().isAlive() && mob.getMainHandItem().getItem() instanceof CrossbowItem;
    }

    @Override
    public boolean canContinueToUse() {
        return canUse();
    }

    @Override
    public void stop() {
        mob.setAggressive(false);
        mob.setChargingCrossbow(false);
        charge = 0;
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void tick() {
        LivingEntity target = mob.getTarget();
        if (target == null) {
            return;
        }
        mob.setAggressive(true);
        // Charges by counting 25 ticks instead of using the crossbow, then fires once the target
        // is in range; Minecraft waits 20 to 39 more ticks after charging and needs line of sight.
        if (charge < CHARGE_TICKS) {
            mob.setChargingCrossbow(true);
            charge++;
            return;
        }
        mob.setChargingCrossbow(false);
        if (mob.distanceToSqr(target) <= attackRadiusSqr) {
            mob.performRangedAttack(target, 1.0F);
            charge = 0;
        }
    }
}
