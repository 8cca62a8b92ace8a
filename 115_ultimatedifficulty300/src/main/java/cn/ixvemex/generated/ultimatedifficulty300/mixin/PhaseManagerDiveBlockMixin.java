/*
 * Cancels class_1526.method_6863 at its head when the requested phase is class_1527.field_7078 and
 * the dragon in field_7065 is in DragonTrial's phase one, so the manager keeps its current phase.
 * Any other requested phase, and any dragon outside phase one, passes through unchanged.
 */
package cn.ixvemex.generated.ultimatedifficulty300.mixin;

import cn.ixvemex.generated.ultimatedifficulty300.boss.DragonTrial;

import net.minecraft.class_1510;
import net.minecraft.class_1526;
import net.minecraft.class_1527;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1526.class)
public abstract class PhaseManagerDiveBlockMixin {

    @Shadow
    @Final
    private class_1510 field_7065;

    /** In phase one the abyss dragon never switches to the charging phase. */
    @Inject(method = "method_6863", at = @At("HEAD"), cancellable = true)
    private void abyssTrial$blockChargeForPhaseOne(class_1527<?> phase, CallbackInfo ci) {
        if (phase == class_1527.field_7078 && DragonTrial.isAbyssPhaseOne(this.field_7065)) {
            ci.cancel();
        }
    }
}
