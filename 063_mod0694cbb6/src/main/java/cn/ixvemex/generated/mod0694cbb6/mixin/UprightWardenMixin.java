/*
 * Keeps a Warden from targeting or building anger toward any living entity for which
 * UprightShadowService.isActive returns true. Both hooks run at the head of the Warden's own
 * methods and cut them short: the targeting check is forced to answer false and the anger increase
 * is cancelled. Entities that are not living, or whose shadow is inactive, fall through to the
 * normal Warden logic.
 */
package cn.ixvemex.generated.mod0694cbb6.mixin;

import cn.ixvemex.generated.mod0694cbb6.UprightShadowService;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.warden.Warden;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Warden.class)
public abstract class UprightWardenMixin {
    @Inject(method = "canTargetEntity", at = @At("HEAD"), cancellable = true)
    private void brainhole$denyWardenTarget(Entity entity, CallbackInfoReturnable<Boolean> cir) {
        if (entity instanceof LivingEntity living && UprightShadowService.isActive(living)) {
            // Setting a return value on a cancellable HEAD injection also ends the method, so none
            // of the vanilla targeting checks run for this entity.
            cir.setReturnValue(false);
        }
    }

    @Inject(method = "increaseAngerAt(Lnet/minecraft/world/entity/Entity;IZ)V", at = @At("HEAD"), cancellable = true)
    private void brainhole$denyWardenAnger(Entity entity, int amount, boolean listening, CallbackInfo ci) {
        if (entity instanceof LivingEntity living && UprightShadowService.isActive(living)) {
            // Drop any anger already held against the shadowed entity instead of adding more.
            Warden warden = (Warden) (Object) this;
            warden.m_219428_(entity);
            // Cancelling skips the original increase entirely, so the amount and listening
            // arguments are never used for this entity.
            ci.cancel();
        }
    }
}
