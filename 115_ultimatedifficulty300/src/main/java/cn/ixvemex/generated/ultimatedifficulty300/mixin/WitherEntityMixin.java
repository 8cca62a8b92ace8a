/*
 * Scales the float argument of class_1528.method_64397 by 0.8 before the method body sees it. For
 * example, 10.0 becomes 8.0, and zero stays zero.
 */
package cn.ixvemex.generated.ultimatedifficulty300.mixin;

import net.minecraft.class_1528;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(class_1528.class)
public abstract class WitherEntityMixin {

    /** Flat 20% damage reduction for the Wither. */
    @ModifyVariable(method = "method_64397(Lnet/minecraft/class_3218;Lnet/minecraft/class_1282;F)Z",
            at = @At("HEAD"), argsOnly = true)
    private float abyssTrial$applyResistance(float amount) {
        return amount * 0.8F;
    }
}
