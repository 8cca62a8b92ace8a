/*
 * Adds a loop after the original method_5773 of class_1646 finishes, calling the target's private
 * methods through shadows. Nothing happens on class_638 worlds or when the config disables
 * MC265423. An exception anywhere is logged and the rest of the loop is abandoned.
 */
package cn.ixvemex.generated.minecraft1211fa8fc6.mixins;

import cn.ixvemex.generated.minecraft1211fa8fc6.BugFix;
import cn.ixvemex.generated.minecraft1211fa8fc6.BugFixConfig;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1646;
import net.minecraft.class_1937;
import net.minecraft.class_3218;
import net.minecraft.class_638;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * MC-265423：村民升级后超出的经验不会继续触发下一次升级。
 *
 * <p>修复：在 {@code method_5773} TAIL 中，若为服务端村民、未处于升级等待中且等待计时已归零，
 * 则只要 {@code method_19188()} 判定仍可升级就继续升级，每次附加 200 tick 的状态效果；
 * 单次 tick 最多连续升级 5 次，有升级时最后调用一次 {@code method_49695()}。
 */
@Mixin(class_1646.class)
public abstract class VillagerExperienceCarryOverMixin {

    @Shadow
    private boolean field_18529;

    @Shadow
    private int field_18528;

    @Shadow
    private boolean method_19188() {
        return false;
    }

    @Shadow
    private void method_16918(class_3218 world) {
    }

    @Shadow
    private void method_49695() {
    }

    @Inject(method = "method_5773()V", at = @At("TAIL"), require = 0)
    private void wjys$carryOverOverflowExperience(CallbackInfo ci) {
        if (!BugFixConfig.isEnabled(BugFix.MC265423)) {
            return;
        }
        try {
            class_1646 self = (class_1646) (Object) this;
            class_1937 world = self.method_73183();
            // Returning on class_638 keeps the loop off that side, and the two shadow checks skip
            // ticks where field_18529 is set or field_18528 is positive.
            if (world instanceof class_638 || field_18529 || field_18528 > 0) {
                return;
            }
            class_3218 serverWorld = (class_3218) (Object) world;
            int carried = 0;
            // The cap bounds work per tick: if method_19188 kept returning true, five method_16918
            // calls and five effects would run, and further passes wait for a later tick.
            while (carried < 5 && method_19188()) {
                method_16918(serverWorld);
                self.method_6092(new class_1293(class_1294.field_5924, 200, 0));
                carried++;
            }
            if (carried > 0) {
                method_49695();
            }
        } catch (Throwable t) {
            BugFixConfig.LOGGER.warn("[MC-265423] 村民经验溢出结转修复注入失败，已回退原版行为", t);
        }
    }
}
