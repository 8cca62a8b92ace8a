/*
 * Returns 16 from getMaxStackSize for any item that is a class_1748, cancelling the normal method;
 * every other item runs it unchanged.
 */
package cn.ixvemex.generated.flaming.mixin;

import net.minecraft.class_1748;
import net.minecraft.class_1792;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Bed items stack to 16, set by a HEAD inject with setReturnValue.
 */
@Mixin(class_1792.class)
public abstract class BedStackMixin {

    private static final int BED_MAX_STACK = 16;

    @Inject(method = "getMaxStackSize", at = @At("HEAD"), cancellable = true)
    private void flaming$bedMaxStack(CallbackInfoReturnable<Integer> cir) {
        // The cast to Object lets the instanceof test compile where this is typed as the mixin
        // class.
        if ((Object) this instanceof class_1748) {
            cir.setReturnValue(BED_MAX_STACK);
        }
    }
}
