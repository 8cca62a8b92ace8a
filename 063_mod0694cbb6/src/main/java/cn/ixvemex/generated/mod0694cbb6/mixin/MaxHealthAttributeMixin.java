/*
 * Intercepts RangedAttribute.sanitizeValue for one attribute only, f_22276_.
 */
package cn.ixvemex.generated.mod0694cbb6.mixin;

import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(RangedAttribute.class)
public abstract class MaxHealthAttributeMixin {
    // Lets max health exceed the vanilla cap, limited to the float range
    @Inject(method = "sanitizeValue", at = @At("HEAD"), cancellable = true)
    private void brainhole$allowMyriadHealth(double value, CallbackInfoReturnable<Double> cir) {
        // Example: 5000.0 comes back as 5000.0, and 1e39 comes back as Float.MAX_VALUE. NaN,
        // infinities and values up to 1024.0 fall through to the normal clamping, and the identity
        // check leaves every other RangedAttribute untouched.
        if ((Object) this == Attributes.f_22276_ && Double.isFinite(value) && value > 1024.0)
            cir.setReturnValue(Math.min(value, Float.MAX_VALUE));
    }
}
