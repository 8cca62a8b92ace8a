/*
 * Declares the client config spec. It has a warn section with the perf_warned flag and a
 * background section with the preset switch, mode, image path, rainbow speed and colour, each with
 * its default and, for the numbers, an allowed range.
 */
package cn.ixvemex.generated.mod654b0a3c;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * 客户端配置，存于 chainminer-client.toml。
 */
public final class ClientConfig {

    public static final ModConfigSpec SPEC;

    /** 连锁范围性能警告是否已显示过。 */
    public static final ModConfigSpec.BooleanValue PERF_WARNED;

    public static final ModConfigSpec.BooleanValue BG_PRESET_ON;
    /** 0=透明  1=彩虹背景  2=自定义颜色背景  3=自定义图片背景。 */
    public static final ModConfigSpec.IntValue BG_MODE;
    /** 自定义背景图片路径。 */
    public static final ModConfigSpec.ConfigValue<String> BG_IMAGE;
    /** 彩虹背景变色速度 1~100。 */
    public static final ModConfigSpec.IntValue BG_SPEED;
    /** 自定义背景颜色。 */
    public static final ModConfigSpec.IntValue BG_COLOR;

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        // push and pop nest keys under a section, so this value is stored as warn.perf_warned.
        b.push("warn");
        PERF_WARNED = b.comment("连锁范围性能警告是否已经出现过（只出现一次，改成 false 可重置）")
                .define("perf_warned", false);
        b.pop();

        b.push("background");
        BG_PRESET_ON = b.comment("模组配置页面背景预设总开关（关=原版背景）")
                .define("preset_on", false);
        BG_MODE = b.comment("背景模式：0=透明 1=彩虹变换背景 2=自定义颜色背景 3=自定义图片背景")
                .defineInRange("mode", 0, 0, 3);
        BG_IMAGE = b.comment("自定义背景图片路径")
                .define("image", "");
        BG_SPEED = b.comment("彩虹背景颜色变换速度，1~100")
                .defineInRange("rainbow_speed", 30, 1, 100);
        BG_COLOR = b.comment("自定义背景颜色，0xRRGGBB 的十进制整数")
                .defineInRange("color", 0x1F2A44, 0, 0xFFFFFF);
        b.pop();

        // build must come after every define, since the spec holds only the values defined before
        // it.
        SPEC = b.build();
    }

    private ClientConfig() {
    }
}
