/*
 * Controls a mob's target field f_21362_ directly. While GameEvents names a preferred mirror, each
 * setTarget call is redirected to that mirror. Otherwise active upright shadows are refused as
 * targets and dropped when read back, with m_21573_().m_26573_() called. cleanAggro and
 * maintainMirrorTarget run before and after each serverAiStep.
 */
package cn.ixvemex.generated.mod0694cbb6.mixin;

import cn.ixvemex.generated.mod0694cbb6.GameEvents;
import cn.ixvemex.generated.mod0694cbb6.UprightShadowService;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Mob.class)
public abstract class UprightMobMixin {
    @Shadow private LivingEntity f_21362_;

    @Inject(method = "setTarget", at = @At("HEAD"), cancellable = true)
    private void brainhole$blockTarget(LivingEntity target, CallbackInfo callback) {
        var mirror = GameEvents.preferredMirror((Mob) (Object) this);
        // Writing the field and cancelling skips the whole body of setTarget. A call that passes
        // the mirror itself runs normally.
        if (mirror != null && target != mirror) {
            f_21362_ = mirror;
            callback.cancel();
            return;
        }
        if (UprightShadowService.isActive(target)) {
            f_21362_ = null;
            ((Mob) (Object) this).m_21573_().m_26573_();
            callback.cancel();
        }
    }

    @Inject(method = "getTarget", at = @At("HEAD"), cancellable = true)
    private void brainhole$hideOldTarget(CallbackInfoReturnable<LivingEntity> callback) {
        // A target that became active after it was set is caught when read: the field is cleared
        // and null is returned in place of the original.
        if (UprightShadowService.isActive(f_21362_)) {
            f_21362_ = null;
            ((Mob) (Object) this).m_21573_().m_26573_();
            callback.setReturnValue(null);
        }
    }

    @Inject(method = "serverAiStep", at = @At("HEAD"))
    private void brainhole$beforeAi(CallbackInfo callback) {
        UprightShadowService.cleanAggro((Mob) (Object) this);
        GameEvents.maintainMirrorTarget((Mob) (Object) this);
    }

    @Inject(method = "serverAiStep", at = @At("TAIL"))
    private void brainhole$afterAi(CallbackInfo callback) {
        UprightShadowService.cleanAggro((Mob) (Object) this);
        GameEvents.maintainMirrorTarget((Mob) (Object) this);
    }
}
