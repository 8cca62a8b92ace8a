/*
 * Runs rebellion targeting at the end of each server-side Mob tick, with rebel state judged by
 * RebellionLogic. While a mob is a rebel, every fourth tick it keeps a visible, living, non-rebel
 * target of its own faction, or else switches to the nearest such ally within 16 blocks. The
 * wasRebel field remembers the previous tick's state, so when rebellion ends a target of the mob's
 * own faction is dropped once. MachineryEntity mobs and mobs without effective AI are excluded.
 */
package cn.ixvemex.generated.machinerylegend.mixin;

import cn.ixvemex.generated.machinerylegend.effect.RebellionLogic;
import cn.ixvemex.generated.machinerylegend.entity.MachineryEntity;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Mob.class)
public abstract class MobRebellionMixin {
    @Unique
    private static final double machineryLegend$SEARCH_RANGE = 16.0D;

    /**
     * Rebel state from the last processed tick; it starts false, so a mob that was never a rebel
     * never has its target cleared by the end-of-rebellion check.
     */
    @Unique
    private boolean machineryLegend$wasRebel;

    @Unique
    private void machineryLegend$rebellionTick() {
        Mob self = (Mob) (Object) this;
        if (self.level().isClientSide || self.isNoAi() || !self.isEffectiveAi()) {
            return;
        }
        if (self instanceof MachineryEntity) {
            return;
        }
        boolean rebel = RebellionLogic.isRebel(self);
        if (!rebel && this.machineryLegend$wasRebel) {
            // rebellion just ended: stop chasing our own
            LivingEntity target = self.getTarget();
            if (target != null && RebellionLogic.sameFaction(self, target)) {
                self.setTarget(null);
            }
        }
        this.machineryLegend$wasRebel = rebel;
        if (!rebel) {
            return;
        }
        // The target search runs on ticks where tickCount is 0, 4, 8 and so on. The
        // end-of-rebellion check above runs on every tick.
        if (self.tickCount % 4 != 0) {
            return;
        }
        LivingEntity current = self.getTarget();
        // Targets that RebellionLogic marks as untargetable players are cleared before any other
        // check, so they are never kept.
        if (current != null && RebellionLogic.isUntargetablePlayer(current)) {
            self.setTarget(null);
            current = null;
        }
        if (current != null && current.isAlive() && !RebellionLogic.isRebel(current)
                && RebellionLogic.sameFaction(self, current) && self.hasLineOfSight(current)) {
            return;
        }
        LivingEntity replacement = nearestAlly(self);
        if (replacement != null) {
            self.setTarget(replacement);
        } else if (current != null && (RebellionLogic.isRebel(current) || RebellionLogic.sameFaction(self, current))) {
            self.setTarget(null);
        }
    }

    @Unique
    private LivingEntity nearestAlly(Mob self) {
        LivingEntity nearest = null;
        double best = Double.MAX_VALUE;
        // The search box is the mob's bounding box grown by 16 on every axis. Candidates must pass
        // the same checks as a kept target, plus canBeSeenByAnyone. The closest by squared
        // distance wins, and a tie keeps the first one found.
        for (LivingEntity candidate : self.level().getEntitiesOfClass(LivingEntity.class, self.getBoundingBox().inflate(machineryLegend$SEARCH_RANGE),
                entity -> entity != self
                        && entity.isAlive()
                        && entity.canBeSeenByAnyone()
                        && !RebellionLogic.isUntargetablePlayer(entity)
                        && !RebellionLogic.isRebel(entity)
                        && RebellionLogic.sameFaction(self, entity)
                        && self.hasLineOfSight(entity))) {
            double distance = self.distanceToSqr(candidate);
            if (distance < best) {
                best = distance;
                nearest = candidate;
            }
        }
        return nearest;
    }

    @Inject(method = "tick", at = @At("TAIL"))
    private void machineryLegend$onTick(CallbackInfo ci) {
        machineryLegend$rebellionTick();
    }
}
