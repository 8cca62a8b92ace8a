/*
 * Mixin into class_1646 that runs at the head of method_5773 and, when the MC310787 toggle is on,
 * finishes a pending level-up in the same call instead of waiting. The shadowed fields and methods
 * are the target's own, so changes made here are what the rest of that method_5773 call sees.
 */
package cn.ixvemex.generated.minecraft1211fa8fc6.mixins;

import cn.ixvemex.generated.minecraft1211fa8fc6.BugFix;
import cn.ixvemex.generated.minecraft1211fa8fc6.BugFixConfig;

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
 * MC-310787：村民经验已足够升级时，仍需等待升级计时结束。
 *
 * <p>修复：在 {@code method_5773} HEAD 中，若为服务端村民、处于升级等待中且
 * {@code method_19188()} 判定可升级，则清除升级标记并将等待计时置为 1（由原版结束等待并施加恢复效果），立即调用 {@code method_16918}
 * 升级并调用 {@code method_49695()}。条件不满足时不做任何处理，交由原版逻辑。
 */
@Mixin(class_1646.class)
public abstract class VillagerInstantLevelUpMixin {

    @Shadow
    private boolean field_18529;

    @Shadow
    private int field_18528;

    /**
     * Mixin links this to the target's real method_19188, so the returned false never takes
     * effect.
     */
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

    /**
     * With require = 0, a missing injection point does not fail loading; the fix just never runs.
     */
    @Inject(method = "method_5773()V", at = @At("HEAD"), require = 0)
    private void wjys$skipLevelUpDelay(CallbackInfo ci) {
        if (!BugFixConfig.isEnabled(BugFix.MC310787)) {
            return;
        }
        try {
            class_1646 self = (class_1646) (Object) this;
            class_1937 world = self.method_73183();
            // Any world that is not a class_638 is later cast to class_3218; a failed cast lands
            // in the catch below.
            if (world instanceof class_638 || !field_18529) {
                return;
            }
            if (!method_19188()) {
                return;
            }
            field_18529 = false;
            field_18528 = 1;
            method_16918((class_3218) (Object) world);
            method_49695();
        } catch (Throwable t) {
            BugFixConfig.LOGGER.warn("[MC-310787] 村民即时升级修复注入失败，已回退原版行为", t);
        }
    }
}
