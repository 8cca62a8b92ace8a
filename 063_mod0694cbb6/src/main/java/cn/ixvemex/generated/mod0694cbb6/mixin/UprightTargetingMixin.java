/*
 * Makes TargetingConditions reject active upright shadows, but only for conditions whose f_148348_
 * flag is set. With the flag clear, test runs unchanged.
 */
package cn.ixvemex.generated.mod0694cbb6.mixin;

import cn.ixvemex.generated.mod0694cbb6.UprightShadowService;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(TargetingConditions.class)
public abstract class UprightTargetingMixin {
    @Shadow @Final private boolean f_148348_;

    @Inject(method = "test", at = @At("HEAD"), cancellable = true)
    private void brainhole$denyCombatSelection(LivingEntity source, LivingEntity target, CallbackInfoReturnable<Boolean> callback) {
        // Setting the value at the head replaces every check that test would make itself.
        if (f_148348_ && UprightShadowService.isActive(target)) callback.setReturnValue(false);
    }
}
