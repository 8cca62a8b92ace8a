/*
 * Replaces the return value of class_1512.method_6847 only when the phase object is a class_1513.
 * Every other phase keeps the value that the vanilla method computed.
 */
package cn.ixvemex.generated.ultimatedifficulty300.mixin;

import net.minecraft.class_1512;
import net.minecraft.class_1513;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1512.class)
public abstract class AbstractPhaseTurnMixin {

    /** While charging, the dragon turns at a fixed, fast rate. */
    @Inject(method = "method_6847", at = @At("RETURN"), cancellable = true)
    private void abyssTrial$fastAimWhileCharging(CallbackInfoReturnable<Float> cir) {
        // This check is needed because the hook sits on the shared base class and therefore runs
        // for every phase subclass.
        if ((Object) this instanceof class_1513) {
            cir.setReturnValue(1.5F);
        }
    }
}
