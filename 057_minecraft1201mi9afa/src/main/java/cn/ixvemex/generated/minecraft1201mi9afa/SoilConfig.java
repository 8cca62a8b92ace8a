package cn.ixvemex.generated.minecraft1201mi9afa;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Common config: fertile soil tunables.
 * 通用配置（common）：沃土相关可调参数。
 */
public final class SoilConfig {

    /**
     * The file name has a space in it. Changing it starts a new config file and drops the user's
     * settings.
     */
    public static final String CONFIG_FILE_NAME = "Fertile Soil.toml";

    public static final ForgeConfigSpec SPEC;

    /** Probability per random-tick of fertile farmland to bonemeal the plant above it. 0.0 disables. */
    public static final ForgeConfigSpec.DoubleValue BONEMEAL_CHANCE;

    /** Allow entities to trample fertile farmland back to dirt (default false = crops never lost to trampling). */
    public static final ForgeConfigSpec.BooleanValue ALLOW_TRAMPLING;

    /** Let modded crops that only accept vanilla farmland still be planted on fertile soil (the spot reverts to fertile farmland after harvest).
     * 让「只认原版耕地」种植的模组作物也能在沃土上使用。 */
    public static final ForgeConfigSpec.BooleanValue AUTO_VANILLA_FARMLAND;

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        builder.comment("沃土耕地设置 / Fertile Soil settings").push("fertile_farmland");
        // Values outside 0.0 to 1.0 are corrected by Forge on load.
        BONEMEAL_CHANCE = builder
                .comment("When fertile farmland receives a random tick, chance to bonemeal the plant above it.",
                        "Range: 0.0 - 1.0, default 0.8.",
                        "沃土耕地收到随机刻时，对上方植物施加一次骨粉催熟的概率。")
                .defineInRange("bonemeal_chance", 0.8D, 0.0D, 1.0D);
        ALLOW_TRAMPLING = builder
                .comment("If true, entities can trample fertile farmland back into dirt, like vanilla farmland.",
                        "默认 false：沃土耕地不会被踩踏破坏。")
                .define("allow_trampling", false);
        AUTO_VANILLA_FARMLAND = builder
                .comment("Some modded crops hard-code \"must be vanilla farmland\" in their own code and will never grow on fertile farmland (e.g. the rice of Kaleidoscope Cookery).",
                        "When true, such a spot temporarily stays vanilla farmland so the crop can be planted and stay alive: the 80% growth boost still applies, and it turns back into fertile farmland once the crop is harvested.",
                        "true = 自动让位（推荐）；false = 一律保持沃土耕地，只认原版耕地的作物会种不活。",
                        "遇到「只认原版耕地」的模组作物时，那一格自动保持原版耕地：能种、能长、催熟照旧，作物收掉后变回沃土耕地。")
                .define("auto_vanilla_farmland", true);
        builder.pop();
        SPEC = builder.build();
    }

    private SoilConfig() {}
}
