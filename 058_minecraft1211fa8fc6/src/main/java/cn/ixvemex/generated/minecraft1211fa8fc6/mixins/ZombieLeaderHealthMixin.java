/*
 * Mixin hooks both ends of method_7205 so a health top-up can compare state from before and after
 * that method runs. The HEAD hook stores the snapshot in two per-instance fields and the TAIL hook
 * reads them, so TAIL depends on HEAD having run first in the same call. A static flag shared by
 * every instance limits the success log to one line.
 */
package cn.ixvemex.generated.minecraft1211fa8fc6.mixins;

import cn.ixvemex.generated.minecraft1211fa8fc6.BugFix;
import cn.ixvemex.generated.minecraft1211fa8fc6.BugFixConfig;

import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1324;
import net.minecraft.class_1642;
import net.minecraft.class_1937;
import net.minecraft.class_2960;
import net.minecraft.class_5134;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * MC-219981：首领僵尸随机血量修复
 *
 * <p>首领僵尸通过 {@code leader_zombie_bonus} 修饰符随机提高最大生命值，但当前血量不会随之提高。
 *
 * <p>修复策略：保留原版"随机血量"设计，仅补齐"当前血量"。
 * 在 {@code method_7205(F)V} 执行前后各注入一次：
 * <ol>
 *   <li>{@code HEAD}：快照 {@code getMaxHealth()} 与 {@code getHealth()}（修复关闭时不快照）。</li>
 *   <li>{@code TAIL}：若存在 {@code leader_zombie_bonus} 修饰符且最大血量有所增加，
 *       将当前血量按增量补齐（不超过新的最大血量）。</li>
 * </ol>
 *
 * <p>是否生效由 {@link BugFixConfig#isEnabled} 控制。
 */
@Mixin(class_1642.class)
public abstract class ZombieLeaderHealthMixin extends class_1308 {

    /**
     * The TAIL hook returns early unless the max-health attribute holds a modifier under this id.
     */
    @Unique
    private static final class_2960 WJYS$LEADER_BONUS =
            class_2960.method_60656("leader_zombie_bonus");

    /** HEAD 阶段捕获的 bonus 注入前最大血量（-1 表示未捕获） */
    @Unique
    private double wjys$capturedMaxHealth = -1.0D;

    /** HEAD 阶段捕获的 bonus 注入前当前血量（-1 表示未捕获） */
    @Unique
    private float wjys$capturedHealth = -1.0F;

    /** 生效日志只打印一次 */
    @Unique
    private static boolean wjys$logged = false;

    /**
     * Needed only to satisfy the superclass constructor.
     */
    protected ZombieLeaderHealthMixin(class_1299<? extends class_1308> type, class_1937 world) {
        super(type, world);
    }

    /**
     * With require = 0, a missing target method does not stop loading.
     */
    @Inject(method = "method_7205(F)V", at = @At("HEAD"), require = 0)
    private void wjys$captureHealthSnapshot(float difficulty, CallbackInfo ci) {
        // Reset before the config check, so a disabled fix or a failed read leaves -1 and TAIL
        // skips instead of reusing an older snapshot.
        wjys$capturedMaxHealth = -1.0D;
        if (!BugFixConfig.isEnabled(BugFix.MC219981)) {
            return;
        }
        try {
            wjys$capturedMaxHealth = this.method_6063();
            wjys$capturedHealth = this.method_6032();
        } catch (Throwable ignored) {
            wjys$capturedMaxHealth = -1.0D;
        }
    }

    @Inject(method = "method_7205(F)V", at = @At("TAIL"), require = 0)
    private void wjys$healToRolledMaxHealth(float difficulty, CallbackInfo ci) {
        // Both values must be non-negative; a -1 sentinel means HEAD captured nothing for this
        // call.
        if (wjys$capturedMaxHealth < 0.0D || wjys$capturedHealth < 0.0F) {
            return;
        }
        try {
            class_1642 self = (class_1642) (Object) this;
            class_1324 maxHealth = self.method_5996(class_5134.field_23716);
            if (maxHealth == null
                    || maxHealth.method_6199(WJYS$LEADER_BONUS) == null) {
                return;
            }
            double newMax = self.method_6063();
            double gained = newMax - wjys$capturedMaxHealth;
            // Zero or negative gain means the max was not raised, so health is left alone.
            if (gained <= 0.0D) {
                return;
            }
            // Example: snapshot 20 max and 12 health, new max 45 gives a gain of 25 and health
            // min(45, 37) = 37.
            float healed = (float) Math.min(newMax, wjys$capturedHealth + gained);
            self.method_6033(healed);
            if (!wjys$logged) {
                wjys$logged = true;
                BugFixConfig.LOGGER.info("[MC-219981] 修复已生效：首领僵尸当前血量已随随机上限补齐（保留原版 20~100 随机血量设计），示例 {}/{}",
                        (int) healed, (int) newMax);
            }
        } catch (Throwable t) {
            // A failure before method_6033 leaves health as method_7205 set it.
            BugFixConfig.LOGGER.warn("[MC-219981] 首领僵尸血量修复注入失败，已回退原版行为", t);
        }
    }
}
