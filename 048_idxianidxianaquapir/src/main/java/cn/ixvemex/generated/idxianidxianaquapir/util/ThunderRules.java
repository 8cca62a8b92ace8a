/*
 * Pure numeric rules for strike counts, target weighting, hit decay, mana cost, cloud size and
 * damage, independent of world state. Every public input is clamped through level() and power(),
 * so negative or zero levels and powers behave as level 1 and power 0.
 */
package cn.ixvemex.generated.idxianidxianaquapir.util;

/**
 * 五雷正法的纯数值规则（不依赖任何 Minecraft 世界状态）。
 */
public final class ThunderRules {

    private ThunderRules() {}

    /** 每轮雷击数下限。 */
    public static final int MIN_STRIKES = 12;

    /** 每轮雷击数上限。 */
    public static final int MAX_STRIKES = 45;

    /** 每轮雷击数：按被冻结目标数计算，限制在上下限之间；无目标时为 0。 */
    public static int strikesPerRound(int frozenTargets) {
        if (frozenTargets <= 0) {
            return 0;
        }
        // 1 target gives 3 − 6 = −3, which becomes 12; 10 targets give 24; 17 or more give at
        // least 45, which stays 45.
        return Math.max(MIN_STRIKES, Math.min(MAX_STRIKES, 3 * frozenTargets - 6));
    }

    /** 目标权重：最大生命值越高越大，已命中次数越多越小。 */
    public static double weight(double maxHealth, int hits) {
        // The 0.01 floor keeps the power defined for zero or negative health. A max health of 32
        // gives 32^0.2 = 2, and with 2 hits the weight is 2 / 1.6 = 1.25.
        double health = Math.max(0.01D, maxHealth);
        return Math.pow(health, 0.2D) / (1.0D + 0.3D * Math.max(0, hits));
    }

    /** 命中次数衰减为原来的 70%（向上取整）。 */
    public static int decayHit(int hits) {
        if (hits <= 0) {
            return 0;
        }
        // Because of rounding up, 4 becomes ceil(2.8) = 3, and 1 becomes ceil(0.7) = 1, so a
        // positive count never reaches 0 by decay alone.
        return (int) Math.ceil(hits * 0.7D);
    }

    /** 法术等级，至少为 1。 */
    public static int level(int spellLevel) {
        return Math.max(1, spellLevel);
    }

    /** 法术强度倍率，不小于 0。 */
    public static double power(double power) {
        return Math.max(0.0D, power);
    }

    /** 施放时消耗的法力值（按术法等级递增）。 */
    public static int manaCost(int manaPerLevel, int spellLevel) {
        return manaCost(0, manaPerLevel, spellLevel);
    }

    /** 施放时消耗的法力值（按术法等级递增）。 */
    public static int manaCost(int baseMana, int manaPerLevel, int spellLevel) {
        int level = level(spellLevel);
        // Negative base and per-level values count as 0, so the cost is never negative.
        return Math.max(0, baseMana) + Math.max(0, manaPerLevel) * level;
    }

    /** 雷云直径按术法等级递增；{@code maxDiameter > 0} 时不超过上限。 */
    public static int cloudDiameter(int diameterPerLevel, int maxDiameter, int spellLevel) {
        return cloudDiameter(0, diameterPerLevel, maxDiameter, spellLevel);
    }

    /** 雷云直径按术法等级递增；{@code maxDiameter > 0} 时不超过上限。 */
    public static int cloudDiameter(int baseDiameter, int diameterPerLevel, int maxDiameter, int spellLevel) {
        int level = level(spellLevel);
        // The per-level growth is at least 1, and a cap of 0 or less means no cap. For example,
        // base 8, per level 4, cap 16 and level 3 gives 20, clamped to 16.
        int perLevel = Math.max(1, diameterPerLevel);
        int base = Math.max(0, baseDiameter);
        int diameter = base + perLevel * level;
        return maxDiameter > 0 ? Math.min(diameter, maxDiameter) : diameter;
    }

    /** 雷云半径（直径一半）。 */
    public static double cloudRadius(int diameterPerLevel, int maxDiameter, int spellLevel) {
        // Halving the integer diameter gives .5 for odd diameters: 15 gives 7.5.
        return cloudDiameter(diameterPerLevel, maxDiameter, spellLevel) / 2.0D;
    }

    public static double cloudRadius(int baseDiameter, int diameterPerLevel, int maxDiameter, int spellLevel) {
        return cloudDiameter(baseDiameter, diameterPerLevel, maxDiameter, spellLevel) / 2.0D;
    }

    /** (基础 + 每级 × 等级) × 法术强度，不小于 0。 */
    public static float scaledDamage(double base, double perLevel, int spellLevel, double spellPowerMultiplier) {
        // For example, base 10, per level 5, level 2 and power 1.5 gives (10 + 10) × 1.5 = 30. A
        // negative base can make raw negative, and that result becomes 0.
        double raw = (base + perLevel * level(spellLevel)) * power(spellPowerMultiplier);
        return raw < 0.0D ? 0.0F : (float) raw;
    }

    /** 单道雷击伤害。 */
    public static float strikeDamage(double base, double perLevel, int spellLevel, double spellPowerMultiplier) {
        return scaledDamage(base, perLevel, spellLevel, spellPowerMultiplier);
    }

    /** 雷击伤害乘以倍率（倍率不小于 0）。 */
    public static float divineDamage(double multiplier, double base, double perLevel, int spellLevel,
                                     double spellPowerMultiplier) {
        // The multiplier is clamped to 0 or more and cast to float before it multiplies the
        // already clamped strike damage.
        return (float) Math.max(0.0D, multiplier) * strikeDamage(base, perLevel, spellLevel, spellPowerMultiplier);
    }

    /** 终结伤害。 */
    public static float finaleDamage(double base, double perLevel, int spellLevel, double spellPowerMultiplier) {
        return scaledDamage(base, perLevel, spellLevel, spellPowerMultiplier);
    }
}
