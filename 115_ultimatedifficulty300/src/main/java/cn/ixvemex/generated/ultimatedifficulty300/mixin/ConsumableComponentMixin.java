/*
 * Adds six more timed effects through AttributeUtil.timedEffect when the consumed stack is the
 * Enchanted Golden Apple. This comes on top of whatever the normal consumption in method_62847
 * then grants. The hook returns early on the side where world.method_8608() is true and for any
 * other item, so all other consumables behave as before.
 */
package cn.ixvemex.generated.ultimatedifficulty300.mixin;

import cn.ixvemex.generated.ultimatedifficulty300.util.AttributeUtil;

import net.minecraft.class_10124;
import net.minecraft.class_1294;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_10124.class)
public abstract class ConsumableComponentMixin {

    /**
     * Grants additional effects when an Enchanted Golden Apple is consumed.
     * Hooked before the regular consumption, while the stack still holds the item; this is purely additive.
     */
    @Inject(method = "method_62847", at = @At("HEAD"))
    private void abyssTrial$enhanceEnchantedGoldenApple(class_1937 world, class_1309 user, class_1799 stack, CallbackInfoReturnable<class_1799> cir) {
        if (world.method_8608()) {
            return;
        }
        if (!stack.method_31574(class_1802.field_8367)) {
            return;
        }
        // Durations are written as 20 times a number of seconds. For example, 20 * 60 = 1200 is
        // one minute and 20 * 300 = 6000 is five minutes, at twenty ticks per second.
        AttributeUtil.timedEffect(user, class_1294.field_5924, 20 * 60, 4);
        AttributeUtil.timedEffect(user, class_1294.field_5898, 20 * 120, 3);
        AttributeUtil.timedEffect(user, class_1294.field_5907, 20 * 300, 0);
        AttributeUtil.timedEffect(user, class_1294.field_5918, 20 * 300, 0);
        AttributeUtil.timedEffect(user, class_1294.field_5917, 20 * 60, 1);
        AttributeUtil.timedEffect(user, class_1294.field_5925, 20 * 300, 0);
    }
}
