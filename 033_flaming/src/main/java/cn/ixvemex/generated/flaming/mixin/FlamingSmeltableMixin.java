/*
 * Widens the furnace menu's smeltable test by returning true whenever FlamingMod.SMELT has a
 * recipe for the stack under this menu's recipe type. Otherwise vanilla decides, so these rules
 * can only add smeltable items.
 */
package cn.ixvemex.generated.flaming.mixin;

import cn.ixvemex.generated.flaming.FlamingMod;

import net.minecraft.class_1720;
import net.minecraft.class_1799;
import net.minecraft.class_1874;
import net.minecraft.class_3956;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1720.class)
public abstract class FlamingSmeltableMixin {
    @Shadow @Final private class_3956<? extends class_1874> field_17494;

    @Inject(method = "canSmelt", at = @At("HEAD"), cancellable = true)
    private void flaming$customSmeltable(class_1799 stack, CallbackInfoReturnable<Boolean> cir) {
        if (FlamingMod.SMELT.hasRecipe(stack, field_17494)) cir.setReturnValue(true);
    }
}
