/*
 * Declares every tunable value as a static ForgeConfigSpec handle. One static initializer fills
 * the handles, grouping them into the TOML sections delivery, request, follow, formation, attack,
 * shoot, summon and skystrike, and then builds SPEC. GeneratedMod registers SPEC as a COMMON
 * config named villager-delivery.toml, so each handle reads its value from that file. Each
 * defineInRange call gives the default, then the minimum, then the maximum.
 */
package cn.ixvemex.generated.modid2324chatvilla.config;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * 全部可调参数。
 *
 * 存档路径：config/villager-delivery.toml
 */
public final class VDConfig {

    // ===== delivery（送货） =====
    public static final ForgeConfigSpec.IntValue    SEARCH_RANGE;
    public static final ForgeConfigSpec.DoubleValue ARRIVE_DISTANCE;
    public static final ForgeConfigSpec.DoubleValue WALK_SPEED;
    /**
     * This timeout is measured in seconds, while every cooldown below is measured in ticks.
     */
    public static final ForgeConfigSpec.IntValue    WALK_TIMEOUT_SECONDS;

    // ===== request （请求） =====
    public static final ForgeConfigSpec.IntValue VAGUE_AMOUNT;       // "一些/一点"折算件数
    public static final ForgeConfigSpec.IntValue AMOUNT_CAP;         // 一次多取上限（0=不限）
    /** 是否必须含触发词，默认 true。 */
    public static final ForgeConfigSpec.BooleanValue REQUIRE_TRIGGER_WORD;

    // ===== follow（随行） =====
    public static final ForgeConfigSpec.DoubleValue FOLLOW_KEEP_DISTANCE;
    /**
     * The accepted ranges keep this distance above the keep distance: its minimum of 32 exceeds
     * the keep distance's maximum of 16.0.
     */
    public static final ForgeConfigSpec.IntValue    FOLLOW_MAX_DISTANCE;

    // ===== formation（排队） =====
    public static final ForgeConfigSpec.DoubleValue FORMATION_FRONT_DISTANCE;
    public static final ForgeConfigSpec.DoubleValue FORMATION_SPACING;

    // ===== attack（进攻） =====
    public static final ForgeConfigSpec.DoubleValue ATTACK_DAMAGE;
    public static final ForgeConfigSpec.DoubleValue ATTACK_REACH;
    public static final ForgeConfigSpec.IntValue    ATTACK_COOLDOWN_TICKS;

    // ===== sky strike（天基炮） =====
    public static final ForgeConfigSpec.DoubleValue SKY_STRIKE_POWER;        // 爆破威力
    public static final ForgeConfigSpec.IntValue    SKY_STRIKE_GUIDE_RANGE;  // 准星制导最远距离
    public static final ForgeConfigSpec.IntValue    SKY_STRIKE_FALL_HEIGHT;  // 炮弹抛出高度
    public static final ForgeConfigSpec.DoubleValue SKY_STRIKE_FALL_SPEED;   // 下坠速度
    public static final ForgeConfigSpec.IntValue    SKY_STRIKE_COOLDOWN_TICKS; // 一次开炮的冷却（tick）
    public static final ForgeConfigSpec.BooleanValue SKY_STRIKE_BREAK_BLOCKS;       // 是否允许爆炸破坏方块
    public static final ForgeConfigSpec.BooleanValue SKY_STRIKE_CONSUME_VILLAGER;  // 炮弹村民落地后是否烧掉
    public static final ForgeConfigSpec.BooleanValue SKY_STRIKE_HURT_VILLAGERS;  // 爆炸是否炸伤村民

    // ===== shoot（射击） =====
    public static final ForgeConfigSpec.DoubleValue SHOOT_DAMAGE;
    public static final ForgeConfigSpec.IntValue    SHOOT_COOLDOWN_TICKS;

    // ===== 召唤 =====
    public static final ForgeConfigSpec.IntValue SUMMON_COUNT;            // 一次召出的村民数

    // ===== 睡眠村民 =====
    public static final ForgeConfigSpec.BooleanValue ALLOW_SLEEPING;

    /**
     * SPEC is the built spec that GeneratedMod registers; the handles above are read through it
     * once the file loads.
     */
    public static final ForgeConfigSpec SPEC;

    private VDConfig() {}

    static {
        // Java requires each static final handle to be assigned exactly once in this block, so a
        // declared field left undefined here will not compile.
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

        // ===== delivery =====
        b.push("delivery");
        SEARCH_RANGE = b
                .comment("最近村民搜索半径（格）")
                .defineInRange("searchRange", 32, 4, 256);
        ARRIVE_DISTANCE = b
                .comment("村民走到多近开始交付（格）")
                .defineInRange("arriveDistance", 2.5, 1.0, 16.0);
        WALK_SPEED = b
                .comment("村民送货移速倍率")
                .defineInRange("walkSpeed", 1.5, 0.2, 4.0);
        WALK_TIMEOUT_SECONDS = b
                .comment("赶路超时（秒），超时后直接交付")
                .defineInRange("walkTimeoutSeconds", 20, 5, 300);
        // This value is declared under its own heading but defined inside the delivery section, so
        // its TOML path is delivery.allowSleepingVillagers.
        ALLOW_SLEEPING = b
                .comment("睡眠中的村民是否也可被叫来送货")
                .define("allowSleepingVillagers", false);
        b.pop();

        // ===== request =====
        b.push("request");
        VAGUE_AMOUNT = b
                .comment("\"一些/一点\"折算的件数")
                .defineInRange("vagueAmount", 5, 1, 512);
        // The range runs from 0 to 1,000,000, so values above one million are outside what the
        // spec accepts.
        AMOUNT_CAP = b
                .comment("单次请求件数上限，0 表示无限制")
                .defineInRange("amountCap", 0, 0, 1_000_000);
        REQUIRE_TRIGGER_WORD = b
                .comment("是否必须含\"给我/我要\"等触发词")
                .define("requireTriggerWord", true);
        b.pop();

        // ===== follow =====
        b.push("follow");
        FOLLOW_KEEP_DISTANCE = b
                .comment("随行村民与玩家保持的最小距离（格）")
                .defineInRange("followKeepDistance", 5.0, 1.0, 16.0);
        FOLLOW_MAX_DISTANCE = b
                .comment("超过这个距离村民就掉队回家（格）")
                .defineInRange("followMaxDistance", 96, 32, 512);
        b.pop();

        // ===== formation =====
        b.push("formation");
        FORMATION_FRONT_DISTANCE = b
                .comment("列队时方阵首排离玩家的距离（格）")
                .defineInRange("frontDistance", 3.0, 1.0, 16.0);
        FORMATION_SPACING = b
                .comment("方阵每格边长（格）：村民占一格，相邻格子中心相距这么远")
                .defineInRange("slotSpacing", 1.0, 1.0, 4.0);
        b.pop();

        // ===== attack =====
        b.push("attack");
        ATTACK_DAMAGE = b
                .comment("进攻时每次出手的伤害（1 点 = 半颗心）")
                .defineInRange("damage", 1.0, 0.5, 20.0);
        ATTACK_REACH = b
                .comment("村民挥手打到人的距离（格）")
                .defineInRange("reach", 2.5, 1.0, 8.0);
        ATTACK_COOLDOWN_TICKS = b
                .comment("同一名村民两次出手的间隔（tick，10 = 半秒）")
                .defineInRange("cooldownTicks", 10, 5, 100);
        b.pop();

        // ===== shoot =====
        b.push("shoot");
        // The keys damage and cooldownTicks also appear in the attack section; only the
        // surrounding push and pop keep them apart, so moving a define out of its section would
        // make them collide.
        SHOOT_DAMAGE = b
                .comment("射击时每支箭的伤害（1 点 = 半颗心，固定不随距离变）")
                .defineInRange("damage", 2.0, 0.5, 20.0);
        SHOOT_COOLDOWN_TICKS = b
                .comment("同一名村民两次放箭的间隔（tick，40 = 2 秒）")
                .defineInRange("cooldownTicks", 40, 10, 200);
        b.pop();

        // ===== summon =====
        b.push("summon");
        SUMMON_COUNT = b
                .comment("「召唤村民」一次刷出的人数")
                .defineInRange("count", 12, 1, 64);
        b.pop();

        // ===== skystrike =====
        b.push("skystrike");
        SKY_STRIKE_POWER = b
                .comment("天基炮爆炸威力（4 ≈ 一格 TNT，1 = 半格）")
                .defineInRange("power", 4.0, 0.5, 32.0);
        SKY_STRIKE_GUIDE_RANGE = b
                .comment("天基炮准星制导最远距离（格）")
                .defineInRange("guideRange", 64, 8, 256);
        SKY_STRIKE_FALL_HEIGHT = b
                .comment("天基炮炮弹（村民本人）抛出高度（相对落点向上多少格）")
                .defineInRange("fallHeight", 48, 16, 256);
        SKY_STRIKE_FALL_SPEED = b
                .comment("天基炮炮弹下坠速度（格/tick，越大越猛）")
                .defineInRange("fallSpeed", 3.0, 0.5, 10.0);
        // Unlike the attack and shoot cooldowns, whose minimums are 5 and 10, this cooldown
        // accepts 0.
        SKY_STRIKE_COOLDOWN_TICKS = b
                .comment("同一名玩家两次开炮的间隔（tick，100 = 5 秒）")
                .defineInRange("cooldownTicks", 100, 0, 1200);
        SKY_STRIKE_BREAK_BLOCKS = b
                .comment("天基炮是否炸毁落点方块（false = 只炸生物不挖坑）")
                .define("breakBlocks", true);
        // The TOML key consumable differs from the field name, and renaming any key here changes
        // the name the file must use for that value.
        SKY_STRIKE_CONSUME_VILLAGER = b
                .comment("炮弹村民落地后是否烧掉（false = 炸完自己爬起来，等于不损兵）")
                .define("consumable", true);
        SKY_STRIKE_HURT_VILLAGERS = b
                .comment("天基炮的爆炸会不会炸伤村民（true = 会，站错位置的村民会被炸伤甚至炸死；玩家不受爆炸伤害，与本项无关）")
                .define("hurtVillagers", true);
        b.pop();

        // The build runs after the last pop, so every pushed section is closed before SPEC is
        // made.
        SPEC = b.build();
    }
}
