/*
 * Keeps per-item counters for kills, shots and days, plus a point total, all as ints in the
 * stack's tag. bump is the single write path: each add call raises one counter and adds a
 * configured point step to TAG_POINTS. Level, damage multiplier and the percent texts are all
 * derived on read from the points and EternityConfig values, so changing the config changes them
 * without rewriting any stack.
 */
package com.brisarel;

import java.util.Locale;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/**
 * 枪魂数据层 —— 存在物品 NBT 上的计数与魂点。
 *
 * <ul>
 *   <li>击杀、开枪、在世天数各有计数，每次递增同时按配置给魂点加分。</li>
 *   <li>档案等级 = 魂点，封顶于配置上限；伤害倍率按等级线性计算。</li>
 *   <li>所有数值（倍率 / 上限 / 各加分）均取自 {@link EternityConfig}。</li>
 * </ul>
 */
public final class GunSoulData {

    // ---------- 数据键（ItemStack NBT） ----------
    public static final String TAG_POINTS   = "EternitySoulPoints";   // 总魂点
    public static final String TAG_KILLS    = "EternitySoulKills";    // 击杀数
    public static final String TAG_SHOTS    = "EternitySoulShots";    // 开枪数
    public static final String TAG_DAYS     = "EternitySoulDays";     // 在世累计天数
    /**
     * Stored as a long, and compared against the day passed in to reject repeats.
     */
    public static final String TAG_LAST_DAY = "EternitySoulLastDay";  // 上次记天的世界天数（防同天重复记）

    private GunSoulData() {}

    // ---------- 读写 ----------

    public static int points(ItemStack soul) { return soul.m_41784_().m_128451_(TAG_POINTS); }
    public static int kills(ItemStack soul)  { return soul.m_41784_().m_128451_(TAG_KILLS);  }
    public static int shots(ItemStack soul)  { return soul.m_41784_().m_128451_(TAG_SHOTS);  }
    public static int days(ItemStack soul)   { return soul.m_41784_().m_128451_(TAG_DAYS);   }

    /** 档案等级：等于魂点，封顶于配置的最大等级（至少 1）。 */
    public static int level(ItemStack soul) {
        // A configured cap below 1 is raised to 1. Example: 25000 points under a cap of 20000
        // gives level 20000.
        int cap = Math.max(1, EternityConfig.get(EternityConfig.GUN_SOUL_MAX_LEVEL, 20000));
        return Math.min(cap, points(soul));
    }

    /** 伤害倍率：1 + 等级 × 每级加成，线性。 */
    public static double damageMultiplier(ItemStack soul) {
        double perLevel = EternityConfig.get(EternityConfig.GUN_SOUL_DAMAGE_PER_LEVEL, 0.0001);
        // Example: level 400 at 0.0001 per level gives 1.04; bonusText then shows "+4.00%" and
        // bonusPercentText "4.00".
        return 1.0 + level(soul) * perLevel;
    }

    /** 带正号的加成百分比文本，如 "+4.00%"。 */
    public static String bonusText(ItemStack soul) {
        double pct = level(soul) * EternityConfig.get(EternityConfig.GUN_SOUL_DAMAGE_PER_LEVEL, 0.0001) * 100.0;
        return String.format(Locale.ROOT, "+%.2f%%", pct);
    }

    /** 纯数字百分比（不带 + 与 %）。 */
    public static String bonusPercentText(ItemStack soul) {
        double pct = level(soul) * EternityConfig.get(EternityConfig.GUN_SOUL_DAMAGE_PER_LEVEL, 0.0001) * 100.0;
        return String.format(Locale.ROOT, "%.2f", pct);
    }

    // ---------- 缩写显示 ----------

    /**
     * 大整数短显：小于 1000 原样输出，否则按 k/m/b/t 缩写并保留一位小数（整数时省去小数）。
     */
    public static String shortNumber(long value) {
        if (value < 0) return "-" + shortNumber(-value);
        if (value < 1000) return Long.toString(value);
        String[] units = {"k", "m", "b", "t"};
        double v = value;
        int unit = -1;
        // The 999.95 threshold moves a value that would round to 1000.0 on to the next unit. The
        // loop stops at "t", so larger values keep growing in front of that suffix.
        while (v >= 999.95 && unit < units.length - 1) { v /= 1000.0; unit++; }
        // Example: 1234567 divides to 1.234567 with unit "m" and rounds to 1.2, giving "1.2m";
        // 1000 becomes exactly 1.0 and prints as "1k".
        double rounded = Math.rint(v * 10.0) / 10.0;
        if (Math.abs(rounded - Math.rint(rounded)) < 1e-9)
            return String.format(Locale.ROOT, "%d%s", (long) Math.rint(rounded), units[unit]);
        return String.format(Locale.ROOT, "%.1f%s", rounded, units[unit]);
    }

    // ---------- 加分入口（供服务端事件调用） ----------

    private static void bump(ItemStack soul, String counterTag, int counterStep, int pointStep) {
        CompoundTag t = soul.m_41784_();
        t.m_128405_(counterTag, t.m_128451_(counterTag) + counterStep);
        t.m_128405_(TAG_POINTS, t.m_128451_(TAG_POINTS) + pointStep);
    }

    /** 记一次击杀。击杀数与对应魂点都涨。 */
    public static void addKill(ItemStack soul) {
        // Negative configured steps are raised to 0, so points never drop from these calls.
        bump(soul, TAG_KILLS, 1, Math.max(0, EternityConfig.get(EternityConfig.GUN_SOUL_POINTS_PER_KILL, 50)));
    }

    /** 记一次开枪。 */
    public static void addShot(ItemStack soul) {
        bump(soul, TAG_SHOTS, 1, Math.max(0, EternityConfig.get(EternityConfig.GUN_SOUL_POINTS_PER_SHOT, 1)));
    }

    /**
     * 记一天（在世）。仅当 {@code day} 与上次记录的天数不同才加分，杜绝同天重复加分。
     *
     * @return 本次是否真的记了新天
     */
    public static boolean addDayIfNew(ItemStack soul, long day) {
        CompoundTag t = soul.m_41784_();
        // Any difference counts as a new day, including a smaller day value; the new day is stored
        // before the counters are bumped.
        if (t.m_128454_(TAG_LAST_DAY) == day) return false;
        t.m_128356_(TAG_LAST_DAY, day);
        bump(soul, TAG_DAYS, 1, Math.max(0, EternityConfig.get(EternityConfig.GUN_SOUL_POINTS_PER_DAY, 100)));
        return true;
    }
}
