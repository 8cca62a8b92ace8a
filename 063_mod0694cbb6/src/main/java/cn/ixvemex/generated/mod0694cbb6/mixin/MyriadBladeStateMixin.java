/*
 * Blocks wear and breakage on blade states that MyriadBladeProtection flags as protected, by
 * canceling setDamage and setBroken before they run.
 */
package cn.ixvemex.generated.mod0694cbb6.mixin;

import cn.ixvemex.generated.mod0694cbb6.MyriadBladeProtection;

import mods.flammpfeil.slashblade.capability.slashblade.ISlashBladeState;
import mods.flammpfeil.slashblade.capability.slashblade.SlashBladeState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = SlashBladeState.class, remap = false)
public abstract class MyriadBladeStateMixin {
    @Inject(method = "setDamage", at = @At("HEAD"), cancellable = true)
    private void brainhole$noWear(int damage, CallbackInfo ci) {
        // Only positive damage values are blocked, so setting damage to 0 or below still goes
        // through for protected blades.
        if (damage > 0 && MyriadBladeProtection.protectedState((ISlashBladeState) this)) ci.cancel();
    }
    @Inject(method = "setBroken", at = @At("HEAD"), cancellable = true)
    private void brainhole$noBreak(boolean broken, CallbackInfo ci) {
        // setBroken(false) is never blocked, so a protected blade can still be marked as not
        // broken.
        if (broken && MyriadBladeProtection.protectedState((ISlashBladeState) this)) ci.cancel();
    }
}
