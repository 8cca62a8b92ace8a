/*
 * Turns damageItem on SlashBlade items into a no-op for stacks that MyriadBladeProtection reports
 * as protected.
 */
package cn.ixvemex.generated.mod0694cbb6.mixin;

import cn.ixvemex.generated.mod0694cbb6.MyriadBladeProtection;

import java.util.function.Consumer;

import mods.flammpfeil.slashblade.item.ItemSlashBlade;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ItemSlashBlade.class, remap = false)
public abstract class MyriadBladeDurabilityMixin {
    @Inject(method = "damageItem", at = @At("HEAD"), cancellable = true)
    private void brainhole$heldBladeDamage(ItemStack stack, int amount, LivingEntity entity, Consumer<LivingEntity> broken, CallbackInfoReturnable<Integer> cir) {
        // Returning 0 at HEAD skips the whole body, so this call never reaches the broken callback
        // for such stacks; stacks without protection run the original logic.
        if (MyriadBladeProtection.protectedStack(stack)) cir.setReturnValue(0);
    }
}
