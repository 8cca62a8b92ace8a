/*
 * Makes a drowned's okTarget return true at once for an entity that is both its current target and
 * the mob that last hurt it. In every other case the original check decides.
 */
package cn.ixvemex.generated.netherarmy.mixin;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Drowned;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Drowned always accept a target that is both their current target and their last attacker. */
@Mixin(Drowned.class)
public abstract class DrownedRevengeTargetMixin {
    @Inject(method = "okTarget", at = @At("HEAD"), cancellable = true)
    private void netherarmy$alwaysRetaliateAgainstAttacker(LivingEntity target, CallbackInfoReturnable<Boolean> callback) {
        Drowned self = (Drowned) (Object) this;
        // Uses identity comparisons. A null target never forces true and falls through to the
        // original check.
        if (target != null && target == self.getLastHurtByMob() && target == self.getTarget()) {
            callback.setReturnValue(true);
        }
    }
}
