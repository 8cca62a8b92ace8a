/*
 * Hooks the static burn at RETURN, so it sees the slot list after a successful burn. At most one
 * bay item changes per burn.
 */
package cn.ixvemex.generated.flaming.mixin;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1860;
import net.minecraft.class_2371;
import net.minecraft.class_2609;
import net.minecraft.class_5455;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_2609.class)
public abstract class FlamingWetSpongeWaterMixin {
    /**
     * 湿海绵烘干后，若燃料格不是水桶，把燃料仓里第一个空桶（格 3，其次格 4）换成水桶。
     */
    @Inject(method = "burn", at = @At("RETURN"))
    private static void flaming$fillBayBucketWithWater(class_5455 registryAccess,
                                                       class_1860<?> recipe,
                                                       class_2371<class_1799> slots,
                                                       int count,
                                                       CallbackInfoReturnable<Boolean> cir) {
        // A failed burn changes nothing.
        if (!cir.getReturnValueZ()) return;
        // Bay indices 3 and 4 exist only in containers of 5 or more slots.
        if (slots.size() < 5) return;
        // Acts only when the result slot holds this item.
        if (!slots.get(2).method_31574(class_1802.field_8535)) return;
        if (slots.get(1).method_31574(class_1802.field_8705)) return;

        // Slot 3 is checked first; slot 4 changes only when slot 3 doesn't match.
        if (slots.get(3).method_31574(class_1802.field_8550)) {
            slots.set(3, new class_1799(class_1802.field_8705));
        } else if (slots.get(4).method_31574(class_1802.field_8550)) {
            slots.set(4, new class_1799(class_1802.field_8705));
        }
    }
}
