/*
 * Rewrites the result of class_3765.method_20016 so that any positive count becomes
 * ABYSS_WAVE_COUNT, whatever class_1267 was passed.
 */
package cn.ixvemex.generated.ultimatedifficulty300.mixin;

import net.minecraft.class_1267;
import net.minecraft.class_3765;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_3765.class)
public abstract class RaidMixin {

    private static final int ABYSS_WAVE_COUNT = 7;

    /** Every raid that has waves at all runs seven of them. */
    @Inject(method = "method_20016", at = @At("RETURN"), cancellable = true)
    private void abyssTrial$forceSevenWaves(class_1267 difficulty, CallbackInfoReturnable<Integer> cir) {
        // Results of zero or less are kept. For example, 3 becomes 7 but 0 stays 0.
        if (cir.getReturnValue() > 0) {
            cir.setReturnValue(ABYSS_WAVE_COUNT);
        }
    }
}
