/*
 * Adds a second search after vanilla's findTarget when the goal found nothing. A server-side,
 * non-rebel Enemy mob then picks the nearest rebelling Enemy within its follow range that also
 * passes the goal's own targeting conditions. The mob is reached through TargetGoalAccessor, and
 * the result is written to the shadowed target field that findTarget fills.
 */
package cn.ixvemex.generated.machinerylegend.mixin;

import cn.ixvemex.generated.machinerylegend.effect.RebellionLogic;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(NearestAttackableTargetGoal.class)
public abstract class NearestAttackableTargetGoalMixin {
    @Shadow
    protected LivingEntity target;

    @Shadow
    protected TargetingConditions targetConditions;

    // a non-rebel enemy with no other target goes after the nearest rebelling enemy
    @Inject(method = "findTarget", at = @At("TAIL"))
    private void machineryLegend$alsoFindRebel(CallbackInfo ci) {
        // Vanilla's choice wins; the rebel search runs only when nothing was found.
        if (this.target != null) {
            return;
        }
        Mob self = ((TargetGoalAccessor) this).machineryLegendGetMob();
        if (self.level().isClientSide || self.isNoAi() || !self.isEffectiveAi()) {
            return;
        }
        // Only Enemy mobs search, and a mob that is itself a rebel does not hunt rebels here.
        if (!(self instanceof Enemy) || RebellionLogic.isRebel(self)) {
            return;
        }
        LivingEntity rebel = machineryLegend$nearestRebel(self);
        if (rebel != null) {
            this.target = rebel;
        }
    }

    @Unique
    private LivingEntity machineryLegend$nearestRebel(Mob self) {
        double range = self.getAttributeValue(Attributes.FOLLOW_RANGE);
        // The box uses the follow range horizontally but only 4 blocks vertically. For example, a
        // follow range of 16 grows the box by 16 on x and z and by 4 on y.
        AABB area = self.getBoundingBox().inflate(range, 4.0D, range);
        LivingEntity nearest = null;
        double best = Double.MAX_VALUE;
        for (LivingEntity candidate : self.level().getEntitiesOfClass(LivingEntity.class, area,
                entity -> entity != self && entity.isAlive() && entity instanceof Enemy && RebellionLogic.isRebel(entity))) {
            // Candidates must also pass this goal's targetConditions for this mob before distance
            // is compared.
            if (!this.targetConditions.test(self, candidate)) {
                continue;
            }
            double distance = self.distanceToSqr(candidate);
            if (distance < best) {
                best = distance;
                nearest = candidate;
            }
        }
        return nearest;
    }
}
