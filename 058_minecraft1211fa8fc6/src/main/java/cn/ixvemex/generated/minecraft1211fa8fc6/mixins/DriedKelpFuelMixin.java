/*
 * Hooks the end of getFuelTime on class_2609 and changes its result only through the callback. The
 * config check runs first, so a disabled fix leaves the callback untouched, and any exception is
 * logged instead of propagating into fuel handling.
 */
package cn.ixvemex.generated.minecraft1211fa8fc6.mixins;

import cn.ixvemex.generated.minecraft1211fa8fc6.BugFix;
import cn.ixvemex.generated.minecraft1211fa8fc6.BugFixConfig;

import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2609;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * MC-267023：干海带块的燃烧时间因浮点误差算作 {@code 4001}。
 *
 * <p>修复：TAIL 注入，仅当燃料为干海带块且原版返回 {@code 4001} 时，改为返回 {@code 4000}。
 * 只改返回值，try/catch 防注入期异常。
 */
@Mixin(class_2609.class)
public abstract class DriedKelpFuelMixin {

    /**
     * require = 0 lets the game start without this change if the target method is not found.
     */
    @Inject(method = "getFuelTime(Lnet/minecraft/item/ItemStack;)I", at = @At("TAIL"), cancellable = true, require = 0)
    private void wjys$fixDriedKelpBurnTime(class_1799 fuel, CallbackInfoReturnable<Integer> cir) {
        if (!BugFixConfig.isEnabled(BugFix.MC267023)) {
            return;
        }
        try {
            // Checking the value first skips the item comparison for most fuels.
            if (cir.getReturnValueI() == 4001 && fuel.method_31574(class_2246.field_10342.method_8389())) {
                cir.setReturnValue(4000);
            }
        } catch (Throwable t) {
            BugFixConfig.LOGGER.warn("[MC-267023] 干海带块燃烧时间修复注入失败，已回退原版行为", t);
        }
    }
}
