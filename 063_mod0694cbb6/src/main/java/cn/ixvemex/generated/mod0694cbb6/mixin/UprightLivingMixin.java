/*
 * Shields living entities that UprightShadowService reports active at three points of
 * LivingEntity. Such an entity is never seen as an enemy, canAttack against it always returns
 * false, and it is never recorded as a mob's last attacker.
 */
package cn.ixvemex.generated.mod0694cbb6.mixin;

import cn.ixvemex.generated.mod0694cbb6.UprightShadowService;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class UprightLivingMixin {
    @Inject(method = "canBeSeenAsEnemy", at = @At("HEAD"), cancellable = true)
    private void brainhole$notAnEnemy(CallbackInfoReturnable<Boolean> callback) {
        if (UprightShadowService.isActive((LivingEntity) (Object) this)) callback.setReturnValue(false);
    }

    @Inject(method = "canAttack(Lnet/minecraft/world/entity/LivingEntity;)Z", at = @At("HEAD"), cancellable = true)
    private void brainhole$denyAttack(LivingEntity target, CallbackInfoReturnable<Boolean> callback) {
        if (UprightShadowService.isActive(target)) callback.setReturnValue(false);
    }

    @Inject(method = "setLastHurtByMob", at = @At("HEAD"), cancellable = true)
    private void brainhole$denyRevenge(LivingEntity attacker, CallbackInfo callback) {
        // Cancelling leaves any previously recorded attacker in place rather than clearing it.
        if (UprightShadowService.isActive(attacker)) callback.cancel();
    }
}
