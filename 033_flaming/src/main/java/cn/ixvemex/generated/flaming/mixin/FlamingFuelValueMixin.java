/*
 * Lets the catalog rules override fuel handling in the furnace block entity. Both hooks ask
 * FlamingMod.RULES.overrideTicks, and a null result lets vanilla decide. A rule of 0 or fewer
 * ticks therefore marks an item as not fuel.
 */
package cn.ixvemex.generated.flaming.mixin;

import cn.ixvemex.generated.flaming.FlamingMod;

import net.minecraft.class_1799;
import net.minecraft.class_2609;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Custom fuel duration / custom 燃料识别. */
@Mixin(class_2609.class)
public abstract class FlamingFuelValueMixin {
    @Inject(method = "getBurnDuration", at = @At("HEAD"), cancellable = true)
    private void flaming$catalogBurnDuration(class_1799 fuel, CallbackInfoReturnable<Integer> cir) {
        Integer ticks = FlamingMod.RULES.overrideTicks(fuel);
        // Any non-null value wins over vanilla, including 0.
        if (ticks != null) cir.setReturnValue(ticks);
    }

    @Inject(method = "isFuel", at = @At("HEAD"), cancellable = true)
    private static void flaming$catalogIsFuel(class_1799 fuel, CallbackInfoReturnable<Boolean> cir) {
        Integer ticks = FlamingMod.RULES.overrideTicks(fuel);
        // E.g. 200 ticks makes an item fuel; 0 makes a vanilla fuel count as not fuel.
        if (ticks != null) cir.setReturnValue(ticks > 0);
    }
}
