/*
 * Declares the common config spec under a "soundprint" section. It holds two detection ranges in
 * blocks, a per-player source cap and a refresh interval in ticks, each with enforced bounds, plus
 * three colour strings. It also offers a helper that turns such a string into a packed ARGB int.
 * The static block sets every value before building SPEC, once, when the class loads.
 */
package cn.ixvemex.generated.generatedmod;

import net.minecraftforge.common.ForgeConfigSpec;

public final class SoundConfig {

    public static final ForgeConfigSpec SPEC;
    public static final ForgeConfigSpec.IntValue DETECTION_RANGE;
    public static final ForgeConfigSpec.IntValue SNEAKING_RANGE;
    public static final ForgeConfigSpec.IntValue MAX_SOURCES;
    public static final ForgeConfigSpec.IntValue REFRESH_INTERVAL;
    public static final ForgeConfigSpec.ConfigValue<String> NORMAL_COLOR;
    public static final ForgeConfigSpec.ConfigValue<String> SNEAKING_COLOR;
    public static final ForgeConfigSpec.ConfigValue<String> ATTACK_COLOR;

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        builder.comment("服务端声纹检测参数").push("soundprint");
        DETECTION_RANGE = builder.comment("正常声音检测范围，单位：方块").defineInRange("detectionRange", 50, 1, 128);
        SNEAKING_RANGE = builder.comment("潜行声音检测范围，单位：方块").defineInRange("sneakingRange", 30, 1, 128);
        MAX_SOURCES = builder.comment("每个玩家最多同时显示的声源数量").defineInRange("maxSources", 8, 1, 64);
        REFRESH_INTERVAL = builder.comment("服务端刷新间隔，单位：tick").defineInRange("refreshInterval", 2, 1, 20);
        NORMAL_COLOR = builder.comment("普通声音颜色，ARGB 十六进制").define("normalColor", "B8D9FF");
        SNEAKING_COLOR = builder.comment("潜行声音颜色，ARGB 十六进制").define("sneakingColor", "8AB8FF");
        ATTACK_COLOR = builder.comment("攻击声音颜色，ARGB 十六进制").define("attackColor", "FF3D4D");
        builder.pop();
        SPEC = builder.build();
    }

    private SoundConfig() {
    }

    public static int color(String value, int fallback) {
        try {
            // A leading '#' is dropped before the text is parsed as hex. Six or fewer digits get
            // full alpha, so "#FF3D4D" becomes 0xFFFF3D4D, while eight digits keep their own
            // alpha. Null or non-hex input throws, and the fallback is returned.
            String clean = value.startsWith("#") ? value.substring(1) : value;
            long parsed = Long.parseLong(clean, 16);
            if (clean.length() <= 6) {
                parsed |= 0xFF000000L;
            }
            return (int) parsed;
        } catch (RuntimeException ex) {
            return fallback;
        }
    }
}
