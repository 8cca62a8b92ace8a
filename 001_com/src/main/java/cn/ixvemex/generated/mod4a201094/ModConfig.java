/*
 * Declares the mod's Forge config in one static block, grouped into sections for boss, combat,
 * shield, skills, dissonance, arena, drops, weapon and legacy keys. Each entry gets a key, a
 * default and an inclusive range or boolean. The spec is built last, after every define call.
 * Other classes read the returned value handles through get(), as the shield damage handler does
 * with SHIELD_DAMAGE_REDUCTION.
 */
package cn.ixvemex.generated.mod4a201094;

import net.minecraftforge.common.ForgeConfigSpec;

public final class ModConfig {
    public static final ForgeConfigSpec SPEC;
    public static final ForgeConfigSpec.DoubleValue BOSS_HEALTH;
    public static final ForgeConfigSpec.DoubleValue BOSS_ARMOR;
    public static final ForgeConfigSpec.DoubleValue EXTRA_PLAYER_HEALTH;
    public static final ForgeConfigSpec.IntValue MAX_SCALED_PLAYERS;
    public static final ForgeConfigSpec.DoubleValue DAMAGE_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue SHIELD_DAMAGE_REDUCTION;
    public static final ForgeConfigSpec.IntValue RECOVERY_TICKS;
    public static final ForgeConfigSpec.DoubleValue SHIELD_FRACTION;
    public static final ForgeConfigSpec.IntValue SHIELD_REGEN_DELAY;
    public static final ForgeConfigSpec.IntValue SHIELD_BREAK_DELAY;
    public static final ForgeConfigSpec.DoubleValue SHIELD_REGEN_RATE;
    public static final ForgeConfigSpec.DoubleValue FEATHER_DAMAGE;
    public static final ForgeConfigSpec.DoubleValue SWEEP_DAMAGE;
    public static final ForgeConfigSpec.DoubleValue RIFT_DAMAGE;
    public static final ForgeConfigSpec.DoubleValue DIVE_DAMAGE;
    public static final ForgeConfigSpec.DoubleValue SIPHON_DAMAGE;
    public static final ForgeConfigSpec.DoubleValue SIPHON_HEAL_RATIO;
    public static final ForgeConfigSpec.DoubleValue RAIN_DAMAGE;
    public static final ForgeConfigSpec.DoubleValue VORTEX_DAMAGE;
    public static final ForgeConfigSpec.DoubleValue NOVA_DAMAGE;
    public static final ForgeConfigSpec.DoubleValue ULTIMATE_DAMAGE;
    public static final ForgeConfigSpec.IntValue ULTIMATE_COOLDOWN_SECONDS;
    public static final ForgeConfigSpec.DoubleValue DISSONANCE_PER_STACK;
    public static final ForgeConfigSpec.IntValue DISSONANCE_SECONDS;
    public static final ForgeConfigSpec.IntValue LEASH_RADIUS;
    public static final ForgeConfigSpec.BooleanValue SUMMON_ENABLED;
    public static final ForgeConfigSpec.IntValue FEATHER_MIN;
    public static final ForgeConfigSpec.IntValue FEATHER_MAX;
    public static final ForgeConfigSpec.DoubleValue BLADE_ATTACK_DAMAGE;
    public static final ForgeConfigSpec.DoubleValue BLADE_SKILL_DAMAGE;
    public static final ForgeConfigSpec.IntValue BLADE_COOLDOWN_SECONDS;
    public static final ForgeConfigSpec.BooleanValue BLADE_PVP;
    public static final ForgeConfigSpec.DoubleValue TELEGRAPH_MULTIPLIER;
    public static final ForgeConfigSpec.BooleanValue ATTACK_MESSAGES;

    static {
        // Every push below is matched by a pop, so each key is nested under exactly one section.
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

        // The section text says one health point is half a heart, and that a boss already spawned
        // keeps the health and player scaling it had when summoned.
        b.comment("寰外灾厄：蚀律羽蛇。默认以原版末期钻石/下界合金装备为基准；1 点生命 = 半颗心。",
                "已有首领保留召唤时的生命和人数缩放；调整基础生命/护甲后重新召唤。").push("boss");
        BOSS_HEALTH = b.defineInRange("baseHealth", 900.0, 100.0, 10000.0);
        BOSS_ARMOR = b.defineInRange("armor", 8.0, 0.0, 30.0);
        // Its text says this adds base health per extra participant, does not raise damage, and is
        // not recomputed mid-fight.
        EXTRA_PLAYER_HEALTH = b
                .comment("每位额外参战玩家增加的基础生命比例；不提高伤害，战斗中不重新结算。")
                .defineInRange("extraPlayerHealthFraction", 0.45, 0.0, 2.0);
        MAX_SCALED_PLAYERS = b.defineInRange("maxScaledPlayers", 4, 1, 16);
        b.pop();

        // The section text says all nine attacks subtract NBT Health directly, skipping armor,
        // shields, absorption and normal invulnerability frames.
        b.comment("伤害与减伤：羽蛇九种攻击统一按 NBT Health 直接扣血，绕过护甲、盾牌、吸收与普通无敌帧。")
                .push("combat");
        DAMAGE_MULTIPLIER = b.comment("所有攻击的统一扣血倍率。")
                .defineInRange("damageMultiplier", 1.0, 0.1, 10.0);
        // The shield handler uses 1 minus this value. The 0.99 cap keeps at least 1% of damage, 0
        // leaves damage unchanged, and the default 0.99 lets 1% through to shield and health.
        SHIELD_DAMAGE_REDUCTION = b.comment("羽蛇对所有最终伤害的减免比例；0.90 = 减免 90%，剩下的 10% 再去扣护盾与生命。")
                .defineInRange("shieldDamageReduction", 0.99, 0.0, 0.99);
        // Counted in ticks at 20 per second; the range 0 to 160 spans up to 8 seconds.
        RECOVERY_TICKS = b.comment("命中后的破绽时间，20 tick = 1 秒；受伤增加 20%。运行时上限 12 tick，旧存档同样使用快速节奏。")
                .defineInRange("recoveryTicks", 10, 0, 160);
        b.pop();

        b.comment("星帷护盾：独立于生命的一条青蓝色盾条。").push("shield");
        // Its text gives shield capacity as a fraction of max health, with 0 disabling the shield;
        // the default 2.0 sits at the upper bound.
        SHIELD_FRACTION = b.comment("护盾上限占最大生命的比例；默认 900 生命对应 270 护盾，设为 0 禁用。")
                .defineInRange("shieldHealthFraction", 2.0, 0.0, 2.0);
        SHIELD_REGEN_DELAY = b.comment("受击后停止回盾的秒数。")
                .defineInRange("shieldRegenDelaySeconds", 6, 1, 60);
        SHIELD_BREAK_DELAY = b.comment("破盾后至少保持无盾的秒数；继续受击仍会延后恢复。")
                .defineInRange("shieldBreakDelaySeconds", 12, 1, 120);
        // A fraction of shield capacity per second, so at 0.20 an empty shield takes 5 seconds to
        // refill.
        SHIELD_REGEN_RATE = b.comment("恢复时每秒回复的护盾上限比例。")
                .defineInRange("shieldRegenFractionPerSecond", 0.20, 0.001, 1.0);
        b.pop();

        b.comment("五个技能的伤害：四个普通招式 + 大招。缴械相关的冷却与范围不在配置里。")
                .push("skills");
        FEATHER_DAMAGE = b.comment("悬翎齐射：每根翎羽的伤害。").defineInRange("featherDamage", 10.0, 1.0, 100.0);
        SWEEP_DAMAGE = b.comment("横扫：单次伤害。").defineInRange("sweepDamage", 12.0, 1.0, 100.0);
        RIFT_DAMAGE = b.comment("星空裂隙：单次伤害。").defineInRange("riftDamage", 14.0, 1.0, 100.0);
        DIVE_DAMAGE = b.comment("俯冲：单次伤害。").defineInRange("diveDamage", 18.0, 1.0, 100.0);
        // Per its text the siphon pulses three times per cast and heals the boss only by health
        // actually removed; siphonHealRatio below has no text of its own.
        SIPHON_DAMAGE = b.comment("噬命虹吸每次脉冲伤害，一招三次；只按实际扣掉的生命治疗首领。")
                .defineInRange("siphonDamage", 3.0, 0.1, 100.0);
        SIPHON_HEAL_RATIO = b.defineInRange("siphonHealRatio", 1.0, 0.0, 5.0);
        // The texts give star rain two waves in radius 4, vortex three pulses in radius 5, and
        // nova one hit in radius 9.
        RAIN_DAMAGE = b.comment("坠星羽雨每波伤害，一招两波，半径 4 格。")
                .defineInRange("starRainDamage", 5.0, 0.1, 100.0);
        VORTEX_DAMAGE = b.comment("虚渊涡流每次脉冲伤害，一招三次，半径 5 格。")
                .defineInRange("vortexDamage", 2.0, 0.1, 100.0);
        NOVA_DAMAGE = b.comment("蚀律震环单次伤害，半径 9 格。").defineInRange("novaDamage", 9.0, 0.1, 100.0);
        // Its radius of 12 and vertical 8 match LawEaterUltimate's RADIUS and HEIGHT. Split by
        // damageFraction, the default 1200 gives 180, 300 and 720 before the shared damage
        // multiplier and the dissonance bonus.
        ULTIMATE_DAMAGE = b.comment(
                "寰外终焉·万律归零：锁定点半径 12 格、上下各 8 格，三段 NBT 基础总伤害。",
                "默认 1200 点，依次结算 15%/25%/60%，另乘统一伤害倍率和失律加成；不穿墙、不破坏方块。")
                .defineInRange("ultimateDamage", 1200.0, 1.0, 100000.0);
        // At the 20 ticks per second used in these texts, the 180-second cap equals the 3600 in
        // LawEaterUltimate.MAX_COOLDOWN.
        ULTIMATE_COOLDOWN_SECONDS = b.comment("终极技能独立冷却，按有效交战时间计时；首次交战 12 秒或首次半血时优先释放。")
                .defineInRange("ultimateCooldownSeconds", 30, 5, 180);
        b.pop();

        b.comment("失律：羽蛇的主要技能命中你之后给你叠的层数，层数越高它打你越疼。")
                .push("dissonance");
        // Per its text this is at most one stack per move and 10 stacks in total, scaling
        // linearly. The default 0.30 gives 1 + 10 * 0.30 = 4 times at full stacks, and the 0.5 cap
        // allows 6 times.
        DISSONANCE_PER_STACK = b.comment(
                "主要技能实际命中后叠一层，同一招多段最多一层，上限10层。每层线性提高标记来源羽蛇的后续伤害；默认满层4倍。",
                "使用新配置键，避免旧版全局激怒的0.12配置覆盖新版默认值；不会增加其他来源伤害。")
                .defineInRange("dissonanceVictimDamagePerStack", 0.30, 0.0, 0.5);
        // The default of 30 is also the maximum; per its text one stack is removed per interval
        // without being hit while out of combat.
        DISSONANCE_SECONDS = b.comment("脱离对应羽蛇交战后，连续这么多秒未被主要技能命中则移除一层；持续脱战逐层消退。离线暂停计时。")
                .defineInRange("dissonanceOutOfCombatDecaySeconds", 30, 3, 30);
        b.pop();

        b.comment("战斗范围与召唤开关。").push("arena");
        // Measured from the summon point; per its text the boss resets and heals after 30 seconds
        // with nobody fighting.
        LEASH_RADIUS = b.comment("从召唤位置算起的战斗范围。无人参战 30 秒后复位回血，不摧毁方块、不强加载区块。").defineInRange("arenaRadius", 36, 24, 64);
        SUMMON_ENABLED = b.define("enableSummoning", true);
        b.pop();

        b.comment("羽蛇的掉落数量。").push("drops");
        // Defaults give 4 to 6 feathers; the two bounds are defined separately.
        FEATHER_MIN = b.defineInRange("featherDropMin", 4, 1, 32);
        FEATHER_MAX = b.defineInRange("featherDropMax", 6, 1, 64);
        b.pop();

        b.comment("裂隙之刃（羽蛇掉落的那把武器）。").push("weapon");
        // Per its text this is the total shown attack damage, including the player's base 1 point.
        BLADE_ATTACK_DAMAGE = b.comment("武器面板总攻击伤害（包含玩家基础的 1 点），不含附魔或其他模组加成。")
                .defineInRange("bladeAttackDamage", 9.0, 2.0, 50.0);
        // Its text describes a 12-block ray, blocked by terrain, that hits at most 3 enemies and
        // is reduced by armor as usual.
        BLADE_SKILL_DAMAGE = b.comment("右键裂空羽刃：12 格射线，受方块阻挡，最多命中 3 个敌人；正常护甲减伤。")
                .defineInRange("bladeSkillDamage", 12.0, 1.0, 100.0);
        BLADE_COOLDOWN_SECONDS = b.defineInRange("bladeCooldownSeconds", 8, 2, 60);
        // False keeps the active skill off players, tamed animals and allies, while melee still
        // follows the normal PvP rules.
        BLADE_PVP = b.comment("默认不让主动技能命中玩家、驯服动物或友方。近战沿用原版 PvP 规则。")
                .define("bladeSkillPvp", false);
        b.pop();

        // Per their text, both values have no effect and are defined only so that config files
        // containing these keys still load without errors.
        b.comment("以下两项在现版本已不生效，仅为了让老配置文件不报错而保留。")
                .push("legacy");
        TELEGRAPH_MULTIPLIER = b.comment("仅保留旧配置兼容；羽蛇已取消攻击预警，此项不再生效。")
                .defineInRange("telegraphMultiplier", 1.0, 0.75, 3.0);
        ATTACK_MESSAGES = b.comment("仅保留旧配置兼容；招式文字、提示音与地面预警已移除，此项不再生效。")
                .define("attackMessages", false);
        b.pop();

        // Must run after every define, since the spec is built from the entries the builder holds
        // at this point.
        SPEC = b.build();
    }

    private ModConfig() {
    }
}
