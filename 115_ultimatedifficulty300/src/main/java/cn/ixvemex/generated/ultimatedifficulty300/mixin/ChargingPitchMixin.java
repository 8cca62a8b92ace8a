/*
 * Forces class_1513.method_6846 to return 8.0F at every return, whatever vanilla computed. No
 * DragonTrial check is made, so this applies to every dragon in that phase.
 */
package cn.ixvemex.generated.ultimatedifficulty300.mixin;

import net.minecraft.class_1513;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1513.class)
public abstract class ChargingPitchMixin {

    /** While charging, the dragon can climb and dive much more steeply. */
    @Inject(method = "method_6846", at = @At("RETURN"), cancellable = true)
    private void abyssTrial$steeperDive(CallbackInfoReturnable<Float> cir) {
        cir.setReturnValue(8.0F);
    }
}
