/*
 * Defines the mod's single Forge config spec and exposes each setting as a public static handle
 * that other code reads through the three get helpers. One static initializer creates every handle
 * in order on one builder and groups them into nested sections with push and pop. SPEC is assigned
 * only after the last pop, so the section tree is fixed when the class loads. Until SPEC reports
 * it is loaded, the helpers answer without reading any handle: booleans come back true and numbers
 * return the fallback the caller passes. Once loaded, values come from the handles, and each
 * defineInRange call sets the bounds the spec accepts.
 */
package com.brisarel;

import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;

public final class EternityConfig {
    /**
     * Assigned by the last statement of the static block. Its isLoaded() result is the switch each
     * get helper uses to choose between the handle's value and its pre-load answer.
     */
    public static final ForgeConfigSpec SPEC;

    /**
     * The declaration order here does not decide where a key lives in the file; the static block
     * does. These outer-law handles, for example, are defined between push("outer_law") and its
     * pop, so their paths are outer_law.tide_lift and so on.
     */
    public static final ForgeConfigSpec.DoubleValue OUTER_TIDE_LIFT;
    public static final ForgeConfigSpec.IntValue OUTER_DUST_INTERVAL;
    public static final ForgeConfigSpec.DoubleValue OUTER_DUST_DAMAGE;
    public static final ForgeConfigSpec.IntValue OUTER_ECHO_DELAY;
    public static final ForgeConfigSpec.DoubleValue OUTER_ECHO_RATIO;
    public static final ForgeConfigSpec.DoubleValue OUTER_QUETZAL_ATTACK;
    public static final ForgeConfigSpec.DoubleValue OUTER_QUETZAL_HEALTH;
    public static final ForgeConfigSpec.DoubleValue OUTER_QUETZAL_SPEED;
    public static final ForgeConfigSpec.DoubleValue OUTER_QUETZAL_ARMOR;

    /**
     * PREVENT_DROP, PREVENT_CONSUME, PREVENT_DISARM, DISARM_GRACE_SECONDS, PREVENT_UNBIND,
     * CONTAINER_PULL_BACK and ALLOW_STORAGE are all defined inside the binding section.
     * PROTECT_ITEM_ENTITY is defined there too.
     */
    public static final ForgeConfigSpec.BooleanValue PREVENT_DROP;
    public static final ForgeConfigSpec.BooleanValue PREVENT_CONSUME;
    public static final ForgeConfigSpec.BooleanValue PREVENT_DISARM;
    /**
     * Stored in seconds, from 0 to 3600, with a default of 300. When read through get(IntValue,
     * int), that default only applies after loading; before then the caller's fallback wins.
     */
    public static final ForgeConfigSpec.IntValue DISARM_GRACE_SECONDS;
    public static final ForgeConfigSpec.BooleanValue PREVENT_UNBIND;
    public static final ForgeConfigSpec.BooleanValue CONTAINER_PULL_BACK;
    public static final ForgeConfigSpec.BooleanValue ALLOW_STORAGE;

    /**
     * Its key is binding.protect_item_entity, even though it is declared next to the equipment
     * handles, because its define call comes before the binding pop.
     */
    public static final ForgeConfigSpec.BooleanValue PROTECT_ITEM_ENTITY;
    /**
     * LOCK_ARMOR and LOCK_CURIOS are the only keys in the equipment section.
     */
    public static final ForgeConfigSpec.BooleanValue LOCK_ARMOR;
    public static final ForgeConfigSpec.BooleanValue LOCK_CURIOS;
    /**
     * Defined in the debug section together with LOG_PLAYER_DEATH, not in binding. Its full path
     * is debug.creative_unlock_binding.
     */
    public static final ForgeConfigSpec.BooleanValue CREATIVE_UNLOCK_BINDING;
    public static final ForgeConfigSpec.BooleanValue LOG_PLAYER_DEATH;
    /** 以血换法开关。 */
    public static final ForgeConfigSpec.BooleanValue SPELLBOOK_ENABLED;
    /** 世界内生命条开关。 */
    public static final ForgeConfigSpec.BooleanValue LIFE_BAR_ENABLED;
    /** 每省下 1 点法力需要支付多少点生命。 */
    public static final ForgeConfigSpec.DoubleValue SPELLBOOK_HP_PER_MANA;

    // 刻痕之刃的成长曲线
    public static final ForgeConfigSpec.DoubleValue SCARRED_EDGE_THRESHOLD_2;
    public static final ForgeConfigSpec.DoubleValue SCARRED_EDGE_THRESHOLD_3;
    public static final ForgeConfigSpec.DoubleValue SCARRED_EDGE_THRESHOLD_4;
    public static final ForgeConfigSpec.DoubleValue SCARRED_EDGE_THRESHOLD_5;
    /**
     * Scar added per hit at each of the five stages. The defaults are 0.6, 1.2, 2.0, 3.0 and 4.5,
     * each bounded from 0 to 1,000,000.
     */
    public static final ForgeConfigSpec.DoubleValue SCARRED_EDGE_SCAR_1;
    public static final ForgeConfigSpec.DoubleValue SCARRED_EDGE_SCAR_2;
    public static final ForgeConfigSpec.DoubleValue SCARRED_EDGE_SCAR_3;
    public static final ForgeConfigSpec.DoubleValue SCARRED_EDGE_SCAR_4;
    public static final ForgeConfigSpec.DoubleValue SCARRED_EDGE_SCAR_5;
    /**
     * Used as max(scar_per_hit_5, current cap × ratio). With the defaults 4.5 and 0.05, a target
     * whose cap is 200 gets max(4.5, 10) = 10. The break-even cap is 4.5 / 0.05 = 90.
     */
    public static final ForgeConfigSpec.DoubleValue SCARRED_EDGE_STAGE5_RATIO;

    // 虚空之力的结算开关
    public static final ForgeConfigSpec.BooleanValue VOID_POWER_ENABLED;
    /** 虚空伤害被其它模组的限伤规则挡下时，改为直接扣血。 */
    public static final ForgeConfigSpec.BooleanValue VOID_POWER_BREAK_CAP;

    /**
     * The path is void_power.weapon_effects.weapon_cosmic_life_scar, because weapon_effects is
     * pushed while void_power is still open. WEAPON_VOID_EXTRA shares that nesting.
     */
    public static final ForgeConfigSpec.DoubleValue WEAPON_COSMIC_LIFE_SCAR;
    public static final ForgeConfigSpec.DoubleValue WEAPON_VOID_EXTRA;

    /**
     * With the default of 1.5 per level, level 3 adds 4.5 flat damage. The per-level value is
     * bounded from 0 to 100.
     */
    public static final ForgeConfigSpec.BooleanValue STAR_SHATTER_ENABLED;
    public static final ForgeConfigSpec.DoubleValue STAR_SHATTER_DAMAGE_PER_LEVEL;

    // 破军的开关：每级 +5% 枪械基础伤害。
    public static final ForgeConfigSpec.BooleanValue POJUN_ENABLED;

    // 镇魂（需要 TACZ 枪械模组）：对亡灵加伤 + 禁疗。
    public static final ForgeConfigSpec.DoubleValue SOULBANE_DAMAGE_PER_LEVEL;
    /** 禁疗持续秒数（每级）。 */
    public static final ForgeConfigSpec.IntValue SOULBANE_LOCK_SECONDS_PER_LEVEL;

    /**
     * The immortality section stays open until just before outer_law. Besides these keys it also
     * holds the unfulfilled, afterglow and convergence keys, so all of their paths begin with
     * immortality.
     */
    public static final ForgeConfigSpec.BooleanValue IMMORTALITY_ENABLED;
    /**
     * Worked example at the default exponent of 2.0: at 15/20 health the multiplier is 0.75² =
     * 0.5625. At the minimum exponent of 0.1, the same health gives 0.75^0.1 ≈ 0.97, which is
     * almost no reduction.
     */
    public static final ForgeConfigSpec.DoubleValue IMMORTALITY_REDUCTION_EXPONENT;
    /**
     * With 20 max health, the 0.3 threshold is 6. A player at 5 health is missing 15, so the 0.6
     * heal ratio returns 9. The 0.2 lethal floor corresponds to 4 health.
     */
    public static final ForgeConfigSpec.DoubleValue IMMORTALITY_LOW_HEALTH_THRESHOLD;
    public static final ForgeConfigSpec.DoubleValue IMMORTALITY_LOW_HEALTH_HEAL_RATIO;
    public static final ForgeConfigSpec.DoubleValue IMMORTALITY_LETHAL_FLOOR_RATIO;
    /**
     * With 40 max health and the default ratio of 0.25, at most 10 damage lands per tick. The
     * ratio's lower bound of 0.01 keeps the cap above zero.
     */
    public static final ForgeConfigSpec.BooleanValue IMMORTALITY_TICK_CAP_ENABLED;
    public static final ForgeConfigSpec.DoubleValue IMMORTALITY_TICK_CAP_RATIO;
    /**
     * Units are mixed in this group. The cooldown and window are in seconds (the cooldown goes up
     * to 86400, one day), while the invulnerable value is in ticks, so its default of 40 is two
     * seconds at 20 ticks per second.
     */
    public static final ForgeConfigSpec.BooleanValue IMMORTALITY_DEATH_SAVE;
    public static final ForgeConfigSpec.IntValue IMMORTALITY_DEATH_SAVE_COOLDOWN;
    public static final ForgeConfigSpec.DoubleValue IMMORTALITY_DEATH_SAVE_HEALTH;
    public static final ForgeConfigSpec.IntValue IMMORTALITY_DEATH_SAVE_INVULNERABLE;
    /** 死亡拦截的无敌窗口（秒）。 */
    public static final ForgeConfigSpec.IntValue IMMORTALITY_DEATH_SAVE_WINDOW;
    // 未竟套装自带的不朽效果（穿 2 件起生效，穿满 4 件数值更强）。
    // 和不朽附魔不叠加：同时在场时取不朽附魔的数值。
    public static final ForgeConfigSpec.BooleanValue IMMORTALITY_UNFULFILLED_ENABLED;
    /**
     * Each _4 or _2 pair holds the full-set and two-piece values as separate keys under
     * immortality. For example, at 20 max health the health ratios 0.15 and 0.08 restore 3 and 1.6
     * health.
     */
    public static final ForgeConfigSpec.IntValue IMMORTALITY_UNFULFILLED_COOLDOWN_4;
    public static final ForgeConfigSpec.IntValue IMMORTALITY_UNFULFILLED_COOLDOWN_2;
    public static final ForgeConfigSpec.DoubleValue IMMORTALITY_UNFULFILLED_HEALTH_4;
    public static final ForgeConfigSpec.DoubleValue IMMORTALITY_UNFULFILLED_HEALTH_2;
    public static final ForgeConfigSpec.IntValue IMMORTALITY_UNFULFILLED_INVULNERABLE_4;
    public static final ForgeConfigSpec.IntValue IMMORTALITY_UNFULFILLED_INVULNERABLE_2;
    public static final ForgeConfigSpec.IntValue IMMORTALITY_UNFULFILLED_WINDOW_4;
    public static final ForgeConfigSpec.IntValue IMMORTALITY_UNFULFILLED_WINDOW_2;
    /**
     * Worked example at 20 max health with the defaults: the store cap is 30, the trigger line is
     * 5, and at most 10 is returned per trigger. Dealing 40 damage stores 40 × 0.25 = 10.
     */
    public static final ForgeConfigSpec.BooleanValue AFTERGLOW_ENABLED;
    public static final ForgeConfigSpec.DoubleValue AFTERGLOW_STORE_RATE;
    public static final ForgeConfigSpec.DoubleValue AFTERGLOW_CAP_MULT;
    public static final ForgeConfigSpec.DoubleValue AFTERGLOW_THRESHOLD_MULT;
    public static final ForgeConfigSpec.DoubleValue AFTERGLOW_HEAL_CAP_MULT;

    /**
     * These are defined under the immortality section, so the full paths are
     * immortality.convergence_enabled and so on.
     */
    public static final ForgeConfigSpec.BooleanValue CONVERGENCE_ENABLED;
    /**
     * The share is a divisor with a range of 1 to 100. At the default of 3, a non-eternity hit of
     * 30 settles as 10. At 1 the hit stays whole.
     */
    public static final ForgeConfigSpec.IntValue CONVERGENCE_DAMAGE_SHARE;
    public static final ForgeConfigSpec.BooleanValue CONVERGENCE_PULL_ENABLED;
    public static final ForgeConfigSpec.IntValue CONVERGENCE_PULL_RANGE;
    /**
     * Bounded from 0 to 1 per pull. Pulling applies within the integer radius
     * CONVERGENCE_PULL_RANGE, which runs from 1 to 128 blocks.
     */
    public static final ForgeConfigSpec.DoubleValue CONVERGENCE_PULL_STRENGTH;
    /** 创造模式下放行，不触发「不朽」的保护。 */
    public static final ForgeConfigSpec.BooleanValue IMMORTALITY_CREATIVE_BYPASS;
    /**
     * ANCHOR_COOLDOWN_SECONDS defaults to 300 and, as its key text says, is shared by manual
     * rewinds and automatic rescues.
     */
    public static final ForgeConfigSpec.BooleanValue ANCHOR_ENABLED;
    public static final ForgeConfigSpec.IntValue ANCHOR_COOLDOWN_SECONDS;
    /** 死亡拦截：时空锚挂上之后，"绕过伤害管线"的死亡也能救。默认开。 */
    public static final ForgeConfigSpec.BooleanValue ANCHOR_DEATH_SAVE;
    /**
     * Defined inside the spacetime_anchor section. Every key from here through the anchor auto
     * settings, including the uniformity, nightfall, long night, first light and riftstring keys,
     * has a path starting with spacetime_anchor.
     */
    public static final ForgeConfigSpec.IntValue HEAT_DEATH_BORDER_DISTANCE;
    /**
     * The time to fill one charge is charge_seconds × charge_needed. The defaults give 20 × 30 =
     * 600 seconds. Changing them to 10 and 60 also gives 600, so the two must be tuned together.
     */
    public static final ForgeConfigSpec.IntValue UNIFORMITY_CHARGE_SECONDS;
    public static final ForgeConfigSpec.IntValue UNIFORMITY_CHARGE_NEEDED;
    public static final ForgeConfigSpec.IntValue UNIFORMITY_USES;
    /**
     * The multiplier is bounded from 1 to 1000, so this setting can never shrink the hit below its
     * original damage.
     */
    public static final ForgeConfigSpec.DoubleValue UNIFORMITY_DAMAGE_MULTIPLIER;
    /**
     * NIGHTFALL_MAX_STACKS and NIGHTFALL_HEAL_LOCK_STACKS each allow 1 to 10 independently, and
     * the builder does not relate the two.
     */
    public static final ForgeConfigSpec.IntValue NIGHTFALL_STACKS_PER_HIT;
    public static final ForgeConfigSpec.IntValue NIGHTFALL_STACK_SECONDS;
    public static final ForgeConfigSpec.IntValue NIGHTFALL_MAX_STACKS;
    public static final ForgeConfigSpec.IntValue NIGHTFALL_HEAL_LOCK_STACKS;
    /** 长夜每次命中给归一加多少充能点。0 = 关闭这条联动。 */
    public static final ForgeConfigSpec.IntValue NIGHTFALL_CHARGE_BONUS;
    /**
     * Worked example with nightfall_charge_bonus set to 3 instead of 2: each release needs 30 / 3
     * = 10 hits, so the default of 10 releases takes about 100 hits, not counting time-based
     * charge.
     */
    public static final ForgeConfigSpec.IntValue LONG_NIGHT_UNFLAWED_RELEASES;
    /**
     * Cooldown in seconds, from 1 to 3600. Its counterpart, FIRST_LIGHT_GENESIS_COOLDOWN_SECONDS,
     * defaults to 45.
     */
    public static final ForgeConfigSpec.IntValue LONG_NIGHT_ERASE_COOLDOWN_SECONDS;
    /** 初光「初始」的冷却秒数。 */
    public static final ForgeConfigSpec.IntValue FIRST_LIGHT_GENESIS_COOLDOWN_SECONDS;
    /**
     * 初光给的效果白名单。
     * 每项写法：命名空间:* 或 命名空间:id。前者是整个命名空间通配（minecraft:* = 全部原版正面效果）。
     */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> FIRST_LIGHT_EFFECTS;

    /**
     * Defaults to true. Like every boolean read through get(BooleanValue), it is also true before
     * loading.
     */
    public static final ForgeConfigSpec.BooleanValue FIRST_LIGHT_HIDE_ICONS;

    /**
     * Duration in seconds, from 1 to 3600. The lower bound keeps granted effects from having zero
     * length.
     */
    public static final ForgeConfigSpec.IntValue FIRST_LIGHT_EFFECT_DURATION_SECONDS;

    public static final ForgeConfigSpec.BooleanValue FIRST_LIGHT_BLOCKS_NEGATIVE_MODIFIERS;
    /** 长夜"事件删除"的适用范围（格）。 */
    public static final ForgeConfigSpec.DoubleValue LONG_NIGHT_ERASE_RANGE;
    /**
     * Defaults to false, but get(BooleanValue) returns true before the spec loads, so a caller
     * using that helper sees sneak as required until then.
     */
    public static final ForgeConfigSpec.BooleanValue LONG_NIGHT_ERASE_REQUIRES_SNEAK;
    /**
     * 归一那一下按伤害的多少比例刻命痕。默认 1.0 就是"全额"——
     * 而那笔命痕会按归墟的规则进收割池。
     * 设成 0 就是"那一下不再刻命痕"（和归墟断开）。
     */
    public static final ForgeConfigSpec.DoubleValue UNIFORMITY_SCAR_RATIO;
    /**
     * 归一的"无差别"：你受到的伤害被抹平到这个点数。
     * 不看护甲、不看暴击、不看来源。0 = 关掉。
     */
    public static final ForgeConfigSpec.DoubleValue UNIFORM_DAMAGE;
    /**
     * 「裂弦」的伤害倍率：原版公式（基础×蓄力 + 力量附魔），再乘这个、
     * 以及乘上「投射物伤害」属性加成那一档。
     *
     * <p>这是个倍率，不是替代 —— 默认 1.0 意味着和原版弓持平。
     */
    public static final ForgeConfigSpec.DoubleValue RIFTSTRING_DAMAGE_MULTIPLIER;
    /** 保命回溯后血量至少保留到上限的这个比例。 */
    public static final ForgeConfigSpec.DoubleValue ANCHOR_RESCUE_MIN_HEALTH;
    /** 保命回溯后的受击无敌刻数（对齐不死图腾的 40 刻）。 */
    public static final ForgeConfigSpec.IntValue ANCHOR_RESCUE_INVULNERABLE_TICKS;
    /** 保命窗口秒数：回溯后这段时间内致命伤最多把血打到 1 点。 */
    public static final ForgeConfigSpec.IntValue ANCHOR_RESCUE_GRACE_SECONDS;

    /** 手动回溯的受击无敌刻数——和「不朽」一致，回到锚点后需要一小段喘息时间。 */
    public static final ForgeConfigSpec.IntValue ANCHOR_REWIND_INVULNERABLE_TICKS;
    /** 手动回溯的保命窗口秒数——和「不朽」一致，窗口内致命伤最多把血打到 1 点。 */
    public static final ForgeConfigSpec.IntValue ANCHOR_REWIND_GRACE_SECONDS;
    /**
     * At 20 max health, the default safe ratio of 0.5 means automatic anchoring only updates at 10
     * health or more. ANCHOR_SAFE_SECONDS is in seconds, from 0 to 300.
     */
    public static final ForgeConfigSpec.BooleanValue ANCHOR_AUTO;
    public static final ForgeConfigSpec.DoubleValue ANCHOR_SAFE_HEALTH;
    public static final ForgeConfigSpec.IntValue ANCHOR_SAFE_SECONDS;
    /**
     * 不朽之壁：独立于「不朽」附魔的次数盾，穿戴即生效。
     * 每层完全挡下一次伤害。
     */
    public static final ForgeConfigSpec.BooleanValue BULWARK_ENABLED;
    /**
     * Charges range from 1 to 20, so a wearer always has at least one layer when the feature is
     * on.
     */
    public static final ForgeConfigSpec.IntValue BULWARK_CHARGES;
    /** 低于这个值的伤害不消耗层数。0 = 不再区分。 */
    public static final ForgeConfigSpec.DoubleValue BULWARK_MINIMUM_DAMAGE;
    /**
     * All three bulwark timings are in seconds. The interval's lower bound of 1 keeps the regen
     * step from being zero.
     */
    public static final ForgeConfigSpec.IntValue BULWARK_REGEN_DELAY;
    public static final ForgeConfigSpec.IntValue BULWARK_REGEN_INTERVAL;
    public static final ForgeConfigSpec.IntValue BULWARK_SHATTER;
    /**
     * Its key is bulwark.creative_bypass, which is separate from immortality.creative_bypass even
     * though the leaf name matches.
     */
    public static final ForgeConfigSpec.BooleanValue BULWARK_CREATIVE_BYPASS;

    // 三件套饰品
    public static final ForgeConfigSpec.BooleanValue CURIO_RING_ENABLED;
    /** 夜视效果的持续刻数——每 5 秒刷新一次。 */
    public static final ForgeConfigSpec.IntValue CURIO_RING_NIGHT_VISION;
    /**
     * Both ring timers are in seconds. Their key names are shared with bulwark's, but the curios
     * section keeps the paths distinct.
     */
    public static final ForgeConfigSpec.IntValue CURIO_RING_REGEN_DELAY;
    public static final ForgeConfigSpec.IntValue CURIO_RING_REGEN_INTERVAL;
    public static final ForgeConfigSpec.BooleanValue CURIO_BRACER_ENABLED;
    /**
     * A fraction, from 0 to 2, so 2.0 is the largest allowed bonus.
     */
    public static final ForgeConfigSpec.DoubleValue CURIO_BRACER_SPEED;
    public static final ForgeConfigSpec.BooleanValue CURIO_BELT_ENABLED;
    public static final ForgeConfigSpec.DoubleValue CURIO_BELT_RADIUS;
    public static final ForgeConfigSpec.DoubleValue CURIO_BELT_PULL;
    public static final ForgeConfigSpec.BooleanValue CURIO_PEARL_ENABLED;
    /**
     * Bounded from 0 to 1. At 1.0 knockback is fully resisted, and at 0.5 it is halved.
     */
    public static final ForgeConfigSpec.DoubleValue CURIO_PEARL_KNOCKBACK;

    /** 本模组物品的提示框背景换成星空黑洞图。 */
    public static final ForgeConfigSpec.BooleanValue TOOLTIP_SKIN;
    /** 玩家登录时给已有角色补上本模组的专属饰品槽。 */
    public static final ForgeConfigSpec.BooleanValue GRANT_DEDICATED_SLOTS;

    // 两套盔甲的套装效果
    public static final ForgeConfigSpec.BooleanValue ARMOR_SET_COSMIC;
    /**
     * The _4 value replaces the _2 tier rather than adding to it. The defaults are 3.0 and 7.0
     * attack.
     */
    public static final ForgeConfigSpec.DoubleValue ARMOR_SET_COSMIC_ATTACK_2;
    public static final ForgeConfigSpec.DoubleValue ARMOR_SET_COSMIC_ATTACK_4;
    public static final ForgeConfigSpec.BooleanValue ARMOR_SET_VOID;
    /**
     * Reductions are fractions capped at 0.9. The defaults are 0.06 for two pieces and 0.15 for
     * four. ARMOR_SET_VOID_HEALTH is in health points, with a default of 8.0, which is four
     * hearts.
     */
    public static final ForgeConfigSpec.DoubleValue ARMOR_SET_VOID_REDUCTION_2;
    public static final ForgeConfigSpec.DoubleValue ARMOR_SET_VOID_REDUCTION_4;
    public static final ForgeConfigSpec.DoubleValue ARMOR_SET_VOID_HEALTH;

    /** 宇宙钢 4 件套：每次攻击给目标挂命痕的数量。默认 1。 */
    public static final ForgeConfigSpec.DoubleValue ARMOR_SET_COSMIC_LIFE_SCAR;
    /** 虚空钢 4 件套：免疫一切弹射物伤害（箭 / 三叉戟 / 火球 / 雪球 / 潜影贝子弹）。 */
    public static final ForgeConfigSpec.BooleanValue ARMOR_SET_VOID_PROJECTILE_IMMUNE;

    public static final ForgeConfigSpec.BooleanValue GUN_SOUL_ENABLED;
    /**
     * At the default cap of 20000 levels and 0.0001 per level, the damage ratio reaches 20000 ×
     * 0.0001 = 2.0.
     */
    public static final ForgeConfigSpec.IntValue GUN_SOUL_MAX_LEVEL;
    public static final ForgeConfigSpec.DoubleValue GUN_SOUL_DAMAGE_PER_LEVEL;
    /**
     * These three point sources are all integers from 0 to 100000. A value of 0 removes that
     * source.
     */
    public static final ForgeConfigSpec.IntValue GUN_SOUL_POINTS_PER_KILL;
    public static final ForgeConfigSpec.IntValue GUN_SOUL_POINTS_PER_SHOT;
    public static final ForgeConfigSpec.IntValue GUN_SOUL_POINTS_PER_DAY;
    /** 锁头即暴击：命中头部时额外乘的倍率，默认 x2。 */
    public static final ForgeConfigSpec.DoubleValue GUN_SOUL_HEADSHOT_CRIT;

    public static final ForgeConfigSpec.BooleanValue STAR_ECLIPSE_ENABLED;
    /**
     * At the defaults, 10 layers × 0.10 adds 1.0. The crown's 0.05 per layer over the same 10
     * layers gives 0.5.
     */
    public static final ForgeConfigSpec.DoubleValue STAR_ECLIPSE_PER_LAYER;
    public static final ForgeConfigSpec.IntValue STAR_ECLIPSE_MAX_LAYERS;
    public static final ForgeConfigSpec.IntValue STAR_ECLIPSE_GRACE_SECONDS;
    public static final ForgeConfigSpec.IntValue STAR_ECLIPSE_DECAY_SECONDS;
    /** 多段命中的合并窗口（刻）：同一次技能的两半（撕裂 + 热寂）只算一层。 */
    public static final ForgeConfigSpec.IntValue STAR_ECLIPSE_MERGE_TICKS;
    public static final ForgeConfigSpec.DoubleValue CROWN_REDUCTION_PER_LAYER;
    /**
     * The crown cooldown is in seconds, with a default of 30 and a range of 0 to 3600.
     */
    public static final ForgeConfigSpec.IntValue CROWN_COOLDOWN_SECONDS;

    /** 配置未加载时视为开启。 */
    public static boolean get(ForgeConfigSpec.BooleanValue value) {
        // The check short-circuits: while SPEC is not loaded it returns true without calling
        // value.get(), so a handle's own default is ignored. For example, container_pull_back has
        // a default of false but reads true before loading.
        return !SPEC.isLoaded() || value.get();
    }

    /** 配置未加载时用调用点给的兜底值。 */
    public static int get(ForgeConfigSpec.IntValue value, int fallback) {
        // The fallback is returned as given, without being checked against the key's range, so
        // each call site decides the pre-load value itself.
        return SPEC.isLoaded() ? value.get() : fallback;
    }

    /**
     * Works like the int overload: the handle's value after loading, otherwise the caller's
     * fallback unchanged.
     */
    public static double get(ForgeConfigSpec.DoubleValue value, double fallback) {
        return SPEC.isLoaded() ? value.get() : fallback;
    }

    static {
        // Every push needs a matching pop before build(). The order of the define calls sets each
        // key's section path and its order in the file.
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

        // The text passed to comment() is attached to the next push or define call as the config
        // file's comment for that entry.
        b.comment("「永恒」的永久绑定：无法丢出 / 无法消耗 / 无法被缴械").push("binding");
        PREVENT_DROP = b.comment("无法丢出：Q 键、拖出界面、任何丢弃手段都无效，物品留在背包里")
                .define("prevent_drop", true);
        PREVENT_CONSUME = b.comment("无法消耗：吃 / 喝 / 放方块 / 扔投掷物 / 射箭都照常生效，但用掉的数量每个 tick 会被补回来",
                "只补差额，不会超过原本的数量。")
                .define("prevent_consume", true);
        PREVENT_DISARM = b.comment("无法被缴械：每个 tick 对账，任何把绑定物品从你身上弄走的手段都会被原样放回",
                        "死亡掉落同样处理：掉落里的绑定物品会被摘掉，复活后回到身上。",
                        "★ 2026-09-29 起：每个编号最多补一次 —— 补回来的那件会拿一个新编号，",
                        "  旧编号当场作废。所以被偷多少次，你手上最多只有一件。",
                        "已知边界：死亡掉落那种情况，地上捡回来的会被重新编号、又受保护，",
                        "  所以最多是「每死一次多一件」，不再是「每 tick 一件」。")
                .define("prevent_disarm", true);
        DISARM_GRACE_SECONDS = b.comment("缴械宽限期（秒）：发现绑定物品不见了之后先等这么久再补。",
                "默认 300（5 分钟）。设成 0 = 立刻补（旧行为 ✗ 会和会还东西的 Boss 打架）。")
                .defineInRange("disarm_grace_seconds", 300, 0, 3600);
        PREVENT_UNBIND = b.comment("永久绑定：砂轮也洗不掉「永恒」，一旦附上就没有回头路",
                        "要解除只能改这条配置，或在创造模式下操作。")
                .define("prevent_unbind", true);
        CONTAINER_PULL_BACK = b.comment("true = 连安全存放（箱子 / 木桶 / 末影箱 / 潜影盒）里的绑定物品也拽回背包。",
                "会消耗或送出物品的容器（熔炉 / 漏斗 / 发射器 / 村民交易等）不受此项影响，始终会拦下。")
                .define("container_pull_back", false);
        ALLOW_STORAGE = b.comment("允许把绑定物品存进箱子 / 木桶 / 末影箱 / 潜影盒")
                .define("allow_storage", true);
        PROTECT_ITEM_ENTITY = b.comment("万一绑定物品掉在地上：免疫火焰、岩浆、爆炸等伤害，并且永远不会自然消失")
                .define("protect_item_entity", true);
        b.pop();

        b.comment("盔甲与饰品").push("equipment");
        LOCK_ARMOR = b.comment("附魔盔甲永远不能脱下（会一直被强制穿回盔甲槽）")
                .define("lock_armor", true);
        LOCK_CURIOS = b.comment("附魔饰品无法从饰品栏取出（需要安装 Curios）")
                .define("lock_curios", true);
        b.pop();

        // void_power stays open while weapon_effects is pushed inside it, so the two pops after
        // the weapon values close both sections.
        b.comment("虚空之力").push("void_power");
        VOID_POWER_ENABLED = b.comment("开启「虚空之力」附魔的额外伤害结算")
                .define("enabled", true);
        VOID_POWER_BREAK_CAP = b.comment("虚空伤害被其它模组的限伤规则挡下时，改为直接扣血。")
                .define("break_damage_cap", true);

        b.comment("两套钢制武器的附带效果").push("weapon_effects");
        WEAPON_COSMIC_LIFE_SCAR = b.comment("宇宙钢武器：每次命中给目标挂多少命痕（0 = 关掉）")
                .defineInRange("weapon_cosmic_life_scar", 2.0, 0.0, 40.0);
        WEAPON_VOID_EXTRA = b.comment("虚空钢武器：每次命中额外造成多少无视护甲的虚空伤害（0 = 关掉）")
                .defineInRange("weapon_void_extra", 2.0, 0.0, 40.0);
        b.pop();
        // This second pop closes void_power. Removing it would put star_shatter and every later
        // section under void_power.
        b.pop();

        b.comment("碎星（每次命中额外一份固定伤害）").push("star_shatter");
        STAR_SHATTER_ENABLED = b.comment("开启「碎星」附魔").define("enabled", true);
        STAR_SHATTER_DAMAGE_PER_LEVEL = b.comment("每级额外造成的固定伤害点数（默认 1.5 x 等级）。",
                        "在护甲与保护附魔减免之后结算，因此不会被护甲削减。",
                        "与「虚空之力」的区别：本附魔是固定点数，不是按比例。")
                .defineInRange("damage_per_level", 1.5, 0.0, 100.0);
        b.pop();

        b.comment("破军（需要安装 TACZ 枪械模组）").push("pojun");
        POJUN_ENABLED = b.comment("开启「破军」附魔的枪械加伤：每一级 +5% 枪械基础伤害")
                .define("enabled", true);
        b.pop();

        b.comment("镇魂（需要安装 TACZ 枪械模组）：对亡灵加伤 + 禁疗").push("soulbane");
        SOULBANE_DAMAGE_PER_LEVEL = b.comment("每级对亡灵的额外伤害（默认 5.0，满级 +25）。",
                        "比原版亡灵杀手（每级 +2.5）高一倍 —— 因为枪械的附魔位更珍贵。",
                        "只对亡灵生物生效，对其他生物没有任何加成。")
                .defineInRange("damage_per_level", 5.0, 0.0, 100.0);
        SOULBANE_LOCK_SECONDS_PER_LEVEL = b.comment("每级的禁疗秒数（默认 2，满级 10 秒）。",
                        "打中亡灵之后，它在这么久之内回不了血。",
                        "每一级都有禁疗 —— 不像夜幕要叠到第 4 层才禁。")
                .defineInRange("lock_seconds_per_level", 2, 0, 60);
        b.pop();

        // No pop follows the unfulfilled keys, so the afterglow and convergence defines that come
        // next also land inside immortality.
        b.comment("不朽（只作用于盔甲）").push("immortality");
        IMMORTALITY_ENABLED = b.comment("开启「不朽」附魔的整套保护：减伤 / 濒死保护 / 反血量篡改 / 低血回复")
                .define("enabled", true);
        IMMORTALITY_REDUCTION_EXPONENT = b.comment("减伤曲线指数：伤害倍率 = (当前血量 / 血量上限) ^ 该值",
                        "2.0 时：满血 100%、半血 25%、10% 血 1%；血量趋近 0 时减伤趋近 100%。")
                .defineInRange("reduction_exponent", 2.0, 0.1, 10.0);
        IMMORTALITY_LOW_HEALTH_THRESHOLD = b.comment("血量低于上限的这个比例时，每次受伤都会触发回复")
                .defineInRange("low_health_threshold", 0.3, 0.0, 1.0);
        IMMORTALITY_LOW_HEALTH_HEAL_RATIO = b.comment("触发时回复\"已损失血量\"的这个比例")
                .defineInRange("low_health_heal_ratio", 0.6, 0.0, 1.0);
        IMMORTALITY_LETHAL_FLOOR_RATIO = b.comment("受到的伤害超过血量上限时，血量最多掉到上限的这个比例")
                .defineInRange("lethal_floor_ratio", 0.2, 0.0, 1.0);
        IMMORTALITY_TICK_CAP_ENABLED = b.comment("每 tick 伤害总量封顶：无论一 tick 内被打多少次，累计伤害都不超过上限的这个比例。",
                        "对每刻连续命中的持续伤害有效。")
                .define("tick_damage_cap_enabled", true);
        IMMORTALITY_TICK_CAP_RATIO = b.comment("每 tick 最多吃到的伤害 = 血量上限 x 这个比例（默认 0.25）。",
                        "按 20 血算即每 tick 最多掉 5 点。")
                .defineInRange("tick_damage_cap_ratio", 0.25, 0.01, 1.0);
        IMMORTALITY_DEATH_SAVE = b.comment("死亡拦截：对「直接杀死」这类不走伤害管线的效果兜底。",
                        "某些效果不经过伤害管线（例如 /kill 那类直接处决），受击事件上的减伤不会被触发。")
                .define("death_save_enabled", true);
        IMMORTALITY_DEATH_SAVE_COOLDOWN = b.comment("两次死亡拦截之间的冷却秒数（默认 5）。",
                        "无敌窗口结束后才开始计时。")
                .defineInRange("death_save_cooldown_seconds", 5, 0, 86400);
        IMMORTALITY_DEATH_SAVE_HEALTH = b.comment("拦下来之后血量恢复到上限的这个比例（默认 0.30）")
                .defineInRange("death_save_health_ratio", 0.3, 0.01, 1.0);
        IMMORTALITY_DEATH_SAVE_INVULNERABLE = b.comment("拦下来之后的受击无敌刻数（默认 40，和不死图腾一致）")
                .defineInRange("death_save_invulnerable_ticks", 40, 0, 200);
        IMMORTALITY_DEATH_SAVE_WINDOW = b.comment("死亡拦截的无敌窗口秒数（默认 3）。",
                        "窗口内每一次致命效果都会被拦下，窗口结束后才重新受冷却约束。")
                .defineInRange("death_save_window_seconds", 3, 0, 120);
        IMMORTALITY_CREATIVE_BYPASS = b.comment("创造模式下放行：不触发「不朽」的保护，方便管理员 /kill 自己与调试")
                .define("creative_bypass", true);
        IMMORTALITY_UNFULFILLED_ENABLED = b.comment("未竟套装自带的不朽效果（穿 2 件起生效）。",
                        "和不朽附魔不叠加 —— 同时在场时取更强的那个，也就是不朽附魔的数值。")
                .define("unfulfilled_death_save_enabled", true);
        IMMORTALITY_UNFULFILLED_COOLDOWN_4 = b.comment("穿满 4 件时，两次死亡拦截之间的冷却秒数（默认 60）。",
                        "正式不朽是 5 秒 —— 这套用旧了，回气慢得多。")
                .defineInRange("unfulfilled_cooldown_seconds_4", 60, 0, 86400);
        IMMORTALITY_UNFULFILLED_COOLDOWN_2 = b.comment("只穿 2 件时的冷却秒数（默认 120）")
                .defineInRange("unfulfilled_cooldown_seconds_2", 120, 0, 86400);
        IMMORTALITY_UNFULFILLED_HEALTH_4 = b.comment("穿满 4 件时，拦下来之后血量恢复到上限的比例（默认 0.15）。",
                        "正式不朽是 0.30 —— 这套救得动你，但救不干净。")
                .defineInRange("unfulfilled_health_ratio_4", 0.15, 0.01, 1.0);
        IMMORTALITY_UNFULFILLED_HEALTH_2 = b.comment("只穿 2 件时的抬血比例（默认 0.08）")
                .defineInRange("unfulfilled_health_ratio_2", 0.08, 0.01, 1.0);
        IMMORTALITY_UNFULFILLED_INVULNERABLE_4 = b.comment("穿满 4 件时的受击无敌刻数（默认 20）。",
                        "正式不朽是 40（和不死图腾一致）。")
                .defineInRange("unfulfilled_invulnerable_ticks_4", 20, 0, 200);
        IMMORTALITY_UNFULFILLED_INVULNERABLE_2 = b.comment("只穿 2 件时的无敌刻数（默认 12）")
                .defineInRange("unfulfilled_invulnerable_ticks_2", 12, 0, 200);
        IMMORTALITY_UNFULFILLED_WINDOW_4 = b.comment("穿满 4 件时的无敌窗口秒数（默认 2）。",
                        "窗口内每一次致命效果都被拦下 —— 它挡的是连续四五个 tick 的处决。",
                        "正式不朽是 3 秒。")
                .defineInRange("unfulfilled_window_seconds_4", 2, 0, 120);
        IMMORTALITY_UNFULFILLED_WINDOW_2 = b.comment("只穿 2 件时的无敌窗口秒数（默认 1）")
                .defineInRange("unfulfilled_window_seconds_2", 1, 0, 120);

        AFTERGLOW_ENABLED = b.comment("余晖的特殊效果「攒命」。")
                .define("afterglow_enabled", true);
        AFTERGLOW_STORE_RATE = b.comment("打出去的伤害有多大比例存到剑上（默认 0.25）。",
                        "存的是打出去的伤害 ✗ 不是造成多少有效伤害 —— 打无敌的 Boss 也照样攒。")
                .defineInRange("afterglow_store_rate", 0.25, 0.0, 1.0);
        AFTERGLOW_CAP_MULT = b.comment("存量上限 = 最大生命 × 这个系数（默认 1.5）")
                .defineInRange("afterglow_cap_multiplier", 1.5, 0.1, 10.0);
        AFTERGLOW_THRESHOLD_MULT = b.comment("触发线 = 最大生命 × 这个系数（默认 0.25）。",
                        "低于这条线就不触发 ✗ 你就死了 —— 没攒够就是没攒够。")
                .defineInRange("afterglow_threshold_multiplier", 0.25, 0.0, 10.0);
        AFTERGLOW_HEAL_CAP_MULT = b.comment("一次最多还你多少 = 最大生命 × 这个系数（默认 0.5）。",
                        "存得再多也只还这么多 —— 所以存满是有意义的取舍。")
                .defineInRange("afterglow_heal_cap_multiplier", 0.5, 0.01, 10.0);

        CONVERGENCE_ENABLED = b.comment("「收束」的战斗规则开关（关掉之后它就是一个普通的高血高甲 Boss）")
                .define("convergence_enabled", true);
        CONVERGENCE_DAMAGE_SHARE = b.comment("收束分摊：非模组真伤只结算几分之一（默认 3 ⇒ 三分之一）。",
                        "★ 判据是伤害类型的命名空间 —— 命名空间为 eternity 的伤害【不】参与分摊。",
                        "所以堆原版伤害没用，得用刻痕之刃削上限、或用裂弦/初光/长夜/归墟打真伤。",
                        "写成 1 等于关掉分摊，但保留其它规则。")
                .defineInRange("convergence_damage_share", 3, 1, 100);
        CONVERGENCE_PULL_ENABLED = b.comment("「收束」主动拉人：它不追你，但空间在往它那儿收。")
                .define("convergence_pull_enabled", true);
        CONVERGENCE_PULL_RANGE = b.comment("拉人的半径（格，默认 16）")
                .defineInRange("convergence_pull_range", 16, 1, 128);
        CONVERGENCE_PULL_STRENGTH = b.comment("每半秒拉多大力（默认 0.06）。",
                        "★ 要小 —— 目标是让你没法一直后退，不是让你走不动。",
                        "横向和前进都还走得动，只有后退被吃掉。")
                .defineInRange("convergence_pull_strength", 0.06, 0.0, 1.0);
        b.pop();

        // Closed by the pop right after quetzal_armor. Every outer_law number is a double except
        // dust_interval and echo_delay, which are ticks.
        b.comment("失律之海：法则区效果与羽蛇强化（2.9.97 从代码常量挪进来）").push("outer_law");
        OUTER_TIDE_LIFT = b.comment("逆潮区：每 10 刻的向上推力（0.06 约等于每秒 0.12 格）")
                .defineInRange("tide_lift", 0.06, 0.0, 1.0);
        OUTER_DUST_INTERVAL = b.comment("星落区：落星间隔（刻，20 刻为 1 秒）")
                .defineInRange("dust_interval", 60, 5, 1200);
        OUTER_DUST_DAMAGE = b.comment("星落区：每颗星尘造成的伤害")
                .defineInRange("dust_damage", 3.0, 0.0, 100.0);
        OUTER_ECHO_DELAY = b.comment("断响区：回响延迟（刻）")
                .defineInRange("echo_delay", 20, 1, 200);
        OUTER_ECHO_RATIO = b.comment("断响区：回响比例（0.5 为半额，1.0 为等额）")
                .defineInRange("echo_ratio", 0.5, 0.0, 2.0);
        OUTER_QUETZAL_ATTACK = b.comment("羽蛇在失律之海：攻击加成（乘算，0.6 为 +60%）")
                .defineInRange("quetzal_attack", 0.6, -1.0, 10.0);
        OUTER_QUETZAL_HEALTH = b.comment("羽蛇在失律之海：生命上限加成（乘算）")
                .defineInRange("quetzal_health", 0.8, -1.0, 10.0);
        OUTER_QUETZAL_SPEED = b.comment("羽蛇在失律之海：移动速度加成（乘算）")
                .defineInRange("quetzal_speed", 0.25, -1.0, 10.0);
        OUTER_QUETZAL_ARMOR = b.comment("羽蛇在失律之海：护甲加成（加法）")
                .defineInRange("quetzal_armor", 6.0, -100.0, 100.0);
        b.pop();

        // This section is closed only after safe_after_seconds, so it gathers many keys beyond the
        // anchor's own, all under spacetime_anchor.
        b.comment("时空锚（落锚 / 回溯）").push("spacetime_anchor");
        ANCHOR_ENABLED = b.comment("开启「时空锚」：手持 Shift+右键 手动落锚/回溯；戴在饰品栏时自动保命")
                .define("enabled", true);
        ANCHOR_COOLDOWN_SECONDS = b.comment("回溯之后的冷却秒数（手动回溯与自动保命共用这个冷却）")
                .defineInRange("cooldown_seconds", 300, 0, 86400);
        ANCHOR_DEATH_SAVE = b.comment("开启后，时空锚能拦下「绕过伤害管线」的死亡并用回溯救你。",
                        "覆盖 /kill、掉出世界、以及某些模组直接调 die() 的情况。",
                        "关掉之后时空锚只拦「致命伤害」，不拦这类死亡。")
                .define("death_save", true);
        HEAT_DEATH_BORDER_DISTANCE = b.comment("热寂仪式：玩家离世界边界多少格以内丢掉附了永恒的宇宙钢，",
                        "才算「朝世界外面丢出去」。",
                        "世界边界在 X/Z = ±29,999,984 ✗ 默认 16 格 ✗ 和边界把实体推回的距离接近。",
                        "调大 = 更好操作 ✗ 调小 = 更严格。设成 0 就等于关掉这个仪式。")
                .defineInRange("heat_death_border_distance", 16, 0, 4096);
        UNIFORMITY_CHARGE_SECONDS = b.comment("「归一」每多少秒攒 1 点。",
                        "默认 20 秒 ✗ 配合下面的 needed=30 ✗ 就是 10 分钟攒满一次。")
                .defineInRange("uniformity_charge_seconds", 20, 1, 3600);
        UNIFORMITY_CHARGE_NEEDED = b.comment("攒满需要多少点。",
                        "默认 30 ✗ 和 charge_seconds 一起决定「多久能放一次」。",
                        "调小 = 更频繁 ✗ 调大 = 更珍贵。")
                .defineInRange("uniformity_charge_needed", 30, 1, 10000);
        UNIFORMITY_USES = b.comment("一次攒满能放几次「归一」的穿透。",
                        "默认 12 ✗ 用完变回一块热寂 ✗ 玩家得重做一次世界尽头的仪式。")
                .defineInRange("uniformity_uses", 12, 1, 10000);
        UNIFORMITY_DAMAGE_MULTIPLIER = b.comment("那一下的伤害倍率（在原本那一击的伤害上乘）。",
                        "默认 10.0 ✗ 而它是穿透一切免疫的 ✗ 所以别调太高。")
                .defineInRange("uniformity_damage_multiplier", 10.0, 1.0, 1000.0);
        NIGHTFALL_STACKS_PER_HIT = b.comment("《长夜》一次命中叠几层「夜幕」。",
                        "默认 1 ✓")
                .defineInRange("nightfall_stacks_per_hit", 1, 1, 5);
        NIGHTFALL_STACK_SECONDS = b.comment("一层「夜幕」持续几秒 ✗ 每次命中刷新。",
                        "默认 8 ✗ 调小 = 需要持续压制 ✗ 调大 = 打一下管很久。")
                .defineInRange("nightfall_stack_seconds", 8, 1, 600);
        NIGHTFALL_MAX_STACKS = b.comment("最多叠几层。",
                        "3 和 5 是伤害类型的分档点（3 = 深层 ✗ 5 = 绝对）。",
                        "调到 2 以下就永远吃不到穿透 ✗ 调到 4 吃不到绝对档。")
                .defineInRange("nightfall_max_stacks", 5, 1, 10);
        NIGHTFALL_HEAL_LOCK_STACKS = b.comment("从第几层开始 ✗ 目标的一切治疗与再生失效。",
                        "默认 4。")
                .defineInRange("nightfall_heal_lock_stacks", 4, 1, 10);
        NIGHTFALL_CHARGE_BONUS = b.comment("《长夜》每次命中给「归一」加多少充能点。",
                        "默认 2 ✗ 而归一默认要 30 点 ✗ 所以 15 刀就能攒满一次。",
                        "设成 0 = 两件东西不再联动。")
                .defineInRange("nightfall_charge_bonus", 2, 0, 100);
        LONG_NIGHT_UNFLAWED_RELEASES = b.comment("用《长夜》触发几次「归一」才进阶成「长夜 · 无锋黑剑」。",
                        "默认 10 ✗ 而归一默认 30 点充能 ✗ 长夜每击 +2 ✗ 所以 15 刀一轮。",
                        "也就是大约 150 刀 + 10 次释放。调小 = 更快进阶。")
                .defineInRange("long_night_unflawed_releases", 10, 1, 1000);
        // Uses define with a List.of default rather than a range. No per-entry pattern check is
        // made here, so each loaded string goes to the reader as it is.
        FIRST_LIGHT_EFFECTS = b.comment("「初光」在物品栏或背包里时 ✗ 你自动获得的效果。",
                        "写法两种 ✗ 可以混用：",
                        "  \"minecraft:*\"    命名空间通配 ✗ 该命名空间下全部【正面】效果",
                        "  \"minecraft:speed\" 具体某一个",
                        "负面效果即使写通配也不会被加进来 ✗ 判据是效果自己的分类。",
                        "★ 增删效果只改这一行 ✗ 不需要改代码。")
                .define("first_light_effects", List.of(
                        "minecraft:*",
                        "eternity:*"));
        FIRST_LIGHT_EFFECT_DURATION_SECONDS = b.comment("「初光」给的效果持续多少秒。",
                        "★ 它和「每 tick 补充」是配套的 ✗ 不是二选一：",
                        "  每 tick 都会把时长顶回满值 ✗ 所以看到的一直是 30 秒 ✗",
                        "  被别人清掉的话下一秒就回来。",
                        "副作用 ✗ 把剑放下之后效果还会留这么久才自然消失。",
                        "默认 30 秒。")
                .defineInRange("first_light_effect_duration_seconds", 30, 1, 3600);

        FIRST_LIGHT_HIDE_ICONS = b.comment("初光给的那些效果要不要在 HUD 上显示图标。",
                        "默认 true ✗ 因为通配一开就是几十个 ✗ 全显示会盖满屏幕。",
                        "想要看见它们的话把它关掉。")
                .define("first_light_hide_icons", true);

        FIRST_LIGHT_BLOCKS_NEGATIVE_MODIFIERS = b.comment("初光是否同时免疫【减少属性】的修饰符。",
                        "每 tick 扫一遍全部属性 ✗ 把 amount < 0 的修饰符摘掉。",
                        "归墟自己那条格挡减速会被保留 ✗ 和长夜的事件删除同样处理。")
                .define("first_light_blocks_negative_modifiers", true);

        FIRST_LIGHT_GENESIS_COOLDOWN_SECONDS = b.comment("「初光」Shift+右键「初始」的冷却秒数。",
                        "它清掉的是长夜的事件删除冷却 ✗ 而自己冷却更长 ✗",
                        "所以净效果是【一场战斗里多用一次】而不是无限次。",
                        "默认 45 ✗ 比长夜的 30 长 ✗ 这是刻意的取舍。")
                .defineInRange("first_light_genesis_cooldown_seconds", 45, 1, 3600);

        LONG_NIGHT_ERASE_COOLDOWN_SECONDS = b.comment("「事件删除」（进阶形态 ✗ Shift + 右键）的冷却秒数。",
                        "默认 30。")
                .defineInRange("long_night_erase_cooldown_seconds", 30, 1, 3600);
        LONG_NIGHT_ERASE_RANGE = b.comment("「事件删除」够得到多远（格）。",
                        "默认 12 ✗ 比原版攻击距离长一点 ✗ 因为它是「指着谁删谁」。")
                .defineInRange("long_night_erase_range", 12.0, 2.0, 64.0);
        LONG_NIGHT_ERASE_REQUIRES_SNEAK = b.comment("「事件删除」要不要按着潜行才触发。",
                        "默认 false ✗ 直接右键就放（2026-09-20 改的）。",
                        "打开之后回到「潜行 + 右键」的老手感。")
                .define("long_night_erase_requires_sneak", false);
        UNIFORMITY_SCAR_RATIO = b.comment("「归一」那一下按伤害的多少比例刻命痕。",
                        "默认 1.0 ✗ 全额 ✗ 而那笔命痕会按归墟的规则进收割池。",
                        "设成 0 = 那一下不再刻命痕 ✗ 也就和归墟断开。")
                .defineInRange("uniformity_scar_ratio", 1.0, 0.0, 100.0);
        UNIFORM_DAMAGE = b.comment("「归一」的「无差别」✗ 你受到的伤害被抹平到多少点。",
                        "不看护甲 ✗ 不看暴击 ✗ 不看来源。",
                        "打你 100 点的变成这个值 ✗ 打你 1 点的也变成它。",
                        "★ 两边都被拉平正是热寂的含义。设成 0 = 关掉。",
                        "默认 4.0 = 两颗心。")
                .defineInRange("uniform_damage", 4.0, 0.0, 100.0);
        RIFTSTRING_DAMAGE_MULTIPLIER = b.comment("「裂弦」能量箭的伤害乘数。",
                        "最终伤害 = 原版弓公式（基础 × 蓄力 + 力量附魔）× (1 + 投射物属性加成) × 这个值。",
                        "默认 1.0 = 和原版弓持平。")
                .defineInRange("riftstring_damage_multiplier", 1.0, 0.0, 100.0);
        // A health fraction from 0 to 1. At 20 max health the default of 0.35 gives 7.
        ANCHOR_RESCUE_MIN_HEALTH = b.comment("保命回溯后血量至少保留到上限的这个比例。",
                        "默认 0.35。")
                .defineInRange("rescue_min_health_ratio", 0.35, 0.0, 1.0);
        ANCHOR_RESCUE_INVULNERABLE_TICKS = b.comment("保命回溯后的受击无敌刻数（原版不死图腾给的是 40 刻）。",
                        "手动回溯看下面那一组 rewind_ 开头的键。")
                .defineInRange("rescue_invulnerable_ticks", 40, 0, 200);
        ANCHOR_RESCUE_GRACE_SECONDS = b.comment("保命窗口秒数：回溯后这段时间内不会被致命伤打死（最多打到 1 点血）。",
                        "保命回溯后的保护秒数：这段时间内致命伤最多把血打到 1 点。")
                .defineInRange("rescue_grace_seconds", 5, 0, 120);
        // The rewind_ keys are separate from the rescue_ keys above, so manual rewinds and
        // automatic rescues can be tuned apart. Their default ticks and seconds are 40 and 3,
        // against the rescue defaults of 40 and 5.
        ANCHOR_REWIND_INVULNERABLE_TICKS = b.comment("手动回溯后的受击无敌刻数（默认 40，和「不朽」一致）。",
                        "手动回溯是玩家主动按的，回到锚点后需要一小段喘息时间。")
                .defineInRange("rewind_invulnerable_ticks", 40, 0, 200);
        ANCHOR_REWIND_GRACE_SECONDS = b.comment("手动回溯后的保命窗口秒数（默认 3，和「不朽」一致）。",
                        "窗口内致命伤最多把你打到 1 点血，窗口结束后恢复正常。")
                .defineInRange("rewind_grace_seconds", 3, 0, 120);
        ANCHOR_AUTO = b.comment("戴在饰品栏时，安全状态下自动持续更新锚点（关掉就只能手动落锚）")
                .define("auto_anchor", true);
        ANCHOR_SAFE_HEALTH = b.comment("自动落锚要求的血量比例：低于这个值就不更新锚点")
                .defineInRange("safe_health_ratio", 0.5, 0.0, 1.0);
        ANCHOR_SAFE_SECONDS = b.comment("自动落锚要求\"最近这么多秒没挨过打\"")
                .defineInRange("safe_after_seconds", 5, 0, 300);
        b.pop();

        b.comment("不朽之壁（次数盾）").push("bulwark");
        BULWARK_ENABLED = b.comment("开启「不朽之壁」：佩戴时获得若干层独立护盾，每层完全挡下一次伤害")
                .define("enabled", true);
        BULWARK_CHARGES = b.comment("层数上限。每挨一下消耗 1 层，这一下完全无效")
                .defineInRange("charges", 3, 1, 20);
        BULWARK_MINIMUM_DAMAGE = b.comment("低于这个值的伤害不消耗层数",
                        "低于这个值的伤害不消耗层数（避免擦伤白吃一层）。0 = 不再区分。")
                .defineInRange("minimum_damage", 0.0, 0.0, 100.0);
        BULWARK_REGEN_DELAY = b.comment("脱战多少秒之后才开始回层")
                .defineInRange("regen_delay_seconds", 5, 0, 600);
        BULWARK_REGEN_INTERVAL = b.comment("回层节奏：每隔这么多秒回 1 层")
                .defineInRange("regen_interval_seconds", 20, 1, 600);
        BULWARK_SHATTER = b.comment("最后一层被打掉后，多少秒之内完全不回（这段时间是真裸奔）")
                .defineInRange("shatter_seconds", 60, 0, 3600);
        BULWARK_CREATIVE_BYPASS = b.comment("创造 / 旁观模式不生效，方便调试")
                .define("creative_bypass", true);
        b.pop();

        // Holds the ring, bracer, belt and pearl keys plus tooltip and slot switches, closed by
        // the pop after grant_dedicated_slots.
        b.comment("三件套饰品").push("curios");
        CURIO_RING_ENABLED = b.comment("「微光之环」（ring 槽）：夜视 + 脱战缓慢自愈")
                .define("lumen_ring", true);
        CURIO_RING_NIGHT_VISION = b.comment("夜视效果的持续刻数（每 5 秒刷新一次）")
                .defineInRange("night_vision_ticks", 300, 100, 6000);
        CURIO_RING_REGEN_DELAY = b.comment("自愈要求\"最近这么多秒没挨过打\"")
                .defineInRange("regen_delay_seconds", 5, 0, 600);
        CURIO_RING_REGEN_INTERVAL = b.comment("自愈节奏：每隔这么多秒回 1 点血")
                .defineInRange("regen_interval_seconds", 3, 1, 600);
        CURIO_BRACER_ENABLED = b.comment("「疾行护腕」（bracelet 槽）：摔落免疫 + 移速加成")
                .define("swift_bracer", true);
        CURIO_BRACER_SPEED = b.comment("移速加成比例：0.15 = +15%")
                .defineInRange("speed_bonus", 0.15, 0.0, 2.0);
        CURIO_BELT_ENABLED = b.comment("「纳物腰带」（belt 槽）：把范围内的掉落物与经验球直接收进背包")
                .define("gathering_belt", true);
        CURIO_BELT_RADIUS = b.comment("收纳半径（格）")
                .defineInRange("radius", 12.0, 1.0, 32.0);
        CURIO_BELT_PULL = b.comment("旧版遗留：牵引速度。改成「直接收纳」之后不再使用，留着是为了老配置文件不报错")
                .defineInRange("pull", 0.08, 0.01, 1.0);
        CURIO_PEARL_ENABLED = b.comment("开启「定风珠」（免疫击退，戴在胸饰槽）")
                .define("calm_wind_pearl", true);
        CURIO_PEARL_KNOCKBACK = b.comment("定风珠给的击退抗性：1.0 = 完全免疫，0.5 = 只被推一半")
                .defineInRange("calm_wind_knockback_resistance", 1.0, 0.0, 1.0);
        TOOLTIP_SKIN = b.comment("本模组物品的提示框背景换成星空黑洞图。",
                        "只对本模组的物品生效（含带本模组附魔的附魔书），其它物品保持原版样式。")
                .define("blackhole_tooltip_background", true);
        GRANT_DEDICATED_SLOTS = b.comment("玩家登录时补上本模组的专属饰品槽位。",
                        "给已有角色补上新增的专属饰品槽（老存档不会有后来新增的槽位）。")
                .define("grant_dedicated_slots", true);
        b.pop();

        b.comment("两套盔甲的套装效果").push("armor_sets");
        ARMOR_SET_COSMIC = b.comment("开启「宇宙钢」套装效果（压缩下界之星 = 凋灵的力量 → 进攻向）",
                        "2 件：攻击力 +2；4 件：攻击力共 +4 且幸运 +1")
                .define("cosmic_steel", true);
        ARMOR_SET_COSMIC_ATTACK_2 = b.comment("宇宙钢 2 件套的攻击力加成")
                .defineInRange("cosmic_set_attack_2", 3.0, 0.0, 100.0);
        ARMOR_SET_COSMIC_ATTACK_4 = b.comment("宇宙钢 4 件套的攻击力加成（替换 2 件套那一档，不是叠加）")
                .defineInRange("cosmic_set_attack_4", 7.0, 0.0, 100.0);
        ARMOR_SET_VOID = b.comment("开启「虚空钢」套装效果（压缩龙蛋 = 末影龙的生命 → 防守向）",
                        "2 件：受到伤害 -5%；4 件：受到伤害 -10% 且生命上限 +4")
                .define("void_steel", true);
        ARMOR_SET_VOID_REDUCTION_2 = b.comment("虚空钢 2 件套的减伤比例（0.05 = 5%）")
                .defineInRange("void_set_reduction_2", 0.06, 0.0, 0.9);
        ARMOR_SET_VOID_REDUCTION_4 = b.comment("虚空钢 4 件套的减伤比例（替换 2 件套那一档，不是叠加）")
                .defineInRange("void_set_reduction_4", 0.15, 0.0, 0.9);
        ARMOR_SET_VOID_HEALTH = b.comment("虚空钢 4 件套的额外生命上限（点，2 点 = 1 颗心）")
                .defineInRange("void_set_bonus_health", 8.0, 0.0, 40.0);
        ARMOR_SET_COSMIC_LIFE_SCAR = b.comment("宇宙钢 4 件套：每次攻击给目标挂多少命痕（0 = 关掉这条规则）")
                .defineInRange("cosmic_set_life_scar", 1.0, 0.0, 40.0);
        ARMOR_SET_VOID_PROJECTILE_IMMUNE = b.comment("虚空钢 4 件套：免疫一切弹射物伤害（箭 / 三叉戟 / 火球 / 雪球 / 潜影贝子弹）")
                .define("void_set_projectile_immune", true);
        b.pop();

        // This section holds only gun_soul keys. damage_per_level here is a different key from
        // star_shatter.damage_per_level and soulbane.damage_per_level.
        b.comment("永恒枪魄（杀怪 / 开火 / 天数 → 枪械伤害）").push("gun_soul");
        GUN_SOUL_ENABLED = b.comment("开启「永恒枪魄」：戴在专属饰品槽里，靠杀怪 / 开火 / 过天数成长")
                .define("enabled", true);
        GUN_SOUL_MAX_LEVEL = b.comment("等级上限（1 点成长 = 1 级）")
                .defineInRange("max_level", 20000, 1, 1000000);
        GUN_SOUL_DAMAGE_PER_LEVEL = b.comment("每级加的枪械伤害比例：0.0001 = 0.01%",
                        "（比例很小，所以等级本来就该涨得快：打空几千发 = 几十个百分点）")
                .defineInRange("damage_per_level", 0.0001, 0.0, 1.0);
        GUN_SOUL_POINTS_PER_KILL = b.comment("杀一只怪给多少成长点")
                .defineInRange("points_per_kill", 50, 0, 100000);
        GUN_SOUL_POINTS_PER_SHOT = b.comment("开一枪给多少成长点")
                .defineInRange("points_per_shot", 1, 0, 100000);
        GUN_SOUL_POINTS_PER_DAY = b.comment("戴着过一个游戏日给多少成长点")
                .defineInRange("points_per_day", 100, 0, 100000);
        GUN_SOUL_HEADSHOT_CRIT = b.comment("锁头即暴击：命中头部时额外乘的倍率（2.0 = 双倍）")
                .defineInRange("headshot_crit_multiplier", 2.0, 1.0, 20.0);
        b.pop();

        // Holds CREATIVE_UNLOCK_BINDING and LOG_PLAYER_DEATH.
        b.comment("调试 / 创造模式").push("debug");
        CREATIVE_UNLOCK_BINDING = b.comment("创造模式下放行：可以丢出、消耗、用砂轮洗掉、也不会被追回",
                        "（想在创造模式里清理测试物品就保持 true；想连创造模式也绝对永久，改成 false）")
                .define("creative_unlock_binding", true);
        LOG_PLAYER_DEATH = b.comment("玩家死亡时打印一条诊断，说明「这一下是怎么打进来的」。",
                        "玩家死亡时打印伤害来源、近期受击次数与各保护是否生效。")
                .define("log_player_death", true);
        b.pop();

        // Holds the spellbook switch, the life bar switch and hp_per_mana. hp_per_mana runs from 0
        // to 20, where 0 makes the saved mana cost no health.
        b.comment("星轨法典（需要安装 Iron's Spells 'n Spellbooks）")
                .push("star_codex");
        SPELLBOOK_ENABLED = b.comment("开启「以血换法」：施法时法力消耗降低 30%，差额用生命支付。",
                        "关闭后法典仍然提供法术强度 / 最大法力 / 冷却缩减三条属性。")
                .define("enabled", true);
        LIFE_BAR_ENABLED = b.comment("在带有「命痕」的敌人头顶显示三段式血条（当前血量 / 命痕 / 剩余上限）。")
                .define("life_bar_enabled", true);
        SPELLBOOK_HP_PER_MANA = b.comment("每省下 1 点法力需要支付的生命点数（默认 1.0）。")
                .defineInRange("hp_per_mana", 1.0, 0.0, 20.0);
        b.pop();

        // Every threshold and per-hit value in this section is a double with very wide bounds, so
        // ordering between stages is left to whoever edits the file.
        b.comment("刻痕之刃的成长曲线（五阶武器的进阶速度）")
                .push("scarred_edge");
        SCARRED_EDGE_THRESHOLD_2 = b.comment("离开 I 阶（刻痕之刃）需要的累计命痕")
                .defineInRange("advance_to_2", 30.0, 0.0, 1_000_000_000.0);
        SCARRED_EDGE_THRESHOLD_3 = b.comment("离开 II 阶（命痕之刃）需要的累计命痕 ✗ 必须大于上一档")
                .defineInRange("advance_to_3", 150.0, 0.0, 1_000_000_000.0);
        SCARRED_EDGE_THRESHOLD_4 = b.comment("离开 III 阶（蚀痕之刃）需要的累计命痕 ✗ 必须大于上一档")
                .defineInRange("advance_to_4", 600.0, 0.0, 1_000_000_000.0);
        SCARRED_EDGE_THRESHOLD_5 = b.comment("离开 IV 阶（归痕之刃）需要的累计命痕 ✗ 必须大于上一档")
                .defineInRange("advance_to_5", 2000.0, 0.0, 1_000_000_000.0);
        SCARRED_EDGE_SCAR_1 = b.comment("I 阶每命中一刀刻多少命痕（起点比宇宙钢四件套的 1.0 还低）")
                .defineInRange("scar_per_hit_1", 0.6, 0.0, 1_000_000.0);
        SCARRED_EDGE_SCAR_2 = b.comment("II 阶每命中一刀刻多少命痕")
                .defineInRange("scar_per_hit_2", 1.2, 0.0, 1_000_000.0);
        SCARRED_EDGE_SCAR_3 = b.comment("III 阶每命中一刀刻多少命痕")
                .defineInRange("scar_per_hit_3", 2.0, 0.0, 1_000_000.0);
        SCARRED_EDGE_SCAR_4 = b.comment("IV 阶每命中一刀刻多少命痕")
                .defineInRange("scar_per_hit_4", 3.0, 0.0, 1_000_000.0);
        SCARRED_EDGE_SCAR_5 = b.comment("V 阶每命中一刀刻多少命痕")
                .defineInRange("scar_per_hit_5", 4.5, 0.0, 1_000_000.0);
        SCARRED_EDGE_STAGE5_RATIO = b.comment("V 阶专属：按目标当前生效上限的百分比刻命痕（0.05 = 5%）。",
                        "实际刻痕量 = max(scar_per_hit_5, 当前生效上限 x 这个比例)。",
                        "取 max 是为了让小怪保持原样 —— 上限 90 以下的目标永远用 scar_per_hit_5。",
                        "设成 0 就等于关掉这个百分比，退回纯固定值。")
                .defineInRange("stage5_scar_ratio", 0.05, 0.0, 1.0);
        b.pop();

        // Pushed without a comment() call, so this section gets no header text in the file, unlike
        // the others.
        b.push("star_eclipse");
        STAR_ECLIPSE_ENABLED = b.comment("黑日的「星蚀」：被技能命中时垒层，每层让你受伤更多。",
                        "它不是状态效果，牛奶 / 净化 / 免疫负面效果都清不掉。")
                .define("enabled", true);
        STAR_ECLIPSE_PER_LAYER = b.comment("每层增加多少受伤（0.10 = 每层 +10%）。")
                .defineInRange("per_layer", 0.10, 0.0, 10.0);
        STAR_ECLIPSE_MAX_LAYERS = b.comment("最多几层（10 层 x 10% = 最多 2 倍受伤）。")
                .defineInRange("max_layers", 10, 0, 1000);
        STAR_ECLIPSE_GRACE_SECONDS = b.comment("脱战多少秒之后才开始掉层。",
                        "被命中的那一刻会把这个计时往后推 ✗ 所以「一直在挨打」= 一直不掉。")
                .defineInRange("grace_seconds", 10, 0, 3600);
        STAR_ECLIPSE_DECAY_SECONDS = b.comment("开始掉落之后，每几秒掉一层。")
                .defineInRange("decay_seconds", 3, 1, 3600);
        STAR_ECLIPSE_MERGE_TICKS = b.comment("多段命中的合并窗口（刻）：同一次技能的两半（撕裂 + 热寂）只算一层。",
                        "默认 10 刻（0.5 秒）✗ 调大 = 叠得更慢。")
                .defineInRange("merge_ticks", 10, 0, 200);
        CROWN_REDUCTION_PER_LAYER = b.comment("佩戴星蚀之冠时，每层星蚀改为减免多少受伤（0.05 = 每层 -5%）。",
                        "最低压到 0.5 倍受伤（10 层 = -50%）。")
                .defineInRange("crown_reduction_per_layer", 0.05, 0.0, 1.0);
        CROWN_COOLDOWN_SECONDS = b.comment("摘下星蚀之冠后的冷却（秒）：这段时间叠不上星蚀。")
                .defineInRange("crown_cooldown_seconds", 30, 0, 3600);
        b.pop();

        // Runs after the final pop, once every static final handle above has been assigned. A
        // define placed after this line would not be part of SPEC.
        SPEC = b.build();
    }

    /**
     * The class holds only static members, so the private constructor prevents any instance from
     * being created.
     */
    private EternityConfig() {}
}
