/*
 * Builds a Forge config spec with two doubles in a "swordcase" section, defaulting to 0.1 and 0.05
 * and limited to 0 through 10. formatPercent turns such a fraction into a short percent string for
 * display.
 */
package cn.ixvemex.generated.modcuriosmodcuriosap;

import java.util.Locale;

import net.minecraftforge.common.ForgeConfigSpec;

/** 剑匣通用配置（swordcase.toml）：两种模式下提示中显示的加成。 */
public final class SwordCaseConfig {
    public static final ForgeConfigSpec SPEC;
    /** 飞行模式：每把飞剑的加成（0.1 = 10%）。 */
    public static final ForgeConfigSpec.DoubleValue FLIGHT_PER_SWORD_BONUS;
    /** 近战模式：每点的加成（0.05 = 5%）。 */
    public static final ForgeConfigSpec.DoubleValue MELEE_PER_POINT_BONUS;

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        builder.push("swordcase");
        FLIGHT_PER_SWORD_BONUS = builder.comment("Bonus per flying sword (0.1 = 10%)")
                .defineInRange("flightPerSwordBonus", 0.1, 0.0, 10.0);
        MELEE_PER_POINT_BONUS = builder.comment("Melee bonus per point (0.05 = 5%)")
                .defineInRange("meleePerPointBonus", 0.05, 0.0, 10.0);
        // Closes the "swordcase" section so the built spec nests both values under it.
        builder.pop();
        SPEC = builder.build();
    }

    private SwordCaseConfig() {
    }

    /** 0.1 -> "10%"，0.025 -> "2.5%"。 */
    public static String formatPercent(double value) {
        // Rounds to one decimal place of percent. For 0.025, round(25.0)/10 gives 2.5. For
        // 0.12345, round(123.45) is 123, giving 12.3.
        double percent = Math.round(value * 1000.0) / 10.0;
        // Whole percents lose the ".0": 0.1 gives 10.0, which equals rint(10.0), so the result is
        // "10%". Locale.ROOT keeps the decimal point a dot in every locale.
        return (percent == Math.rint(percent) ? String.valueOf((long) percent) : String.format(Locale.ROOT, "%.1f", percent)) + "%";
    }
}
