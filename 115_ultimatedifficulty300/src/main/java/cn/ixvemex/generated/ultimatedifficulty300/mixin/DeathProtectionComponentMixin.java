/*
 * After class_10216.method_64201 finishes, a Totem of Undying stack gives the entity one more
 * AttributeUtil.timedEffect of 20 * 20 = 400 ticks. Because the hook runs at TAIL, this lands
 * after everything the vanilla call applied. Other stacks carrying this component, and the side
 * where method_8608 is true, get nothing extra.
 */
package cn.ixvemex.generated.ultimatedifficulty300.mixin;

import cn.ixvemex.generated.ultimatedifficulty300.util.AttributeUtil;

import net.minecraft.class_10216;
import net.minecraft.class_1294;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1802;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_10216.class)
public abstract class DeathProtectionComponentMixin {

    /** Using a Totem of Undying also grants an extra absorption effect. */
    @Inject(method = "method_64201", at = @At("TAIL"))
    private void abyssTrial$extendTotemAbsorption(class_1799 stack, class_1309 entity, CallbackInfo ci) {
        if (!stack.method_31574(class_1802.field_8288)) {
            return;
        }
        if (entity.method_73183().method_8608()) {
            return;
        }
        AttributeUtil.timedEffect(entity, class_1294.field_5898, 20 * 20, 1);
    }
}
