/*
 * Hooks the end of class_1890.method_60107 and, when the MC306614 switch is on, calls
 * class_1890.method_60619 once more with the attacker's off-hand stack; a chain of early returns
 * filters out cases, and any throwable is logged as a warning.
 */
package cn.ixvemex.generated.minecraft1211fa8fc6.mixins;

import cn.ixvemex.generated.minecraft1211fa8fc6.BugFix;
import cn.ixvemex.generated.minecraft1211fa8fc6.BugFixConfig;

import net.minecraft.class_1268;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1890;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * MC-306614：副手持火焰附加长矛攻击时不会点燃目标，导致击杀后不掉落熟食。
 *
 * <p>修复：在 method_60107 TAIL 中，若伤害来源是活体攻击者、目标尚未着火、
 * 攻击者正在使用副手物品（副手长矛冲刺）且该物品非空，则对副手物品再触发一次附魔效果。异常统一转 warn。
 */
@Mixin(class_1890.class)
public class OffhandFireAspectMixin {

    /**
     * TAIL runs after the original body; require = 0 lets Mixin skip this injection without
     * failing when the target method is not found.
     */
    @Inject(
            method = "method_60107(Lnet/minecraft/class_3218;Lnet/minecraft/class_1297;Lnet/minecraft/class_1282;)V",
            at = @At("TAIL"),
            require = 0
    )
    private static void wjys$alignOffhandFireAspect(class_3218 world, class_1297 target, class_1282 source, CallbackInfo ci) {
        // Checked outside the try, so a disabled fix never logs.
        if (!BugFixConfig.isEnabled(BugFix.MC306614)) {
            return;
        }
        try {
            // The pattern also fails on a null result, returning early.
            if (!(source.method_5529() instanceof class_1309 attacker)) {
                return;
            }
            // A target that is not a class_1309 skips this check and continues.
            if (target instanceof class_1309 livingTarget && livingTarget.method_5809()) {
                return; // 目标已着火则跳过
            }
            if (!attacker.method_6115() || attacker.method_6058() != class_1268.field_5810) {
                return; // 副手物品未在使用，这一击不是副手打出的
            }
            class_1799 offHand = attacker.method_6079();
            if (offHand.method_7960()) {
                return;
            }
            // Same world, target and source as the original call; only the stack differs.
            class_1890.method_60619(world, target, source, offHand);
        } catch (Throwable t) {
            // Catching Throwable keeps any failure from propagating out of the hooked method,
            // whose own effects have already run.
            BugFixConfig.LOGGER.warn("[MC-306614] 副手火焰附加修复注入失败，已回退原版行为", t);
        }
    }
}
