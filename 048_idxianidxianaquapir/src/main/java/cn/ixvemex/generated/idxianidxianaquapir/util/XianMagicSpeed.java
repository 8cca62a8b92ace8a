/*
 * Turns the sweet dew effect's amplifier into a level from 1 to 3 and uses it to shorten cooldowns
 * and cast times by a per-level percentage. Both cooldown and castTime keep base values under 20
 * ticks unchanged and enforce their own minimum.
 */
package cn.ixvemex.generated.idxianidxianaquapir.util;

import cn.ixvemex.generated.idxianidxianaquapir.registry.XianEffects;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

/**
 * 甘露效果带来的施法加速：缩短施法冷却与施法读条。
 */
public final class XianMagicSpeed {

    private XianMagicSpeed() {
    }

    /** 每级冷却缩短 20%：{@code 基础冷却 × (1 - 0.2 × level)}。 */
    public static final double COOLDOWN_REDUCTION_PER_LEVEL = 0.20D;

    /** 每级读条缩短 15%：{@code 基础读条 × (1 - 0.15 × level)}。 */
    public static final double CAST_REDUCTION_PER_LEVEL = 0.15D;

    public static final int MIN_COOLDOWN_TICKS = 20;

    public static final int MIN_CAST_TICKS = 10;

    /** 基础时长低于此值（刻）时不缩短。 */
    public static final int UNCHANGED_BELOW_TICKS = 20;

    public static final int MAX_LEVEL = 3;

    /** 甘露效果等级（1–3）；没有该效果时为 0。 */
    public static int sweetDewLevel(LivingEntity caster) {
        if (caster == null) {
            return 0;
        }
        MobEffectInstance effect = caster.m_21124_(XianEffects.SWEET_DEW.get());
        if (effect == null) {
            return 0;
        }
        // Amplifier 0 gives level 1, and any amplifier of 2 or more gives level 3.
        return Math.max(1, Math.min(MAX_LEVEL, effect.m_19564_() + 1));
    }

    /** 实际冷却时间：基础冷却 × (1 − 20% × level)，至少 20 刻。 */
    public static int cooldown(LivingEntity caster, int baseTicks) {
        int level = sweetDewLevel(caster);
        // Without the effect, or with a base under 20 ticks, the base is returned unchanged: 19
        // stays 19.
        if (level <= 0 || baseTicks < UNCHANGED_BELOW_TICKS) {
            return baseTicks;
        }
        double factor = 1.0D - COOLDOWN_REDUCTION_PER_LEVEL * level;
        // Level 3 turns 600 ticks into round(600 × 0.4) = 240. A base of 25 would become 10, which
        // the minimum raises to 20.
        return Math.max(MIN_COOLDOWN_TICKS, (int) Math.round(baseTicks * factor));
    }

    /** 实际读条时间：基础读条 × (1 − 15% × level)，至少 10 刻。 */
    public static int castTime(LivingEntity caster, int baseTicks) {
        int level = sweetDewLevel(caster);
        if (level <= 0 || baseTicks < UNCHANGED_BELOW_TICKS) {
            return baseTicks;
        }
        double factor = 1.0D - CAST_REDUCTION_PER_LEVEL * level;
        // Level 3 turns 100 ticks into round(100 × 0.55) = 55, and 20 ticks becomes 11, which is
        // above the minimum of 10.
        return Math.max(MIN_CAST_TICKS, (int) Math.round(baseTicks * factor));
    }

}
