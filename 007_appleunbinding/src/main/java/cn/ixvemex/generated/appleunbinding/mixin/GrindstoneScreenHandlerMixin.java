package cn.ixvemex.generated.appleunbinding.mixin;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_3803;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_3803.class)
public abstract class GrindstoneScreenHandlerMixin {
    // When one input is a golden apple, the output is an enchanted golden apple if
    // the other slot is empty, and an empty stack otherwise.
    @Inject(method = "getOutputStack", at = @At("HEAD"), cancellable = true)
    private void appleUnbinding$computeOutput(class_1799 first, class_1799 second, CallbackInfoReturnable<class_1799> cir) {
        // Detect which slot holds the apple. Order doesn't matter.
        boolean firstIsApple = first.method_31574(class_1802.field_8367);
        boolean secondIsApple = second.method_31574(class_1802.field_8367);
        // Returning without setting a value leaves the call uncancelled, so the normal output is
        // computed.
        if (!firstIsApple && !secondIsApple) {
            return; // No apple involved — let vanilla do whatever it normally does.
        }

        class_1799 result;
        // If both slots hold the matched item, other is the non-empty second stack, so the result
        // is the empty stack.
        class_1799 other = firstIsApple ? second : first;
        if (other.method_7960()) {
            // Apple alone — produce an enchanted apple.
            result = new class_1799(class_1802.field_8463);
        } else {
            // Apple + another item — no output.
            result = class_1799.field_8037;
        }
        // Setting the value at HEAD cancels the method, so none of its own logic runs for these
        // inputs.
        cir.setReturnValue(result);
    }
}
