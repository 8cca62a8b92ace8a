/*
 * Passes both float results of the optional AttackAmplifierEvent, the final ratio and the extra
 * damage, through CelestialAvatarService.scaleMelee with the event's attacker, and replaces each
 * result on return. Both hooks use require = 0, so a missing class or method is skipped without
 * error. The scaled value is cast back to float before it is returned.
 */
package cn.ixvemex.generated.mod0694cbb6.mixin;

import cn.ixvemex.generated.mod0694cbb6.CelestialAvatarService;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "com.til.recasting.event.AttackAmplifierEvent", remap = false)
public abstract class RecastingAvatarDamageMixin {
    @Shadow public abstract LivingEntity getAttacker();

    @Inject(method = {"getUltimatelyModifiedRatio()F"}, at = @At("RETURN"), cancellable = true, require = 0)
    private void brainhole$ratio(CallbackInfoReturnable<Float> callback) {
        callback.setReturnValue((float) CelestialAvatarService.scaleMelee(getAttacker(), callback.getReturnValueF()));
    }

    @Inject(method = {"getExtraDamage()F"}, at = @At("RETURN"), cancellable = true, require = 0)
    private void brainhole$extra(CallbackInfoReturnable<Float> callback) {
        callback.setReturnValue((float) CelestialAvatarService.scaleMelee(getAttacker(), callback.getReturnValueF()));
    }
}
