package cn.ixvemex.generated.seobj28seseseses;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.ForgeConfigSpec;

/**
 * 拔刀剑附属：多刀剑匣的配置。
 * <ul>
 *   <li>{@code sword_cabinet.*} —— 击杀数同步、SE 生效层与连锁触发限制；</li>
 *   <li>{@code summoned_blades.*} —— 前八槽召唤剑行为。</li>
 * </ul>
 */
public final class CabinetConfig {
    /**
     * Built once in the static block below; every value field must be assigned there before SPEC
     * is built, so a new option needs both a field and a define call in that block.
     */
    public static final ForgeConfigSpec SPEC;

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

        // push and pop bracket the TOML sections; options defined between a push and the matching
        // pop land under that section's key, so moving a define across a pop changes its config
        // path.
        b.comment("拔刀剑附属：多刀剑匣 配置").push("sword_cabinet");

        killPerDeath = b.comment("杀敌数同步：玩家每击杀一个非玩家生物，匣内每把刀增加的杀敌数")
                .defineInRange("kill_per_death", 1, 0, 100);

        seDamagePerLevel = b.comment("SE 生效层：每 1 级 SE 提供的额外攻击伤害")
                .defineInRange("se_damage_per_level", 0.5, 0.0, 10.0);
        seSpeedPerLevel = b.comment("SE 生效层：每 1 级 SE 提供的额外攻击速度")
                .defineInRange("se_speed_per_level", 0.01, 0.0, 0.2);
        seSpeedCap = b.comment("SE 生效层：攻击速度加成的总上限")
                .defineInRange("se_speed_cap", 0.2, 0.0, 2.0);
        seReachPerLevel = b.comment("SE 生效层：射程/镐类 SE 每 1 级提供的额外方块交互距离")
                .defineInRange("se_reach_per_level", 0.5, 0.0, 2.0);
        seReachCap = b.comment("SE 生效层：交互距离加成的总上限")
                .defineInRange("se_reach_cap", 2.0, 0.0, 8.0);
        refreshTicks = b.comment("SE 属性层的重算间隔（游戏刻）")
                .defineInRange("refresh_ticks", 5, 1, 100);
        // With the default 2, a hit may spawn a derived attack and that one may spawn another, but
        // a third level creates no new chain; 0 allows no chaining at all.
        chainMaxDepth = b.comment("幻影剑、次元斩等衍生攻击允许互相触发的层数；2 表示可叠两层，但第三层不再生成新连锁")
                .defineInRange("chain_max_depth", 2, 0, 8);
        chainWindowTicks = b.comment("连锁触发总预算的统计时间窗（游戏刻，20 刻约等于 1 秒）")
                .defineInRange("chain_window_ticks", 20, 1, 200);
        // Counted per player over chain_window_ticks; with defaults 24 per 20 ticks, at most about
        // 24 forwarded SE triggers per second.
        chainTriggerBudget = b.comment("每位玩家在一个时间窗内最多转发多少次剑匣 SE；包含高频范围攻击产生的伤害")
                .defineInRange("chain_trigger_budget", 24, 1, 512);

        b.pop();
        b.comment("前八槽召剑：只对已唤醒剑匣有效，界面或按键手动开启；不更改原刀")
                .push("summoned_blades");
        // No comment or range: any boolean is accepted, and the section comment applies to the
        // whole summoned_blades group.
        summonEnabled = b.define("enabled", true);
        summonRange = b.comment("搜索半径，单位格").defineInRange("range", 16, 4, 32);
        summonScanTicks = b.comment("搜索敌人的间隔，20刻为1秒")
                .defineInRange("scan_ticks", 10, 5, 100);
        summonAttackTicks = b.comment("单刀连段之间最短间隔")
                .defineInRange("attack_ticks", 16, 10, 100);
        summonSaCooldown = b.comment("单刀SA冷却；全匣同时最多一个SA")
                .defineInRange("sa_cooldown", 200, 80, 2400);
        summonMaxCasters = b.comment("同一维度最多同时工作的召唤刀数，超出者等待")
                .defineInRange("max_casters_per_level", 64, 8, 256);
        summonSpawnBudget = b.comment("每匣每秒允许生成的衍生攻击实体上限")
                .defineInRange("spawn_budget", 48, 8, 256);
        summonDamageScale = b.comment("召唤刀最终伤害倍率")
                .defineInRange("damage_scale", 0.35, 0.05, 2.0);
        summonRegisteredSa = b.comment("尝试执行刀上实际注册的SA，包括附属；不保证任意技能兼容。关闭后只用sa_whitelist")
                .define("registered_sa", true);
        // Each entry must be a string that parses as a resource location; entries failing the
        // check are rejected by the spec validator. An empty list is allowed.
        summonSaBlacklist = b.comment("禁止自动执行的SA完整注册名，优先于registered_sa与sa_whitelist")
                .defineListAllowEmpty("sa_blacklist", List.of(),
                        value -> value instanceof String id && ResourceLocation.tryParse(id) != null);
        // The default list is only consulted when registered_sa is false; the blacklist still wins
        // over it.
        summonSaWhitelist = b.comment("registered_sa关闭时允许执行的SA完整注册名；无论何种模式都必须实际注册")
                .defineListAllowEmpty("sa_whitelist",
                        List.of("slashblade:judgement_cut", "slashblade:drive_horizontal", "slashblade:drive_vertical",
                                "slashblade:wave_edge"),
                        value -> value instanceof String id && ResourceLocation.tryParse(id) != null);
        b.pop();

        // SPEC must be built after every define and the final pop, otherwise later options would
        // be missing from the spec.
        SPEC = b.build();
    }

    /* ====================== SE 生效层 ====================== */

    public static final ForgeConfigSpec.DoubleValue seDamagePerLevel;
    public static final ForgeConfigSpec.DoubleValue seSpeedPerLevel;
    public static final ForgeConfigSpec.DoubleValue seSpeedCap;
    public static final ForgeConfigSpec.DoubleValue seReachPerLevel;
    public static final ForgeConfigSpec.DoubleValue seReachCap;

    /* ====================== SE 属性层刷新 ====================== */

    public static final ForgeConfigSpec.IntValue refreshTicks;

    /* ====================== 击杀同步 ====================== */

    public static final ForgeConfigSpec.IntValue killPerDeath;

    /**
     * 衍生攻击之间允许互相触发的层数上限。
     */
    public static final ForgeConfigSpec.IntValue chainMaxDepth;

    public static final ForgeConfigSpec.IntValue chainWindowTicks;

    /**
     * 每位玩家在一个时间窗内允许转发的剑匣 SE 次数。
     */
    public static final ForgeConfigSpec.IntValue chainTriggerBudget;

    /* ====================== 前八槽召唤剑 ====================== */

    public static final ForgeConfigSpec.BooleanValue summonEnabled;

    public static final ForgeConfigSpec.IntValue summonRange;

    public static final ForgeConfigSpec.IntValue summonScanTicks;

    public static final ForgeConfigSpec.IntValue summonAttackTicks;

    public static final ForgeConfigSpec.IntValue summonSaCooldown;

    public static final ForgeConfigSpec.IntValue summonMaxCasters;

    public static final ForgeConfigSpec.IntValue summonSpawnBudget;

    /**
     * 召唤刀最终伤害倍率。
     */
    public static final ForgeConfigSpec.DoubleValue summonDamageScale;

    /**
     * 是否尝试执行刀上实际注册的 SA（含附属）。
     */
    public static final ForgeConfigSpec.BooleanValue summonRegisteredSa;

    /**
     * 禁止自动执行的 SA。黑名单优先级高于 registered_sa 和白名单。
     */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> summonSaBlacklist;

    /**
     * registered_sa=false 时仅执行这些 SA。无论哪种模式都必须实际注册。
     */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> summonSaWhitelist;

    /**
     * Holds only static config handles; not meant to be instantiated.
     */
    private CabinetConfig() {
    }
}
