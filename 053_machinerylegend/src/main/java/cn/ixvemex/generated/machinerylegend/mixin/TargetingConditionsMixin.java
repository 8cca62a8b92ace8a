/*
 * Adds a check before the vanilla combat target test so that an attacker RebellionLogic marks as a
 * rebel is refused some targets. Non-combat conditions, null entities and self-targeting go
 * straight to the vanilla test unchanged. Otherwise the injection either forces false or leaves
 * the vanilla test to decide.
 */
package cn.ixvemex.generated.machinerylegend.mixin;

import cn.ixvemex.generated.machinerylegend.effect.RebellionLogic;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(TargetingConditions.class)
public abstract class TargetingConditionsMixin {
    @Shadow
    private boolean isCombat;

    @Inject(method = "test(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/world/entity/LivingEntity;)Z", at = @At("HEAD"), cancellable = true)
    private void machineryLegend$rebellionTargeting(LivingEntity attacker, LivingEntity target,
            CallbackInfoReturnable<Boolean> cir) {
        // Returning without setting a return value lets the original test run as normal.
        if (!this.isCombat || attacker == null || target == null || attacker == target) {
            return;
        }

        if (!RebellionLogic.isRebel(attacker)) {
            return;
        }
        // Checks run in order: another rebel is refused, then an untargetable player, then anyone
        // outside the attacker's faction. A same-faction target falls through to the vanilla
        // checks.
        if (RebellionLogic.isRebel(target)) {
            cir.setReturnValue(false);
            return;
        }
        if (RebellionLogic.isUntargetablePlayer(target)) {
            cir.setReturnValue(false);
            return;
        }
        if (!RebellionLogic.sameFaction(attacker, target)) {
            cir.setReturnValue(false);
        }
    }
}
