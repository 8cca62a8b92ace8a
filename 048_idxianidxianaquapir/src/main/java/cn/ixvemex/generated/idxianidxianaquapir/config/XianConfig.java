/*
 * Defines the spell settings as one Forge config specification, plus a normalized read of the
 * barrier repel list. The static block walks a single builder through named sections, giving each
 * entry a default and either a numeric range or a validator. It stores the returned value handles
 * in public static final fields, and callers read current values through get(). After the last
 * section is closed it freezes the builder into SPEC. repelledEntities layers a small cache over
 * one list entry, which is parsed again only when the config hands back a different list object.
 */
package cn.ixvemex.generated.idxianidxianaquapir.config;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * 仙法核心数值表。
 * <p>
 * 集中管理两类数字：
 * <ul>
 *   <li><b>机制参数</b>：各仙术的伤害 / 直径 / 持续 tick / 冷却 tick 基础值。</li>
 *   <li><b>咒力消耗</b>：五雷正法单次释放的咒力基础值与按等级的线性追加。</li>
 * </ul>
 */
public final class XianConfig {
  /**
   * The built specification holding every entry below; it is assigned last, after all sections
   * have been pushed and popped.
   */
  public static final ForgeConfigSpec SPEC;

  /** 通用：是否允许被法术反制取消（默认 false，仙法不可反制） */
  public static final ForgeConfigSpec.BooleanValue XIAN_SPELLS_CAN_BE_COUNTERED;

  /** 绝对结界：额外排斥到界外的生物 ID 名单（支持 *），名单内生物即使是中立/友方也会被推出结界 */
  public static final ForgeConfigSpec.ConfigValue<List<? extends String>> BARRIER_REPELLED_ENTITIES;

  /** 〖真仙降世〗：降世光束爆炸是否破坏方块（默认 true） */
  public static final ForgeConfigSpec.BooleanValue LIGHT_BEAM_BREAKS_BLOCKS;
  /** 〖真仙降世〗：单次光束发射间隔 tick（默认 20 = 1s） */
  public static final ForgeConfigSpec.IntValue LIGHT_BEAM_COOLDOWN_TICKS;
  /** 〖真仙降世〗：单级光束真实伤害基础值（实际 = 基础值 × 仙临等级） */
  public static final ForgeConfigSpec.IntValue LIGHT_BEAM_BASE_TRUE_DAMAGE;

  /** 仙临 BUFF 基础持续 tick */
  public static final ForgeConfigSpec.IntValue IMMORTAL_PRESENCE_BASE_TICKS;
  /** 仙临每级追加 tick */
  public static final ForgeConfigSpec.IntValue IMMORTAL_PRESENCE_TICKS_PER_LEVEL;
  /** 真实之眼每级持续 tick */
  public static final ForgeConfigSpec.IntValue DESTRUCTION_EYE_DURATION_TICKS_PER_LEVEL;
  /** 绝对结界基础持续 tick */
  public static final ForgeConfigSpec.IntValue BARRIER_DURATION_BASE_TICKS;
  /** 绝对结界每级追加 tick */
  public static final ForgeConfigSpec.IntValue BARRIER_DURATION_TICKS_PER_LEVEL;
  /** 法身每级持续 tick（实际 = 基础值 × 等级） */
  public static final ForgeConfigSpec.IntValue FA_TIAN_XIANG_DI_DURATION_TICKS_PER_LEVEL;
  /** 青元护盾每级持续 tick（实际 = 基础值 × 等级 × 法术强度；默认 500 = 25s/级） */
  public static final ForgeConfigSpec.IntValue QING_YUAN_DURATION_TICKS_PER_LEVEL;
  /** 甘露持续 tick，固定值。 */
  public static final ForgeConfigSpec.IntValue SWEET_DEW_TICKS;

  /** 真仙降世冷却 tick */
  public static final ForgeConfigSpec.IntValue IMMORTAL_PRESENCE_COOLDOWN_TICKS;
  /** 破灭法目冷却 tick */
  public static final ForgeConfigSpec.IntValue DESTRUCTION_EYE_COOLDOWN_TICKS;
  /** 绝对结界冷却 tick（从收回或结界到期时开始计算，默认 3600） */
  public static final ForgeConfigSpec.IntValue BARRIER_COOLDOWN_TICKS;

  // ──── 各法独立冷却 ────
  /** 法天象地冷却 tick */
  public static final ForgeConfigSpec.IntValue FA_TIAN_XIANG_DI_COOLDOWN_TICKS;
  /** 五雷正法冷却 tick */
  public static final ForgeConfigSpec.IntValue WU_LEI_COOLDOWN_TICKS;
  /** 青元护体冷却 tick */
  public static final ForgeConfigSpec.IntValue QING_YUAN_HU_TI_COOLDOWN_TICKS;
  /** 回元术冷却 tick */
  public static final ForgeConfigSpec.IntValue HUI_YUAN_SHU_COOLDOWN_TICKS;

  // ──── 五雷正法的咒力 / 数值参数 ────
  /** 五雷正法基础咒力消耗 */
  public static final ForgeConfigSpec.IntValue WU_LEI_MANA_BASE;
  /** 五雷正法每级追加咒力消耗 */
  public static final ForgeConfigSpec.IntValue WU_LEI_MANA_COST_PER_LEVEL;
  /** 雷劫云基础直径（格） */
  public static final ForgeConfigSpec.IntValue WU_LEI_CLOUD_BASE_DIAMETER;
  /** 雷劫云每级直径（格：实际 = base + per×level） */
  public static final ForgeConfigSpec.IntValue WU_LEI_CLOUD_DIAMETER_PER_LEVEL;
  /** 雷劫云直径上限（格；上限 256 对应半径 128，与 Core 一致） */
  public static final ForgeConfigSpec.IntValue WU_LEI_CLOUD_DIAMETER_CAP;
  /** 基础落雷伤害基础值（默认 0） */
  public static final ForgeConfigSpec.DoubleValue WU_LEI_STRIKE_BASE_DAMAGE;
  /** 基础落雷每级追加（实际 = (基础值 + 每级 × level) × 法术强度；默认 5） */
  public static final ForgeConfigSpec.DoubleValue WU_LEI_STRIKE_DAMAGE_PER_LEVEL;
  /** 紫霄神雷固定段 = 基础值 × 基础落雷（默认 2.0） */
  public static final ForgeConfigSpec.DoubleValue WU_LEI_DIVINE_DAMAGE_MULTIPLIER;
  /** 灭世光柱单轮伤害基础值（默认 15） */
  public static final ForgeConfigSpec.DoubleValue WU_LEI_FINALE_BASE_DAMAGE;
  /** 灭世光柱每级追加（实际 = (基础值 + 每级 × level) × 法术强度；默认 10） */
  public static final ForgeConfigSpec.DoubleValue WU_LEI_FINALE_DAMAGE_PER_LEVEL;

  // ──── 五雷正法闪烁节奏 ────
  /** 一波雷的持续窗口 tick（该波闪电在此窗口内陆续劈下） */
  public static final ForgeConfigSpec.IntValue WU_LEI_WAVE_DURATION;
  /** 两波之间的静默 tick */
  public static final ForgeConfigSpec.IntValue WU_LEI_WAVE_INTERVAL;
  /** 一次爆发连打几波 */
  public static final ForgeConfigSpec.IntValue WU_LEI_WAVES_PER_BURST;
  /** 爆发后的长间歇 tick */
  public static final ForgeConfigSpec.IntValue WU_LEI_REST_DURATION;
  /** 长间歇的随机浮动 ±tick */
  public static final ForgeConfigSpec.IntValue WU_LEI_REST_JITTER;
  /** 同波相邻闪电的最小间隔 tick（挤不下时自动压缩） */
  public static final ForgeConfigSpec.IntValue WU_LEI_BOLT_MIN_GAP;
  /** 每波闪电数的强度曲线：crescendo / uniform / decrescendo / random */
  public static final ForgeConfigSpec.ConfigValue<String> WU_LEI_INTENSITY_CURVE;

  // ──── 神雷锁定门槛 + 紫霄神雷按百分比固定段 ────
  /** 神雷锁定门槛（最大生命值）：达到该值的生物才会被锁链锁定 */
  public static final ForgeConfigSpec.DoubleValue DIVINE_THUNDER_MIN_HEALTH;
  /** 紫霄神雷固定段按最大生命抽取的百分比（1.0 = 1%） */
  public static final ForgeConfigSpec.DoubleValue DIVINE_THUNDER_HEALTH_PERCENT;
  /** 紫霄神雷百分比段的保底伤害 */
  public static final ForgeConfigSpec.DoubleValue DIVINE_THUNDER_HEALTH_FLOOR;

  static {
    // All entries share this builder, so the push/pop pairs below decide each key's section path.
    // For example, cooldownTicks ends up as immortalPresenceBeam.cooldownTicks.
    ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
    b.push("general");
    XIAN_SPELLS_CAN_BE_COUNTERED = b
        .comment("仙法法术是否会被法术反制取消。默认值：false。")
        .define("xianSpellsCanBeCountered", false);
    // The validator runs on each list element: an element passes only if it is a String with at
    // least one non-whitespace character. An empty list is allowed outright, so by default no
    // extra entities are repelled.
    BARRIER_REPELLED_ENTITIES = b
        .comment("绝对结界的额外排斥名单：填生物 ID（支持 * 通配符），名单内生物即使是中立/友方也会被推出结界。")
        .comment("只推走、不吃反击伤害。默认值：空列表。")
        .defineListAllowEmpty("barrierRepelledEntities", List.of(),
            value -> value instanceof String text && !text.isBlank());
    // Each pop closes the most recent push; an unbalanced pair would nest every later key one
    // section too deep and change its path in the file.
    b.pop();
    b.push("immortalPresenceBeam");
    LIGHT_BEAM_BREAKS_BLOCKS = b
        .comment("真仙降世光束的爆炸是否破坏方块。默认值：true。")
        .define("breaksBlocks", true);
    LIGHT_BEAM_COOLDOWN_TICKS = b
        .comment("光束发射间隔（tick）。默认值：20。")
        .defineInRange("cooldownTicks", 20, 0, 1_200_000);
    LIGHT_BEAM_BASE_TRUE_DAMAGE = b
        .comment("光束每级真实伤害 = 基础值 × 仙临等级。默认值：50。")
        .defineInRange("baseTrueDamage", 50, 0, 1_000_000);
    b.pop();
    b.push("spellDurations");
    IMMORTAL_PRESENCE_BASE_TICKS = b
        .comment("仙临基础持续（tick）。实际 = 基础值 + 每级追加 × 等级。默认值：900（45 秒）。")
        .defineInRange("immortalPresenceBaseTicks", 900, 0, 12_000_000);
    IMMORTAL_PRESENCE_TICKS_PER_LEVEL = b
        .comment("仙临每级追加（tick）。默认值：300（15 秒）。")
        .defineInRange("immortalPresencePerLevelTicks", 300, 0, 12_000_000);
    // The minimum here is 1, while the base-tick entries around it allow 0. A per-level value
    // therefore can never be zero through this entry.
    DESTRUCTION_EYE_DURATION_TICKS_PER_LEVEL = b
        .comment("真实之眼每级持续（tick）：实际 = 基础值 × 等级 × 法术强度。默认值：300。")
        .defineInRange("destructionEyePerLevel", 300, 1, 12_000_000);
    BARRIER_DURATION_BASE_TICKS = b
        .comment("绝对结界基础持续（tick）：实际 =（基础值 + 每级追加 × 等级）× 法术强度。默认值：600。")
        .defineInRange("absoluteBarrierBase", 600, 0, 12_000_000);
    BARRIER_DURATION_TICKS_PER_LEVEL = b
        .comment("绝对结界每级追加（tick）。默认值：600。")
        .defineInRange("absoluteBarrierPerLevel", 600, 0, 12_000_000);
    FA_TIAN_XIANG_DI_DURATION_TICKS_PER_LEVEL = b
        .comment("法身每级持续（tick）：实际 = 基础值 × 等级。默认值：600。")
        .defineInRange("faTianXiangDiPerLevel", 600, 1, 12_000_000);
    QING_YUAN_DURATION_TICKS_PER_LEVEL = b
        .comment("青元护盾每级持续（tick）：实际 = 基础值 × 等级 × 法术强度。默认值：500（25 秒/级）。")
        .defineInRange("qingYuanPerLevel", 500, 1, 12_000_000);
    SWEET_DEW_TICKS = b
        .comment("甘露持续（tick），固定值。默认值：1800（90 秒）。")
        .defineInRange("sweetDewTicks", 1800, 1, 12_000_000);
    b.pop();
    // Every cooldown in this section accepts 0 through 12,000,000 ticks, so a cooldown can be
    // configured off entirely.
    b.push("spellCooldowns");
    IMMORTAL_PRESENCE_COOLDOWN_TICKS = b
        .comment("真仙降世冷却（tick）。默认值：12000（600 秒）。")
        .defineInRange("immortalPresence", 12000, 0, 12_000_000);
    DESTRUCTION_EYE_COOLDOWN_TICKS = b
        .comment("破灭法目冷却（tick）。默认值：2400（120 秒）。")
        .defineInRange("destructionEye", 2400, 0, 12_000_000);
    BARRIER_COOLDOWN_TICKS = b
        .comment("绝对结界冷却（tick）：从收回或结界到期时开始计算。默认值：3600（180 秒）。")
        .defineInRange("absoluteBarrier", 3600, 0, 12_000_000);
    FA_TIAN_XIANG_DI_COOLDOWN_TICKS = b
        .comment("法天象地冷却（tick）。默认值：6000（300 秒）。")
        .defineInRange("faTianXiangDi", 6000, 0, 12_000_000);
    WU_LEI_COOLDOWN_TICKS = b
        .comment("五雷正法冷却（tick）。默认值：12000（600 秒）。")
        .defineInRange("wuLeiZhengFa", 12000, 0, 12_000_000);
    QING_YUAN_HU_TI_COOLDOWN_TICKS = b
        .comment("青元护体冷却（tick）。默认值：2400（120 秒）。")
        .defineInRange("qingYuanHuTi", 2400, 0, 12_000_000);
    HUI_YUAN_SHU_COOLDOWN_TICKS = b
        .comment("回元术冷却（tick）。默认值：3000（150 秒）。")
        .defineInRange("huiYuanShu", 3000, 0, 12_000_000);
    b.pop();
    b.push("wuLeiZhengFa");
    WU_LEI_MANA_BASE = b
        .comment("五雷正法法力基础值。默认值：400。")
        .defineInRange("manaBase", 400, 0, 10_000_000);
    WU_LEI_MANA_COST_PER_LEVEL = b
        .comment("五雷正法法力每级追加：实际 = 基础值 + 每级追加 × 等级。默认值：200。")
        .defineInRange("manaCostPerLevel", 200, 0, 10_000_000);
    // The cloud base diameter may be 0, but the per-level step and the cap below both have a floor
    // of 16.
    WU_LEI_CLOUD_BASE_DIAMETER = b
        .comment("雷云基础直径（格）。默认值：32。")
        .defineInRange("cloudBaseDiameter", 32, 0, 4096);
    // The minimum of 16 means each level adds at least 16 blocks of diameter; smaller values fall
    // outside the range.
    WU_LEI_CLOUD_DIAMETER_PER_LEVEL = b
        .comment("雷云每级直径（格）：实际 = min(基础值 + 每级追加 × 等级, 上限)。默认值：32。")
        .defineInRange("cloudDiameterPerLevel", 32, 16, 4096);
    // Both bounds of the range are tight, 16 to 256, so the configured cap can never exceed 256
    // blocks, whatever the per-level growth would reach.
    WU_LEI_CLOUD_DIAMETER_CAP = b
        .comment("雷云直径上限（格）。默认值：256；上限 256 对应半径 128，与 Core 视觉/查询一致。")
        .defineInRange("cloudDiameterCap", 256, 16, 256);
    // The double ranges below bound only each stored number. They do not limit any product formed
    // from them, such as the per-level value times the level.
    WU_LEI_STRIKE_BASE_DAMAGE = b
        .comment("基础落雷伤害的基础值。默认值：0.0。")
        .defineInRange("strikeBaseDamage", 0.0, 0.0, 1_000_000.0);
    WU_LEI_STRIKE_DAMAGE_PER_LEVEL = b
        .comment("基础落雷每级追加：实际 =（基础值 + 每级追加 × 等级）× 法术强度。默认值：5.0。")
        .defineInRange("strikeDamagePerLevel", 5.0, 0.0, 1_000_000.0);
    WU_LEI_DIVINE_DAMAGE_MULTIPLIER = b
        .comment("紫霄神雷固定段 = 基础值 × 基础落雷。默认值：2.0。")
        .defineInRange("divineDamageMultiplier", 2.0, 0.0, 1000.0);
    WU_LEI_FINALE_BASE_DAMAGE = b
        .comment("灭世光柱单轮伤害的基础值。默认值：15.0。")
        .defineInRange("finaleBaseDamage", 15.0, 0.0, 1_000_000.0);
    WU_LEI_FINALE_DAMAGE_PER_LEVEL = b
        .comment("灭世光柱每级追加：实际 =（基础值 + 每级追加 × 等级）× 法术强度。默认值：10.0。")
        .defineInRange("finaleDamagePerLevel", 10.0, 0.0, 1_000_000.0);
    b.pop();
    b.push("wuLeiZhengFaRhythm");
    // The wave window has a floor of 5 ticks, while the gap between waves and the rest may both be
    // 0, so back-to-back waves with no pause are valid settings.
    WU_LEI_WAVE_DURATION = b
        .comment("一波雷的持续窗口（tick）：该波闪电在此窗口内陆续劈下。默认值：24。")
        .defineInRange("waveDuration", 24, 5, 200);
    WU_LEI_WAVE_INTERVAL = b
        .comment("两波之间的静默（tick）。默认值：16。")
        .defineInRange("waveInterval", 16, 0, 200);
    // The allowed range is 1 to 8, so at least one wave is always configured per burst.
    WU_LEI_WAVES_PER_BURST = b
        .comment("一次爆发连打几波。默认值：3。")
        .defineInRange("wavesPerBurst", 3, 1, 8);
    WU_LEI_REST_DURATION = b
        .comment("爆发后的长间歇（tick）。默认值：34。")
        .defineInRange("restDuration", 34, 0, 400);
    // Jitter is capped at 100 ticks and the rest at 400. Both may be set independently, so the
    // jitter can be larger than the rest itself, for example a rest of 10 with a jitter of 20.
    WU_LEI_REST_JITTER = b
        .comment("长间歇的随机浮动（±tick）。默认值：20。")
        .defineInRange("restJitter", 20, 0, 100);
    WU_LEI_BOLT_MIN_GAP = b
        .comment("同波相邻闪电的最小间隔（tick），挤不下时自动压缩。默认值：2。")
        .defineInRange("boltMinGap", 2, 1, 20);
    // The validator compares with equals, so matching is exact and case-sensitive. "crescendo"
    // passes, but "Crescendo" or " uniform" fails validation.
    WU_LEI_INTENSITY_CURVE = b
        .comment("每波闪电数的强度曲线：crescendo / uniform / decrescendo / random。默认值：crescendo。")
        .define("intensityCurve", "crescendo", value -> value instanceof String s
            && (s.equals("crescendo") || s.equals("uniform") || s.equals("decrescendo") || s.equals("random")));
    b.pop();
    b.push("divineThunder");
    DIVINE_THUNDER_MIN_HEALTH = b
        .comment("神雷锁定门槛（最大生命值）：达到该值的生物才会被锁链锁定。默认值：100.0。")
        .defineInRange("minHealth", 100.0, 0.0, 1_000_000.0);
    // The unit is a percent of maximum health, and the range is 0 to 100.0. A value of 1.0 means
    // one hundredth of max health, so a creature with 200 max health gives 2.0.
    DIVINE_THUNDER_HEALTH_PERCENT = b
        .comment("紫霄神雷按最大生命抽取的百分比（1.0 = 1%）。默认值：1.0。")
        .defineInRange("healthPercent", 1.0, 0.0, 100.0);
    DIVINE_THUNDER_HEALTH_FLOOR = b
        .comment("紫霄神雷百分比段的保底伤害。默认值：0.0。")
        .defineInRange("healthFloor", 0.0, 0.0, 1_000_000.0);
    b.pop();
    // build() comes after the final pop, once every field above has been assigned a handle.
    SPEC = b.build();
  }

  /** 已解析的排斥名单缓存（每次读取校验配置源是否变化，没变就直接返回缓存） */
  private static List<String> repelledCache = List.of();
  /**
   * Holds the list object last parsed; it starts as null, so the first call never matches and
   * always parses.
   */
  private static List<? extends String> repelledSource;

  /** 绝对结界排斥名单：trim+小写后的非空 ID 列表 */
  public static List<String> repelledEntities() {
    // The check that follows compares by reference, not by contents. A new list object with equal
    // elements still triggers a re-parse, while the same object is served from the cache without a
    // re-parse.
    List<? extends String> source = BARRIER_REPELLED_ENTITIES.get();
    if (source == repelledSource) {
      return repelledCache;
    }
    // Sized to the source list; entries that are dropped below only leave unused capacity.
    List<String> parsed = new ArrayList<>(source.size());
    for (String entry : source) {
      // Null elements are skipped rather than causing an exception on trim().
      if (entry == null) {
        continue;
      }
      // Normalizes with the root locale, so lowercasing does not depend on the default locale. For
      // example, "  Minecraft:Zombie " becomes "minecraft:zombie", while a whitespace-only entry
      // trims to empty and is dropped.
      String text = entry.trim().toLowerCase(Locale.ROOT);
      if (!text.isEmpty()) {
        parsed.add(text);
      }
    }
    // The result is stored as an unmodifiable copy, so callers cannot alter the shared cached
    // list.
    repelledCache = List.copyOf(parsed);
    // The source is recorded only after the cache is filled, so the identity check above matches
    // only once parsing has finished.
    repelledSource = source;
    return repelledCache;
  }

  /**
   * A private constructor keeps the class from being instantiated; all access goes through static
   * members.
   */
  private XianConfig() {
  }
}
