/*
 * Declares the mod's common Forge configuration: a static initializer feeds one
 * ForgeConfigSpec.Builder, in a fixed order, with switches, numeric tuning values, per-dimension
 * trigger block lists and pipe-delimited ore rule strings, then builds SPEC. Each public final
 * field keeps the handle that defineX returned, so the rest of the mod reads current values
 * through these handles once SPEC has been registered and loaded. All entries sit under one
 * top-level section; the block lists and rule list each go in a nested section that is pushed and
 * then popped.
 */
package cn.ixvemex.generated.rockoreminrockored399;

import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * A holder of static handles only; the private constructor below keeps it from being instantiated.
 */
public final class RockOreConfig {
    /**
     * Assigned exactly once in the static block; Java's definite-assignment rules require every
     * final field here to be set before that block ends.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLE_ORE_GENERATION_BLOCK;
    public static final ForgeConfigSpec.BooleanValue PLAYER_ONLY_TRIGGER;
    public static final ForgeConfigSpec.BooleanValue AUTOMATIC_ORE_READING;
    public static final ForgeConfigSpec.BooleanValue PRESERVE_STRUCTURE_ORES;
    /**
     * Double handles carry both a default and an inclusive range; the spec validates loaded values
     * against that range.
     */
    public static final ForgeConfigSpec.DoubleValue GLOBAL_TRIGGER_WEIGHT;
    public static final ForgeConfigSpec.DoubleValue LUCK_PER_LEVEL_MULTIPLIER;
    /**
     * A long rather than an int, so the allowed range reaches Long.MAX_VALUE ticks.
     */
    public static final ForgeConfigSpec.LongValue COORDINATE_COOLDOWN_TICKS;
    public static final ForgeConfigSpec.IntValue AUTO_SCAN_SAMPLES;
    public static final ForgeConfigSpec.IntValue AUTO_SCAN_FALLBACK_MIN_HEIGHT;
    public static final ForgeConfigSpec.IntValue AUTO_SCAN_FALLBACK_MAX_HEIGHT;
    public static final ForgeConfigSpec.DoubleValue HEIGHT_PEAK_WEIGHT_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue HEIGHT_EDGE_WEIGHT_MULTIPLIER;
    /**
     * The three block lists each hold one dimension's IDs as plain strings; the spec does not turn
     * them into block objects.
     */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> OVERWORLD_TRIGGER_BLOCKS;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> NETHER_TRIGGER_BLOCKS;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> END_TRIGGER_BLOCKS;
    /**
     * Each element is one whole rule line, not a parsed structure, so splitting on "|" is left to
     * whatever reads it.
     */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> ORE_RULES;
    /**
     * Assigned last in the static block, after every value is defined, because build() covers only
     * the entries defined before it.
     */
    public static final ForgeConfigSpec SPEC;

    /**
     * Immutable List.of defaults, written out when the config file lacks the key.
     */
    private static final List<String> DEFAULT_OVERWORLD_BLOCKS = List.of(
        "minecraft:stone",
        "minecraft:granite",
        "minecraft:diorite",
        "minecraft:andesite",
        "minecraft:deepslate"
    );
    private static final List<String> DEFAULT_NETHER_BLOCKS = List.of(
        "minecraft:netherrack",
        "minecraft:blackstone",
        "minecraft:basalt",
        "minecraft:crimson_nylium",
        "minecraft:warped_nylium"
    );
    private static final List<String> DEFAULT_END_BLOCKS = List.of(
        "minecraft:end_stone"
    );
    /**
     * Each default rule has 17 "|"-separated fields in the order given in the rule section's
     * comment; for coal, drops 1 to 1 coal, height 0 to 320 with peak 96, weight 10.0, tool level
     * 0, experience 0 to 2. The three Nether rules end in "|", which leaves the deepslate-variant
     * field empty.
     */
    private static final List<String> DEFAULT_ORE_RULES = List.of(
        "煤矿石|minecraft:coal_ore|minecraft:coal|1|1|0|320|96|10.0|0|minecraft:overworld|overworld_stone,overworld_deepslate|*|0|2|minecraft:coal_ore|minecraft:deepslate_coal_ore",
        "铁矿石|minecraft:iron_ore|minecraft:raw_iron|1|1|-64|256|16|8.0|1|minecraft:overworld|overworld_stone,overworld_deepslate|*|0|0|minecraft:iron_ore|minecraft:deepslate_iron_ore",
        "铜矿石|minecraft:copper_ore|minecraft:raw_copper|2|5|0|96|48|8.0|1|minecraft:overworld|overworld_stone,overworld_deepslate|*|0|0|minecraft:copper_ore|minecraft:deepslate_copper_ore",
        "金矿石|minecraft:gold_ore|minecraft:raw_gold|1|1|-64|32|-16|4.0|2|minecraft:overworld|overworld_stone,overworld_deepslate|*|0|0|minecraft:gold_ore|minecraft:deepslate_gold_ore",
        "红石矿石|minecraft:redstone_ore|minecraft:redstone|4|5|-64|16|-59|5.0|2|minecraft:overworld|overworld_stone,overworld_deepslate|*|1|5|minecraft:redstone_ore|minecraft:deepslate_redstone_ore",
        "绿宝石矿石|minecraft:emerald_ore|minecraft:emerald|1|1|-16|480|232|1.0|2|minecraft:overworld|overworld_stone,overworld_deepslate|#minecraft:is_mountain,#minecraft:is_hill|3|7|minecraft:emerald_ore|minecraft:deepslate_emerald_ore",
        "青金石矿石|minecraft:lapis_ore|minecraft:lapis_lazuli|4|9|-64|64|0|4.0|1|minecraft:overworld|overworld_stone,overworld_deepslate|*|2|5|minecraft:lapis_ore|minecraft:deepslate_lapis_ore",
        "钻石矿石|minecraft:diamond_ore|minecraft:diamond|1|1|-64|16|-59|1.0|2|minecraft:overworld|overworld_stone,overworld_deepslate|*|3|7|minecraft:diamond_ore|minecraft:deepslate_diamond_ore",
        "下界金矿石|minecraft:nether_gold_ore|minecraft:gold_nugget|2|6|10|117|32|6.0|0|minecraft:the_nether|nether|*|0|1|minecraft:nether_gold_ore|",
        "下界石英矿石|minecraft:nether_quartz_ore|minecraft:quartz|1|1|10|117|32|8.0|0|minecraft:the_nether|nether|*|0|0|minecraft:nether_quartz_ore|",
        "远古残骸|minecraft:ancient_debris|minecraft:netherite_scrap|1|1|8|119|15|0.25|3|minecraft:the_nether|nether|*|0|0|minecraft:ancient_debris|"
    );

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        // Opens the top-level section; every definition until pop(2) lands inside it.
        builder.comment(
            "开山掘石(RockOre) - Minecraft 1.20.1 Forge 版公共配置。",
            "修改后，掉落规则会在配置重载后重新读取；自然生成修改对新生成区块生效。"
        ).push("开山掘石");

        // define(key, default) creates a boolean entry; each key is unique within its section.
        ENABLE_ORE_GENERATION_BLOCK = builder
            .comment("启用矿石禁止生成。true 时移除生物群系生成设置中的 OreConfiguration，结构模板和战利品不会被本选项改写。false 时保留原版及模组自然生成。")
            .define("enable_ore_generation_block", true);
        PLAYER_ONLY_TRIGGER = builder
            .comment("是否仅玩家挖掘触发特殊掉落。默认 true；爆炸、活塞、流体、方块更新等不会触发。改为 false 时，支持的爆炸事件也可尝试特殊掉落。")
            .define("player_only_trigger", true);
        AUTOMATIC_ORE_READING = builder
            .comment("自动读取矿石。true 时扫描方块注册表、Forge 矿石标签和自然生成的 OreConfiguration，并优先按方块默认掉落表推断掉落物与数量；配置中的同 ID 规则优先。")
            .define("automatic_ore_reading", true);
        PRESERVE_STRUCTURE_ORES = builder
            .comment("保留建筑伴生矿石。true 时仅清理地下矿脉生成阶段，并跳过地表结构、地下结构和要塞阶段；结构模板中的矿石始终不由生物群系矿脉修改器清理。")
            .define("preserve_structure_ores", true);
        // Worked range: the default 0.2 lies inside [0.0, 2.0], and the spec's validation rejects
        // any value outside that range.
        GLOBAL_TRIGGER_WEIGHT = builder
            .comment("全局触发权重，按百分比解释。0.2 表示 20%，允许范围 0 到 2。先按硬性条件筛选并按矿权重抽签，再用本值乘以幸运倍率决定是否真正掉落抽中的矿物；未触发时掉原岩石正常掉落物。")
            .defineInRange("global_trigger_weight", 0.2, 0.0, 2.0);
        LUCK_PER_LEVEL_MULTIPLIER = builder
            .comment("幸运每级权重倍率。每增加一级幸运药水效果，特殊掉落触发权重乘以本值；最终触发概率封顶为 100%。")
            .defineInRange("luck_per_level_multiplier", 1.5, 0.0, 10.0);
        // At 20 ticks per second, 72000 ticks is 3600 seconds, one hour; 0 is allowed by the
        // range.
        COORDINATE_COOLDOWN_TICKS = builder
            .comment("坐标冷却游戏刻。同一维度同一坐标在冷却期内不会再次产生特殊掉落。默认 72000 刻，约现实一小时；数据保存在服务端 WorldSavedData，重启和多玩家共享。")
            .defineInRange("coordinate_cooldown_ticks", 72_000L, 0L, Long.MAX_VALUE);
        // Limited to 1 to 128, so at least one sample is always configured.
        AUTO_SCAN_SAMPLES = builder
            .comment("自动读取掉落表时的采样次数。采样用于推断默认掉落数量和经验范围；数值越高越稳定，也会增加服务器启动时扫描工作量。")
            .defineInRange("auto_scan_samples", 16, 1, 128);
        // The fallback minimum and maximum have separate ranges, so the spec itself does not
        // require the minimum to be below the maximum.
        AUTO_SCAN_FALLBACK_MIN_HEIGHT = builder
            .comment("自动读取自然生成高度时，遇到非绝对高度锚点或无法读取高度时使用的最低高度。会被可读取的 OreConfiguration 高度覆盖。")
            .defineInRange("auto_scan_fallback_min_height", -64, -2048, 2048);
        AUTO_SCAN_FALLBACK_MAX_HEIGHT = builder
            .comment("自动读取自然生成高度时，遇到非绝对高度锚点或无法读取高度时使用的最高高度。会被可读取的 OreConfiguration 高度覆盖。")
            .defineInRange("auto_scan_fallback_max_height", 320, -2048, 2048);
        // With the defaults, peak 1.0 and edge 0.1, the edge weight is one tenth of the peak
        // weight.
        HEIGHT_PEAK_WEIGHT_MULTIPLIER = builder
            .comment("生成峰值权重倍率。候选矿石在规则峰值高度附近更接近本倍率；默认 1.0 表示不额外放大。")
            .defineInRange("height_peak_weight_multiplier", 1.0, 0.0, 10.0);
        HEIGHT_EDGE_WEIGHT_MULTIPLIER = builder
            .comment("生成边缘权重倍率。候选矿石在最低或最高生成高度附近使用本倍率；默认 0.1 表示边缘权重约为峰值的十分之一。")
            .defineInRange("height_edge_weight_multiplier", 0.1, 0.0, 10.0);

        // Each trigger list gets its own push and pop, so all three sit as siblings under the
        // top-level section.
        builder.comment(
            "主世界允许触发特殊掉落的岩石方块 ID 列表。",
            "每行一个方块 ID，格式为「模组:方块名」，例如 minecraft:stone。",
            "包含：石头、花岗岩、闪长岩、安山岩、深板岩。",
            "删空后主世界不会因默认岩石触发，可通过矿石规则和自定义列表重新定义。"
        ).push("触发方块");
        // defineListAllowEmpty accepts an empty list; the element check only requires a String, so
        // unknown or badly formatted block IDs pass here.
        OVERWORLD_TRIGGER_BLOCKS = builder.defineListAllowEmpty(
            "overworld",
            DEFAULT_OVERWORLD_BLOCKS,
            value -> value instanceof String
        );
        // Goes back to the top-level section, so the next push opens a sibling rather than nesting
        // deeper.
        builder.pop();
        builder.comment(
            "下界允许触发特殊掉落的岩石方块 ID 列表。",
            "每行一个方块 ID，格式为「模组:方块名」，例如 minecraft:netherrack。",
            "包含：下界岩、黑石、玄武岩、绯红菌岩、诡异菌岩。",
            "删空后下界不会因默认岩石触发。"
        ).push("触发方块");
        NETHER_TRIGGER_BLOCKS = builder.defineListAllowEmpty(
            "nether",
            DEFAULT_NETHER_BLOCKS,
            value -> value instanceof String
        );
        builder.pop();
        builder.comment(
            "末地允许触发特殊掉落的岩石方块 ID 列表。",
            "每行一个方块 ID，格式为「模组:方块名」，例如 minecraft:end_stone。",
            "包含：末地石。",
            "删空后末地不会因默认岩石触发。"
        ).push("触发方块");
        END_TRIGGER_BLOCKS = builder.defineListAllowEmpty(
            "end",
            DEFAULT_END_BLOCKS,
            value -> value instanceof String
        );
        builder.pop();

        builder.comment(
            "矿石规则列表。每行一条规则，字段用竖线 | 分隔，顺序如下：",
            "",
            "  1. 名称(中文显示名，仅作注释用途)",
            "  2. 矿石方块 ID（如 minecraft:coal_ore）",
            "  3. 掉落物 ID（如 minecraft:coal）",
            "  4. 最小掉落数量（无附魔基础值）",
            "  5. 最大掉落数量（无附魔基础值）",
            "  6. 最低生成高度（Y 坐标）",
            "  7. 最高生成高度（Y 坐标）",
            "  8. 峰值生成高度（权重最高的 Y 坐标）",
            "  9. 矿种权重（越大越容易抽中）",
            " 10. 最低工具等级（木镐 0、石镐 1、铁镐 2、钻石镐 3、下界合金镐 4）",
            " 11. 维度规则（逗号分隔，如 minecraft:overworld）",
            " 12. 岩石组（逗号分隔，如 overworld_stone,overworld_deepslate）",
            " 13. 生物群系规则（* 表示全部；可写具体 ID 或 #标签，逗号分隔）",
            " 14. 经验最小值（掉落经验球的随机下限）",
            " 15. 经验最大值（掉落经验球的随机上限）",
            " 16. 精准采集普通变体方块 ID（挖石头时掉的矿石方块）",
            " 17. 精准采集深层变体方块 ID（挖深板岩时掉的矿石方块）",
            "",
            "补充说明：维度、生物群系和岩石组字段用逗号分隔；生物群系可写 *、具体 ID 或 #标签。",
            "规则中的普通变体和深层变体用于精准采集；未触发时始终调用原岩石方块的原版掉落表。",
            "示例：煤矿石|minecraft:coal_ore|minecraft:coal|1|1|0|320|96|10.0|0|minecraft:overworld|overworld_stone,overworld_deepslate|*|0|2|minecraft:coal_ore|minecraft:deepslate_coal_ore"
        ).push("矿石列表与自定义方块");
        // This element check is stricter than the block lists' check: blank lines fail it. A
        // non-blank line with the wrong field count still passes, because nothing here counts
        // fields.
        ORE_RULES = builder.defineListAllowEmpty(
            "ore_rules",
            DEFAULT_ORE_RULES,
            value -> value instanceof String && !((String) value).isBlank()
        );
        // pop(2) leaves the rule section and then the top-level section, bringing the builder back
        // to the root before build().
        builder.pop(2);
        // Builds the spec only after the builder is back at the root, the position build()
        // expects.
        SPEC = builder.build();
    }

    /**
     * Private and empty, so the class is never instantiated; only the static handles are used.
     */
    private RockOreConfig() {
    }
}
