/*
 * Guards every addSpecialEffect call on a SlashBladeState: before the method body runs,
 * DomainService.canInstall is asked about this state and effect, and a refusal returns false
 * without adding anything.
 */
package cn.ixvemex.generated.mod0694cbb6.mixin;

import cn.ixvemex.generated.mod0694cbb6.DomainService;

import mods.flammpfeil.slashblade.capability.slashblade.ISlashBladeState;
import mods.flammpfeil.slashblade.capability.slashblade.SlashBladeState;

import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = SlashBladeState.class, remap = false)
public abstract class DomainBladeStateMixin {
    @Inject(method = "addSpecialEffect", at = @At("HEAD"), cancellable = true)
    private void brainhole$domainLimit(ResourceLocation effect, CallbackInfoReturnable<Boolean> cir) {
        // The cast through Object is needed because the mixin class does not itself implement
        // ISlashBladeState; at runtime this is the target SlashBladeState.
        if (!DomainService.canInstall((ISlashBladeState) (Object) this, effect)) cir.setReturnValue(false);
    }
}
