/*
 * Stores each player's vitamin A as a float in persistent data and drives night blindness from it.
 * set is the only writer of the value: it clamps to 0..100 and then calls checkDisease.
 * checkDisease infects a healthy player at or below 0.01 outside creative and spectator, and cures
 * an ill player once the value reaches the stored cure line. Each infection draws and stores a new
 * cure line and applies an endless effect.
 */
package cn.ixvemex.generated.disease;

import java.util.Collections;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;

/**
 * 玩家维生素 A 状态——存在 {@link Player#getPersistentData()}（键 {@code disease:vitamin_a}，浮点 0..100）。
 * <ul>
 *   <li>{@link #get} / {@link #set} / {@link #add}：数值维护，自动 clamp。</li>
 *   <li>{@link #checkDisease}：无病且接近 0 → {@link #infect} 染上夜盲；有病且 ≥ 恢复线 → {@link #cure}。</li>
 *   <li>{@link #infect}：恢复线在 VA_CURE_MIN/MAX 区间内均匀随机，每次发病都不一样。</li>
 * </ul>
 */
public final class VitaminA {

    private static final String TAG_VALUE = "disease:vitamin_a";
    /** 本次夜盲发病时随机决定的恢复线——维生素 A 必须 ≥ 这条线才能痊愈。 */
    private static final String TAG_CURE = "disease:vitamin_a_cure";

    public static final float DEFAULT = 100.0F;

    private VitaminA() {
    }

    /** 当前维生素 A 百分比；未初始化 → 默认 100%（健康）。 */
    public static float get(Player player) {
        CompoundTag data = player.getPersistentData();
        if (!data.m_128441_(TAG_VALUE)) return DEFAULT;
        // Clamping on read as well keeps an out-of-range stored value from reaching callers; a
        // missing key reads as healthy.
        return Mth.m_14036_(data.m_128457_(TAG_VALUE), 0.0F, 100.0F);
    }

    /** 显示用百分比（0-100，整数）。 */
    public static int percent(Player player) {
        // Math.round rounds halves up, so 49.5 shows as 50.
        return Math.round(get(player));
    }

    public static void set(Player player, float value) {
        player.getPersistentData().m_128350_(TAG_VALUE, Mth.m_14036_(value, 0.0F, 100.0F));
        checkDisease(player);
    }

    public static void add(Player player, float delta) {
        set(player, get(player) + delta);
    }

    /** 当前恢复线：未记录时使用配置的最小恢复百分比。 */
    public static float cureThreshold(Player player) {
        CompoundTag data = player.getPersistentData();
        return data.m_128441_(TAG_CURE) ? data.m_128457_(TAG_CURE) : FluConfig.VA_CURE_MIN_PERCENT.get();
    }

    /** 状态转移：
     *  <ul>
     *    <li>无病且 ≤ 0.01（非创造/旁观）→ infect</li>
     *    <li>有病且当前 ≥ 恢复线 → cure</li>
     *  </ul> */
    public static void checkDisease(Player player) {
        if (player.m_9236_().f_46443_) return;
        float value = get(player);
        boolean ill = player.m_21023_(DiseaseMod.NIGHT_BLINDNESS.get());
        if (!ill) {
            // The 0.01 margin lets a value that drains to just above zero still count as empty.
            if (value <= 0.01F && !player.m_7500_() && !player.m_5833_()) {
                infect(player);
            }
        } else if (value >= cureThreshold(player)) {
            cure(player);
        }
    }

    private static void infect(Player player) {
        // 每次发病在 VA_CURE_MIN/MAX 区间内随机选一条新的恢复线，并存入持久数据
        int lo = Math.min(FluConfig.VA_CURE_MIN_PERCENT.get(), FluConfig.VA_CURE_MAX_PERCENT.get());
        int hi = Math.max(FluConfig.VA_CURE_MIN_PERCENT.get(), FluConfig.VA_CURE_MAX_PERCENT.get());
        // Example: a range of 20 to 60 with a random factor of 0.25 gives a line of 30; unlike the
        // integer rolls elsewhere, this line is a float.
        float threshold = lo + player.m_9236_().m_213780_().m_188501_() * (hi - lo);
        player.getPersistentData().m_128350_(TAG_CURE, threshold);
        // 无限时长 + cure-items 为空（只能靠补充维生素 A 痊愈）
        FluEvents.forceApply(player, newNightBlindnessInstance());
    }

    public static void cure(Player player) {
        player.m_21195_(DiseaseMod.NIGHT_BLINDNESS.get());
        // Blindness is removed as well, so any blindness kept topped up by VisionEvents does not
        // outlive the cure.
        player.m_21195_(MobEffects.f_19610_);
    }

    private static MobEffectInstance newNightBlindnessInstance() {
        // 时长 -1 表示无限
        MobEffectInstance i = new MobEffectInstance(DiseaseMod.NIGHT_BLINDNESS.get(),
                -1, 0, false, true);
        i.setCurativeItems(Collections.emptyList());
        return i;
    }
}
