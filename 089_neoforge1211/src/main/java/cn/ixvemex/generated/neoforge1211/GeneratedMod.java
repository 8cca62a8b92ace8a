/*
 * Lets configured non-player mobs cast spells from a spell library reached only through
 * reflection, and filters the damage, heals and beneficial effects those casts produce. On each
 * server-side living tick, onEntityTick takes a per-game-time settings snapshot and decides
 * whether the mob's type casts. It then either advances a running cast through tickCasting, or
 * runs the ready check, pool resolution, targeting and role choice before startCast. Timers, the
 * locked target and the last spell live in a compound in the entity's persistent data. Static
 * state shared across entities holds the snapshot, the resolve and reflection caches, and the buff
 * filter window read by the heal and effect handlers.
 */
package cn.ixvemex.generated.neoforge1211;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

@Mod("minecraft_neoforge1_21_1")
public final class GeneratedMod {
    public static final String MOD_ID = "minecraft_neoforge1_21_1";
    /**
     * STATE_KEY names a compound inside the entity's persistent data, and NEXT_CAST_GAME_TIME
     * through LEGACY_NEXT_CAST_TICKS are keys inside that compound. MANAGED_KEY is an int written
     * straight into the persistent data, set to 1 once this code has started a cast for the mob.
     */
    private static final String STATE_KEY = "minecraft_neoforge1_21_1.spellcaster";
    private static final String MANAGED_KEY = "minecraft_neoforge1_21_1.managedCaster";
    /**
     * Absolute game time at which the shared cadence next allows a cast. COOLDOWN_TICKS keeps the
     * length that produced it, so readyToCast can clamp against it when respectSpellCooldown is
     * on.
     */
    private static final String NEXT_CAST_GAME_TIME = "nextCastGameTime";
    private static final String COOLDOWN_TICKS = "cooldownTicks";
    /**
     * Runtime entity id of the locked target, or -1 when there is none; startCast writes one or
     * the other before each cast it starts.
     */
    private static final String LOCKED_TARGET = "lockedTargetId";
    /**
     * CAST_ROLE, LAST_SPELL and LAST_SPELL_INTERVAL are written when a cast starts and read when
     * it ends, so the buff filter and the per-spell cooldown still act across the many ticks a
     * cast lasts.
     */
    private static final String CAST_ROLE = "castRole";
    private static final String LAST_SPELL = "lastSpell";
    private static final String LAST_SPELL_INTERVAL = "lastSpellIntervalSeconds";
    /**
     * Nested compound mapping a spell id to the game time its own interval ends; only spells
     * written with a #seconds interval get entries.
     */
    private static final String SPELL_NEXT_CAST = "spellNextCastGameTime";
    /**
     * Game time before which the mob skips spell selection: 10 ticks after a failed start, or 20
     * ticks after its casting spell no longer resolved in the registry.
     */
    private static final String CAST_RETRY_AT = "castRetryAtGameTime";
    /**
     * Remaining-tick count from an older save layout; readyToCast converts it once into
     * NEXT_CAST_GAME_TIME and deletes it.
     */
    private static final String LEGACY_NEXT_CAST_TICKS = "nextCastTicks";

    /**
     * The spell library is referenced only by these class names and reached through reflection, so
     * the game loads without it; every use sits inside catches that skip the feature when a class
     * or method cannot be found.
     */
    private static final String MAGIC_DATA_CLASS = "io.redspace.ironsspellbooks.api.magic.MagicData";

    private static final String SPELL_REGISTRY_CLASS = "io.redspace.ironsspellbooks.api.registry.SpellRegistry";

    private static final String CAST_SOURCE_CLASS = "io.redspace.ironsspellbooks.api.spells.CastSource";

    private static final String SELECTION_MANAGER_CLASS = "io.redspace.ironsspellbooks.api.magic.SpellSelectionManager";

    private static final String MOB_AIMING_DATA_CLASS = "io.redspace.ironsspellbooks.spells.CastingMobAimingData";

    private static final String SPELL_HEAL_EVENT_CLASS = "io.redspace.ironsspellbooks.api.events.SpellHealEvent";

    /**
     * Damage types whose registry key lives in this namespace count as spell damage in
     * isSpellDamage, alongside the dedicated damage source class.
     */
    private static final String SPELL_SCHOOL_NAMESPACE = "irons_spellbooks";

    /**
     * How many ticks past the last openBuffFilter call the support caster still counts as the
     * source of heals and beneficial effects that name no living source.
     */
    private static final int BUFF_FILTER_GRACE_TICKS = 20;

    /**
     * Shared by the seconds config default and effectiveIntervalSeconds, which treats a configured
     * value within 1e-6 of it as untouched.
     */
    private static final double DEFAULT_INTERVAL_SECONDS = 5.0;

    private static final ModConfigSpec.Builder CONFIG_BUILDER = new ModConfigSpec.Builder();

    private static final ModConfigSpec.BooleanValue ENABLE_ALL_MOBS = CONFIG_BUILDER
        .comment("是否让所有 Mob 获得施法能力；启用后仍会跳过玩家。")
        .define("enableAllMobs", false);

    /**
     * The validator accepts any non-blank string, so entries are not checked against the entity
     * registry; configForEntity simply compares them with the registry key of each ticking mob.
     */
    private static final ModConfigSpec.ConfigValue<List<? extends String>> ENABLED_ENTITY_TYPES = CONFIG_BUILDER
        .comment("允许施法的实体 ID，支持原版和其他模组实体，例如 minecraft:zombie。")
        .defineList("enabledEntityTypes", List.of(
            "minecraft:zombie", "minecraft:skeleton", "minecraft:stray", "minecraft:husk",
            "minecraft:drowned", "minecraft:spider", "minecraft:cave_spider", "minecraft:pillager",
            "minecraft:vindicator", "minecraft:evoker"
        ), () -> "", value -> value instanceof String text && !text.trim().isEmpty());

    /**
     * Each entry may hold several comma-separated spells; parseConfiguredSpells splits them, and a
     * repeated id keeps its first position but takes the later entry's settings.
     */
    private static final ModConfigSpec.ConfigValue<List<? extends String>> GLOBAL_SPELL_POOL = CONFIG_BUILDER
        .comment("全局默认法术池，格式 spell_id@level~role#间隔秒。~role 与 #间隔秒 都可省略，role 取 auto/attack/support/self（自用：末影闪避这类自保法术，接战即放）；间隔秒填 0 或省略表示跟随全局节奏。")
        .defineList("globalSpellPool", List.of("irons_spellbooks:magic_missile@1", "irons_spellbooks:firebolt@1", "irons_spellbooks:ray_of_frost@1"), () -> "", value -> value instanceof String text && !text.trim().isEmpty());

    /**
     * Entries take the form entity_id=spells. The validator only demands an equals sign, and
     * hasOverrideFor and configuredSpells split on its first occurrence.
     */
    private static final ModConfigSpec.ConfigValue<List<? extends String>> ENTITY_SPELL_OVERRIDES = CONFIG_BUILDER
        .comment("旧版实体专用法术池，仅用于兼容读取，新的 entitySpellConfigs 优先。")
        .defineList("entitySpellOverrides", List.of(), () -> "", value -> value instanceof String text && text.contains("="));

    /**
     * Parsed by EntitySpellConfig.parse, which also accepts older field layouts; a line that fails
     * to parse is dropped without notice.
     */
    private static final ModConfigSpec.ConfigValue<List<? extends String>> ENTITY_SPELL_CONFIGS = CONFIG_BUILDER
        .comment("每个生物的独立配置，格式 entity_id|v4|spell@level~role#间隔秒,...|间隔秒|需要目标|仅劣势放辅助|锁定目标|不伤无敌意|增益不给敌方。单法术的 #间隔秒 一旦填写就完全独立计时，不受前面两级间隔约束。")
        .defineList("entitySpellConfigs", List.of(), () -> "", value -> value instanceof String text && text.contains("|"));

    private static final ModConfigSpec.DoubleValue CAST_INTERVAL_SECONDS = CONFIG_BUILDER
        .comment("全局施法节奏，单位为秒，可以填小数（例如 0.5 表示半秒）。它管的是“没有单独配间隔的法术”；给某个法术单独配了间隔后，那个法术自己计时，不再受这里和生物间隔的限制。")
        .defineInRange("castIntervalSeconds", DEFAULT_INTERVAL_SECONDS, 0.1, 600.0);

    // 兼容旧配置文件用的镜像键：保存时会写入与 castIntervalSeconds 等值的 tick 数，
    // 旧配置文件只有该键且改过值时会自动迁移成秒。请勿手动依赖它。
    private static final ModConfigSpec.IntValue CAST_INTERVAL_TICKS = CONFIG_BUILDER
        .comment("兼容旧配置用的镜像键：保存时会写入与 castIntervalSeconds 等值的 tick 数，旧配置文件只有该键且改过值时会自动迁移成秒。请勿手动依赖它。")
        .defineInRange("castIntervalTicks", 100, 1, 12000);

    private static final ModConfigSpec.BooleanValue REQUIRE_TARGET = CONFIG_BUILDER
        .comment("攻击法术在开始吟唱前是否必须拥有有效的敌方目标。")
        .define("requireTarget", true);

    private static final ModConfigSpec.BooleanValue BENEFIT_ONLY_WHEN_DISADVANTAGED = CONFIG_BUILDER
        .comment("辅助/增益型法术是否只在自身处于劣势（血量偏低、带有负面效果、或正被追打）时释放。")
        .define("benefitOnlyWhenDisadvantaged", true);

    private static final ModConfigSpec.IntValue DISADVANTAGED_HEALTH_PERCENT = CONFIG_BUILDER
        .comment("判定为“劣势”的血量百分比阈值：当前血量低于最大血量的该百分比时视为劣势（1-100）。")
        .defineInRange("disadvantagedHealthPercent", 60, 1, 100);

    private static final ModConfigSpec.BooleanValue LOCK_ON_TARGET = CONFIG_BUILDER
        .comment("施放攻击法术时是否锁定并转向敌方目标，使弹道类法术确实朝该目标飞去。")
        .define("lockOnTarget", true);

    private static final ModConfigSpec.BooleanValue SPARE_UNHOSTILE_TARGETS = CONFIG_BUILDER
        .comment("是否让本模组接管的施法者对“没有敌意”的角色造成不了任何法术伤害。开启后，只有把该生物视为敌人（正在打它、被它锁定、或本身就是它的AI目标）的角色才会吃到法术伤害。")
        .define("spareUnhostileTargets", true);

    private static final ModConfigSpec.BooleanValue BUFFS_IGNORE_HOSTILES = CONFIG_BUILDER
        .comment("增益魔法是否对敌对生物无效：开启后，本模组接管的施法者产生的正面效果（范围治疗、治疗云、增益 buff 等）只对自己、友方与中立方生效，与施法者敌对的生物不再吃到任何法术治疗或 buff。修复“我方生物的范围增益也给敌对生物套上buff”的问题；关掉它则恢复为原来的无差别生效。")
        .define("buffsIgnoreHostiles", true);

    private static final ModConfigSpec.BooleanValue RESPECT_SPELL_COOLDOWN = CONFIG_BUILDER
        .comment("是否额外尊重法术自带冷却。关闭时施法间隔就是唯一上限，改小间隔会立刻生效；开启时长冷却法术会在间隔之外再多等一段它自身的冷却。")
        .define("respectSpellCooldown", false);

    private static final ModConfigSpec.BooleanValue TOP_UP_CASTER_MANFA = CONFIG_BUILDER
        .comment("是否在施法前为接管的生物补足法力。很多法术的吟唱前置检查会看法术消耗的法力，生物自身法力为 0 会导致这类法术永远放不出来。")
        .define("topUpCasterMana", true);

    /**
     * A range of zero turns off the area scan in findTarget, leaving only the remembered combat
     * partners as candidates.
     */
    private static final ModConfigSpec.DoubleValue TARGET_SCAN_RANGE = CONFIG_BUILDER
        .comment("在没有 AI 目标时，为攻击法术扫描敌方角色的半径（格）。设为 0 表示只用生物自身的 AI 目标。")
        .defineInRange("targetScanRange", 24.0, 0.0, 128.0);

    /**
     * Built after every define call so the spec holds all values; the constructor registers it as
     * the COMMON config.
     */
    private static final ModConfigSpec COMMON_CONFIG = CONFIG_BUILDER.build();

    /**
     * Snapshot of every config value used by the tick and event handlers, rebuilt by
     * settingsForTick whenever the game time changes. typeConfigs belongs to the snapshot, so
     * per-type caster decisions are dropped and remade along with it.
     */
    static final class GlobalSettings {
        boolean enableAllMobs;
        boolean requireTarget;
        boolean benefitOnlyWhenDisadvantaged;
        boolean lockOnTarget;
        boolean spareUnhostileTargets;
        boolean buffsIgnoreHostiles;
        boolean respectSpellCooldown;
        boolean topUpCasterMana;
        int disadvantagedHealthPercent;
        double castIntervalSeconds;
        double targetScanRange;
        List<String> entityTypes = new ArrayList<>();
        List<String> legacyOverrides = new ArrayList<>();
        List<ConfiguredSpell> globalSpells = new ArrayList<>();
        String globalPoolKey = "";
        Map<String, EntitySpellConfig> entityConfigs = new LinkedHashMap<>();
        // 本节拍内按实体类型缓存的决策结果（EntitySpellConfig 或 NOT_CASTER）。
        final Map<String, EntitySpellConfig> typeConfigs = new LinkedHashMap<>();
    }

    // 缓存里的"不是施法者"哨兵，不作为实际解析结果返回给调用方。
    private static final EntitySpellConfig NOT_CASTER =
        new EntitySpellConfig("", List.of(), 0.0, 0, 0, 0, 0, 0);

    // GlobalSettings 按 gameTime 变化；按生物类型缓存只能跟着它一起重置。
    private static long settingsGameTime = Long.MIN_VALUE;

    /**
     * Snapshot reused by every caller within the same game time; it is replaced, together with its
     * typeConfigs cache, when the time changes.
     */
    private static GlobalSettings settingsCache;

    /**
     * Stays false until registerSpellHealListener succeeds; while it is false, onEntityTick
     * retries the registration on every server-side living tick.
     */
    private static boolean spellHealListenerRegistered;

    /**
     * Once the per-spell cooldown table grows past this many keys, applyOwnCooldown drops the
     * expired ones. Entries still running are kept, so the table can stay above this size.
     */
    private static final int MAX_OWN_COOLDOWN_ENTRIES = 64;

    /**
     * Reads each config value once into a new snapshot. Entity type ids are trimmed and blank ones
     * dropped, the global pool is parsed again and keyed by its serialized form, and entity lines
     * come from the configEntitySpellConfigs cache.
     */
    static GlobalSettings loadSettings() {
        GlobalSettings settings = new GlobalSettings();
        settings.enableAllMobs = ENABLE_ALL_MOBS.get();
        settings.requireTarget = REQUIRE_TARGET.get();
        settings.benefitOnlyWhenDisadvantaged = BENEFIT_ONLY_WHEN_DISADVANTAGED.get();
        settings.lockOnTarget = LOCK_ON_TARGET.get();
        settings.spareUnhostileTargets = SPARE_UNHOSTILE_TARGETS.get();
        settings.buffsIgnoreHostiles = BUFFS_IGNORE_HOSTILES.get();
        settings.respectSpellCooldown = RESPECT_SPELL_COOLDOWN.get();
        settings.topUpCasterMana = TOP_UP_CASTER_MANFA.get();
        settings.disadvantagedHealthPercent = DISADVANTAGED_HEALTH_PERCENT.get();
        settings.castIntervalSeconds = effectiveIntervalSeconds();
        settings.targetScanRange = TARGET_SCAN_RANGE.get();
        List<String> types = new ArrayList<>();
        for (String value : ENABLED_ENTITY_TYPES.get()) {
            String trimmed = value == null ? "" : value.trim();
            if (!trimmed.isEmpty()) {
                types.add(trimmed);
            }
        }
        settings.entityTypes = types;
        settings.legacyOverrides = new ArrayList<>(ENTITY_SPELL_OVERRIDES.get());
        settings.globalSpells = configGlobalSpells();
        settings.globalPoolKey = poolKey(settings.globalSpells);
        settings.entityConfigs = configEntitySpellConfigs();
        return settings;
    }

    /**
     * Example: two mobs ticking in the same game tick share one snapshot, and the first call in
     * the next tick rebuilds it. The time is a single static value, so any call with a different
     * game time also triggers a rebuild.
     */
    static GlobalSettings settingsForTick(long gameTime) {
        if (settingsCache == null || settingsGameTime != gameTime) {
            settingsGameTime = gameTime;
            settingsCache = loadSettings();
        }
        return settingsCache;
    }

    // 秒为唯一真值：若秒维度仍是默认值而旧 tick 键被改过，按 tick 迁移（老配置平滑过渡）。
    static double effectiveIntervalSeconds() {
        double seconds = CAST_INTERVAL_SECONDS.get();
        int legacyTicks = CAST_INTERVAL_TICKS.get();
        boolean secondsUntouched = Math.abs(seconds - DEFAULT_INTERVAL_SECONDS) < 1.0E-6;
        boolean legacyChanged = legacyTicks != 100;
        if (secondsUntouched && legacyChanged) {
            // Example: seconds left at 5.0 with castIntervalTicks set to 40 gives 40 / 20.0 = 2.0
            // seconds; once seconds has been edited, the tick key is ignored.
            seconds = legacyTicks / 20.0;
        }
        return clampDouble(seconds, 0.1, 600.0);
    }

    // 旧配置里逐生物存的 tick 数在迁移成秒时必须同样尊重"旧默认值=跟随全局"这条规则：
    // 100 tick（5 秒）和默认 5.0 等值，却不相等，朴素换算会把"跟随全局"静默冻结成固定 5 秒。
    static double migrateLegacyInterval(int legacyTicks) {
        // Zero or negative means no stored interval and returns 0, which EntitySpellConfig reads
        // as following the global cadence. Example: 60 ticks gives 3.0 seconds, kept unless the
        // current global interval is also within 0.05 of 3.0, in which case 0 is returned as well.
        if (legacyTicks <= 0) {
            return 0;
        }
        double seconds = clamp(legacyTicks, 1, 12000) / 20.0;
        if (Math.abs(seconds - 5.0) < 0.05) {
            return 0;
        }
        if (Math.abs(seconds - safeEffectiveIntervalSeconds()) < 0.05) {
            return 0;
        }
        return seconds;
    }

    /**
     * Falls back to the 5-second default when the spec does not report itself loaded, or when
     * reading the values throws, so legacy migration never fails on config access.
     */
    private static double safeEffectiveIntervalSeconds() {
        if (!COMMON_CONFIG.isLoaded()) {
            return DEFAULT_INTERVAL_SECONDS;
        }
        try {
            return effectiveIntervalSeconds();
        } catch (RuntimeException | LinkageError ignored) {
            return DEFAULT_INTERVAL_SECONDS;
        }
    }

    /**
     * Clamps to 0.1–600 seconds and rounds to the nearest tick at 20 ticks per second: 0.5 gives
     * 10, 0.12 gives round(2.4) = 2, and 600 gives 12000. For any finite input the result lies
     * between 2 and 12000.
     */
    static int intervalToTicks(double seconds) {
        return Math.max(1, (int) Math.round(clampDouble(seconds, 0.1, 600.0) * 20.0));
    }

    /**
     * Converts ticks to seconds rounded to two decimals; for example, 7 ticks gives 0.35.
     */
    static double secondsToDisplay(int ticks) {
        return roundTo(ticks / 20.0, 2);
    }

    static int configDefaultSpellLevel() {
        return 1;
    }

    /**
     * Parses the pool text again on every call; loadSettings calls it once per snapshot, and
     * defaultEntitySpellConfig calls it as well.
     */
    static List<ConfiguredSpell> configGlobalSpells() {
        return parseConfiguredSpells(GLOBAL_SPELL_POOL.get(), configDefaultSpellLevel());
    }

    /**
     * Copy of the raw list last parsed by configEntitySpellConfigs; the parsed map is reused while
     * the current config list still equals it.
     */
    private static List<? extends String> cachedRawConfigs = List.of();

    private static Map<String, EntitySpellConfig> cachedEntityConfigs = Map.of();

    /**
     * Lines are keyed by their entity id, so when two lines name the same entity the later one
     * wins. The returned map is the cached instance, shared by every snapshot built before the raw
     * list changes.
     */
    static Map<String, EntitySpellConfig> configEntitySpellConfigs() {
        List<? extends String> raw = ENTITY_SPELL_CONFIGS.get();
        if (!raw.equals(cachedRawConfigs)) {
            Map<String, EntitySpellConfig> result = new LinkedHashMap<>();
            for (String entry : raw) {
                EntitySpellConfig config = EntitySpellConfig.parse(entry);
                if (config != null) {
                    result.put(config.entityId(), config);
                }
            }
            cachedRawConfigs = new ArrayList<>(raw);
            cachedEntityConfigs = result;
        }
        return cachedEntityConfigs;
    }

    /**
     * Config for an entity type without its own line. It copies the current global pool, marks
     * every option as INHERIT (0), and uses a zero interval, which means the global cadence.
     */
    static EntitySpellConfig defaultEntitySpellConfig(String entityId) {
        return new EntitySpellConfig(entityId, configGlobalSpells(), 0.0, 0, 0, 0, 0, 0);
    }

    /**
     * Writes a settings object back into the spec, clamping numbers to their ranges, and saves the
     * file. The seconds value is mirrored into castIntervalTicks (2.5 seconds stores 50), so the
     * two keys stay in step and effectiveIntervalSeconds never reads the tick key as a changed
     * legacy value.
     */
    static void saveFromClient(GlobalSettings settings) {
        ENABLE_ALL_MOBS.set(settings.enableAllMobs);
        REQUIRE_TARGET.set(settings.requireTarget);
        BENEFIT_ONLY_WHEN_DISADVANTAGED.set(settings.benefitOnlyWhenDisadvantaged);
        LOCK_ON_TARGET.set(settings.lockOnTarget);
        SPARE_UNHOSTILE_TARGETS.set(settings.spareUnhostileTargets);
        BUFFS_IGNORE_HOSTILES.set(settings.buffsIgnoreHostiles);
        RESPECT_SPELL_COOLDOWN.set(settings.respectSpellCooldown);
        TOP_UP_CASTER_MANFA.set(settings.topUpCasterMana);
        DISADVANTAGED_HEALTH_PERCENT.set(clamp(settings.disadvantagedHealthPercent, 1, 100));
        TARGET_SCAN_RANGE.set(clampDouble(settings.targetScanRange, 0.0, 128.0));
        double seconds = clampDouble(settings.castIntervalSeconds, 0.1, 600.0);
        CAST_INTERVAL_SECONDS.set(seconds);
        CAST_INTERVAL_TICKS.set(intervalToTicks(seconds));
        ENABLED_ENTITY_TYPES.set(new ArrayList<>(settings.entityTypes));
        GLOBAL_SPELL_POOL.set(serializeConfiguredSpells(settings.globalSpells));
        List<String> serialized = new ArrayList<>();
        for (EntitySpellConfig config : settings.entityConfigs.values()) {
            if (config != null) {
                serialized.add(config.serialize());
            }
        }
        ENTITY_SPELL_CONFIGS.set(serialized);
        // The empty snapshot makes the next configEntitySpellConfigs call compare against an empty
        // list, so a non-empty saved list is parsed again. Clearing RESOLVED_POOLS drops the
        // registry lookups made for the old pools.
        cachedRawConfigs = List.of();
        RESOLVED_POOLS.clear();
        COMMON_CONFIG.save();
    }

    /**
     * AUTO is replaced during pool resolution by the role inferRole derives from keywords; the
     * other tokens are the values the ~role suffix accepts.
     */
    enum SpellRole {
        AUTO("auto"),
        ATTACK("attack"),
        SUPPORT("support"),
        SELF("self");

        final String token;

        SpellRole(String token) {
            this.token = token;
        }

        /**
         * Case and surrounding spaces are ignored; null or any unknown token yields AUTO, so a
         * misspelled role keeps the spell with an inferred role.
         */
        static SpellRole parse(String value) {
            if (value == null) {
                return AUTO;
            }
            String normalized = value.trim().toLowerCase(Locale.ROOT);
            for (SpellRole role : values()) {
                if (role.token.equals(normalized)) {
                    return role;
                }
            }
            return AUTO;
        }
    }

    // 逐生物的布尔选项用三态：继承全局 / 开 / 关。
    static final class TriState {
        static final int INHERIT = 0;
        static final int ON = 1;
        static final int OFF = 2;

        /**
         * Accepts digits, on/off, true/false and yes/no in any case, and treats null or anything
         * else as INHERIT. token writes 0, 1 or 2, which this method parses back to the same
         * state.
         */
        static int parse(String value) {
            if (value == null) {
                return INHERIT;
            }
            String normalized = value.trim().toLowerCase(Locale.ROOT);
            return switch (normalized) {
                case "1", "on", "true", "yes" -> ON;
                case "2", "off", "false", "no" -> OFF;
                default -> INHERIT;
            };
        }

        /**
         * Cycles INHERIT to ON to OFF and back to INHERIT; any unknown value restarts at INHERIT.
         */
        static int next(int current) {
            return switch (current) {
                case INHERIT -> ON;
                case ON -> OFF;
                default -> INHERIT;
            };
        }

        /**
         * Example: OFF with a global true gives false, while INHERIT returns the global value
         * unchanged.
         */
        static boolean resolve(int state, boolean globalValue) {
            return switch (state) {
                case ON -> true;
                case OFF -> false;
                default -> globalValue;
            };
        }

        static String token(int state) {
            return switch (state) {
                case ON -> "1";
                case OFF -> "2";
                default -> "0";
            };
        }
    }

    /**
     * One pool entry as written in config: spell id, level, role and an optional own interval.
     * Instances are immutable, and the with methods return normalized copies.
     */
    static final class ConfiguredSpell {
        private final String id;
        private final int level;
        private final SpellRole role;
        private final double intervalSeconds;

        ConfiguredSpell(String id, int level) {
            this(id, level, SpellRole.AUTO, 0);
        }

        ConfiguredSpell(String id, int level, SpellRole role) {
            this(id, level, role, 0);
        }

        /**
         * Normalizes every input: the id is trimmed (so it must be non-null), the level is clamped
         * to 1–10, and a null role becomes AUTO. An interval of zero or less is stored as 0,
         * meaning the shared cadence; positive values are clamped to 0.1–600 seconds.
         */
        ConfiguredSpell(String id, int level, SpellRole role, double intervalSeconds) {
            this.id = id.trim();
            this.level = GeneratedMod.clamp(level, 1, 10);
            this.role = role == null ? SpellRole.AUTO : role;
            this.intervalSeconds = intervalSeconds <= 0 ? 0 : GeneratedMod.clampDouble(intervalSeconds, 0.1, 600.0);
        }

        String id() {
            return id;
        }

        int level() {
            return level;
        }

        SpellRole role() {
            return role;
        }

        double intervalSeconds() {
            return intervalSeconds;
        }

        /**
         * Spells for which this is true are timed only by their entry in the per-spell table, and
         * ignore both the entity and the global intervals.
         */
        boolean hasOwnInterval() {
            return intervalSeconds > 0.0;
        }

        /**
         * Callers use this only after hasOwnInterval; a 0 interval would clamp to 0.1 seconds and
         * give 2 ticks.
         */
        int intervalTicks() {
            return GeneratedMod.intervalToTicks(intervalSeconds);
        }

        ConfiguredSpell withLevel(int newLevel) {
            return new ConfiguredSpell(id, newLevel, role, intervalSeconds);
        }

        ConfiguredSpell withRole(SpellRole newRole) {
            return new ConfiguredSpell(id, level, newRole, intervalSeconds);
        }

        ConfiguredSpell withInterval(double newSeconds) {
            return new ConfiguredSpell(id, level, role, newSeconds);
        }

        /**
         * Produces the text parseConfiguredSpell reads back, leaving out AUTO and a zero interval.
         * Example: id x, level 3, SUPPORT and 2.5 seconds gives x@3~support#2.5, while level 1
         * with AUTO gives x@1.
         */
        String serialize() {
            String base = id + "@" + level;
            if (role != SpellRole.AUTO) {
                base = base + "~" + role.token;
            }
            if (hasOwnInterval()) {
                base = base + "#" + GeneratedMod.trimNumber(intervalSeconds);
            }
            return base;
        }

        /**
         * Intervals are doubles and are compared with a 1e-6 tolerance; hashCode uses the
         * serialized form, which rounds the interval to two decimals.
         */
        @Override
        public boolean equals(Object other) {
            return other instanceof ConfiguredSpell spell
                && spell.id.equals(id)
                && spell.level == level
                && spell.role == role
                && Math.abs(spell.intervalSeconds - intervalSeconds) < 1.0E-6;
        }

        @Override
        public int hashCode() {
            return serialize().hashCode();
        }
    }

    /**
     * Immutable settings for one entity type: its own spell pool, an interval in seconds where 0
     * means the global cadence, and five TriState ints, each resolved against the matching global
     * flag where it is used.
     */
    static final class EntitySpellConfig {
        private static final String VERSION = "v4";

        private static final List<String> LEGACY_VERSIONS = List.of("v3", "v2");

        private final String entityId;
        private final List<ConfiguredSpell> spells;
        private final double intervalSeconds;
        private final int requireTarget;
        private final int benefitOnlyWhenDisadvantaged;
        private final int lockOnTarget;
        private final int spareUnhostileTargets;
        private final int buffsIgnoreHostiles;
        /**
         * Filled on the first poolKey call. It stays valid for the object's lifetime because
         * spells is an unmodifiable list built in the constructor.
         */
        private String poolKeyCache;

        EntitySpellConfig(
            String entityId,
            List<ConfiguredSpell> spells,
            double intervalSeconds,
            int requireTarget,
            int benefitOnlyWhenDisadvantaged,
            int lockOnTarget,
            int spareUnhostileTargets,
            int buffsIgnoreHostiles
        ) {
            // Copies the list without null entries and wraps it unmodifiable, so later edits to
            // the caller's list do not reach this object. The interval is clamped to 0–600
            // seconds, and the TriState ints are stored as given.
            this.entityId = entityId.trim();
            List<ConfiguredSpell> copy = new ArrayList<>();
            for (ConfiguredSpell spell : spells) {
                if (spell != null) {
                    copy.add(spell);
                }
            }
            this.spells = Collections.unmodifiableList(copy);
            this.intervalSeconds = GeneratedMod.clampDouble(intervalSeconds, 0.0, 600.0);
            this.requireTarget = requireTarget;
            this.benefitOnlyWhenDisadvantaged = benefitOnlyWhenDisadvantaged;
            this.lockOnTarget = lockOnTarget;
            this.spareUnhostileTargets = spareUnhostileTargets;
            this.buffsIgnoreHostiles = buffsIgnoreHostiles;
        }

        String entityId() {
            return entityId;
        }

        List<ConfiguredSpell> spells() {
            return spells;
        }

        String poolKey() {
            if (poolKeyCache == null) {
                poolKeyCache = GeneratedMod.poolKey(spells);
            }
            return poolKeyCache;
        }

        double intervalSeconds() {
            return intervalSeconds;
        }

        int requireTarget() {
            return requireTarget;
        }

        int benefitOnlyWhenDisadvantaged() {
            return benefitOnlyWhenDisadvantaged;
        }

        int lockOnTarget() {
            return lockOnTarget;
        }

        int spareUnhostileTargets() {
            return spareUnhostileTargets;
        }

        int buffsIgnoreHostiles() {
            return buffsIgnoreHostiles;
        }

        /**
         * Example: a per-entity 1.5 seconds gives 30 ticks, while a 0 interval uses the global
         * castIntervalSeconds, which by default gives 5.0 × 20 = 100.
         */
        int intervalTicks(GlobalSettings settings) {
            return intervalSeconds > 0 ? GeneratedMod.intervalToTicks(intervalSeconds) : GeneratedMod.intervalToTicks(settings.castIntervalSeconds);
        }

        EntitySpellConfig withSpells(List<ConfiguredSpell> newSpells) {
            return new EntitySpellConfig(entityId, newSpells, intervalSeconds, requireTarget, benefitOnlyWhenDisadvantaged, lockOnTarget, spareUnhostileTargets, buffsIgnoreHostiles);
        }

        EntitySpellConfig withInterval(double newSeconds) {
            return new EntitySpellConfig(entityId, spells, newSeconds, requireTarget, benefitOnlyWhenDisadvantaged, lockOnTarget, spareUnhostileTargets, buffsIgnoreHostiles);
        }

        EntitySpellConfig withRequireTarget(int state) {
            return new EntitySpellConfig(entityId, spells, intervalSeconds, state, benefitOnlyWhenDisadvantaged, lockOnTarget, spareUnhostileTargets, buffsIgnoreHostiles);
        }

        EntitySpellConfig withBenefit(int state) {
            return new EntitySpellConfig(entityId, spells, intervalSeconds, requireTarget, state, lockOnTarget, spareUnhostileTargets, buffsIgnoreHostiles);
        }

        EntitySpellConfig withLock(int state) {
            return new EntitySpellConfig(entityId, spells, intervalSeconds, requireTarget, benefitOnlyWhenDisadvantaged, state, spareUnhostileTargets, buffsIgnoreHostiles);
        }

        EntitySpellConfig withSpare(int state) {
            return new EntitySpellConfig(entityId, spells, intervalSeconds, requireTarget, benefitOnlyWhenDisadvantaged, lockOnTarget, state, buffsIgnoreHostiles);
        }

        EntitySpellConfig withBuffs(int state) {
            return new EntitySpellConfig(entityId, spells, intervalSeconds, requireTarget, benefitOnlyWhenDisadvantaged, lockOnTarget, spareUnhostileTargets, state);
        }

        /**
         * Writes the nine-field v4 layout id|v4|spells|seconds|require|benefit|lock|spare|buffs.
         * Example: minecraft:zombie with spells a@1 and b@2, 3 seconds, and only lock set ON gives
         * minecraft:zombie|v4|a@1,b@2|3|0|0|1|0|0.
         */
        String serialize() {
            return String.join("|", entityId, VERSION, String.join(",", GeneratedMod.serializeConfiguredSpells(spells)), GeneratedMod.trimNumber(intervalSeconds), TriState.token(requireTarget), TriState.token(benefitOnlyWhenDisadvantaged), TriState.token(lockOnTarget), TriState.token(spareUnhostileTargets), TriState.token(buffsIgnoreHostiles));
        }

        /**
         * Chooses a layout by field count. Eight or nine fields with v4, v3 or v2 second are the
         * current layout, and an eight-field line takes INHERIT for the missing buffs flag. Four
         * fields are id|spells|ticks|requireTarget. Any other line of seven or more fields is read
         * as the oldest layout. Shorter lines and number parse failures return null.
         */
        static EntitySpellConfig parse(String raw) {
            if (raw == null || raw.isBlank()) {
                return null;
            } else {
                // The -1 limit keeps trailing empty fields, so a line ending in separators still
                // has the field count its layout expects.
                String[] fields = raw.split("\\|", -1);
                try {
                    if ((fields.length == 8 || fields.length == 9) && (VERSION.equals(fields[1]) || LEGACY_VERSIONS.contains(fields[1]))) {
                        return new EntitySpellConfig(fields[0], GeneratedMod.parseConfiguredSpells(List.of(fields[2]), GeneratedMod.configDefaultSpellLevel()), Double.parseDouble(fields[3]), TriState.parse(fields[4]), TriState.parse(fields[5]), TriState.parse(fields[6]), TriState.parse(fields[7]), fields.length >= 9 ? TriState.parse(fields[8]) : TriState.INHERIT);
                    }
                    if (fields.length == 4) {
                        return new EntitySpellConfig(fields[0], GeneratedMod.parseConfiguredSpells(List.of(fields[1]), GeneratedMod.configDefaultSpellLevel()), GeneratedMod.migrateLegacyInterval(Integer.parseInt(fields[2].trim())), Boolean.parseBoolean(fields[3]) ? TriState.ON : TriState.OFF, TriState.INHERIT, TriState.INHERIT, TriState.INHERIT, TriState.INHERIT);
                    }
                    if (fields.length < 7) {
                        return null;
                    }
                    // Oldest layout: field 2 holds the default level for spells without @level,
                    // field 6 holds the interval in ticks, and an optional field 7 holds
                    // requireTarget.
                    int legacyLevel = GeneratedMod.clamp(Integer.parseInt(fields[2].trim()), 1, 10);
                    List<ConfiguredSpell> spells = GeneratedMod.parseConfiguredSpells(List.of(fields[1]), legacyLevel);
                    // Unlike the four-field layout, where false maps to OFF, a false or missing
                    // flag here maps to INHERIT.
                    boolean legacyRequire = fields.length >= 8 && Boolean.parseBoolean(fields[7]);
                    return new EntitySpellConfig(fields[0], spells, GeneratedMod.migrateLegacyInterval(Integer.parseInt(fields[6].trim())), legacyRequire ? TriState.ON : TriState.INHERIT, TriState.INHERIT, TriState.INHERIT, TriState.INHERIT, TriState.INHERIT);
                } catch (NumberFormatException ignored) {
                    return null;
                }
            }
        }
    }

    private static ConfiguredSpell parseConfiguredSpell(String raw, int defaultLevel) {
        String id = "";
        int level = defaultLevel;
        SpellRole role = SpellRole.AUTO;
        double interval = 0;
        int length = raw.length();
        // The marker that preceded the current token; 0 means the token is the id.
        char field = 0;
        for (int cursor = 0; cursor <= length; ) {
            int next = length;
            for (int index = cursor; index < length; index++) {
                char c = raw.charAt(index);
                if (c == '@' || c == '~' || c == '#') {
                    next = index;
                    break;
                }
            }
            String token = raw.substring(cursor, next).trim();
            if (field == 0) id = token;
            else if (field == '@') level = parseIntOrDefault(token, defaultLevel);
            else if (field == '~') {
                // When a marker repeats, each @ overwrites the level so the last one wins, while
                // the first role other than AUTO and the first positive interval are kept.
                SpellRole parsed = SpellRole.parse(token);
                if (role == SpellRole.AUTO) role = parsed;
            } else if (field == '#' && interval <= 0) interval = parseDoubleOrDefault(token, 0);
            // With no further marker the loop ends; otherwise the marker becomes the field for the
            // next token, and the cursor moves past it.
            if (next == length) break;
            field = raw.charAt(next);
            cursor = next + 1;
        }
        if (id.isEmpty()) {
            return null;
        }
        return new ConfiguredSpell(id, level, role, interval);
    }

    /**
     * Splits every entry on commas, skips blank pieces and unparsable ones, and keys the rest by
     * id. In the LinkedHashMap a repeated id keeps its first position but holds the later entry,
     * so a@1,b@1,a@3 gives [a@3, b@1].
     */
    private static List<ConfiguredSpell> parseConfiguredSpells(List<? extends String> entries, int defaultLevel) {
        Map<String, ConfiguredSpell> result = new LinkedHashMap<>();
        for (String entry : entries) {
            for (String chunk : entry.split(",")) {
                String value = chunk.trim();
                if (value.isEmpty()) {
                    continue;
                }
                ConfiguredSpell spell = parseConfiguredSpell(value, defaultLevel);
                if (spell != null) {
                    result.put(spell.id(), spell);
                }
            }
        }
        return new ArrayList<>(result.values());
    }

    /**
     * Skips entries whose id is empty. parseConfiguredSpell never yields one, but the
     * ConfiguredSpell constructor accepts an id made only of spaces.
     */
    private static List<String> serializeConfiguredSpells(List<ConfiguredSpell> spells) {
        List<String> result = new ArrayList<>();
        for (ConfiguredSpell spell : spells) {
            if (!spell.id().isEmpty()) {
                result.add(spell.serialize());
            }
        }
        return result;
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Catches RuntimeException, so a null value, which throws on trim, also returns the fallback.
     */
    private static int parseIntOrDefault(String value, int fallback) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }

    private static double parseDoubleOrDefault(String value, double fallback) {
        try {
            return Double.parseDouble(value.trim());
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }

    private static double clampDouble(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Example: roundTo(1.236, 2) multiplies by 100, rounds 123.6 to 124 through Math.round, and
     * divides back to 1.24.
     */
    private static double roundTo(double value, int decimals) {
        double factor = Math.pow(10.0, decimals);
        return Math.round(value * factor) / factor;
    }

    /**
     * Produces the compact number form used in serialized config: whole values lose their decimal
     * part, so 3.0 gives 3, while 2.5 stays 2.5 and 1.234 becomes 1.23.
     */
    private static String trimNumber(double value) {
        double rounded = roundTo(value, 2);
        if (Math.abs(rounded - Math.rint(rounded)) < 1.0E-9) {
            return Integer.toString((int) Math.rint(rounded));
        }
        return Double.toString(rounded);
    }

    public GeneratedMod(IEventBus modBus, ModContainer container) {
        container.registerConfig(ModConfig.Type.COMMON, COMMON_CONFIG);
        NeoForge.EVENT_BUS.register(GeneratedMod.class);
        registerSpellHealListener();
        if (FMLEnvironment.dist == Dist.CLIENT) {
            ClientSetup.register(container);
        }
    }

    /**
     * The event class is known only at runtime, so it is loaded by name, checked to be a bus
     * Event, and registered through raw types at NORMAL priority without delivery of cancelled
     * events. The flag is set only after addListener returns, so any failure leaves it false and
     * onEntityTick tries again.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static void registerSpellHealListener() {
        try {
            Class<?> eventClass = Class.forName(SPELL_HEAL_EVENT_CLASS);
            if (!Event.class.isAssignableFrom(eventClass)) {
                return;
            }
            Class rawType = eventClass;
            Consumer rawListener = (Consumer<Event>) GeneratedMod::onSpellHealObserved;
            NeoForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, rawType, rawListener);
            spellHealListenerRegistered = true;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
            // 未安装铁魔法或没有该事件时跳过。
        }
    }

    /**
     * Each return path either leaves the state compound untouched or stores it back. getCompound
     * hands out a new empty tag when STATE_KEY is missing, and such a tag reaches the entity only
     * through storeState.
     */
    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Pre event) {
        if (!(event.getEntity() instanceof LivingEntity entity) || entity.level().isClientSide) {
            return;
        }
        if (!spellHealListenerRegistered) {
            // 首次注册失败时在 tick 中补注册。
            registerSpellHealListener();
        }
        long gameTime = entity.level().getGameTime();
        GlobalSettings settings = settingsForTick(gameTime);
        EntitySpellConfig entityConfig = configForEntity(entity, settings);
        if (entityConfig == null) {
            // 已不再受管理的施法者：收尾遗留的吟唱。
            releaseStaleCast(entity);
            return;
        }
        Object magicData = getMagicData(entity);
        if (magicData == null) {
            return;
        }
        CompoundTag state = persistentData(entity).getCompound(STATE_KEY);
        // A running cast takes priority over selection: tickCasting advances it, and no new spell
        // is chosen this tick.
        if (booleanValue(invoke(magicData, "isCasting"))) {
            tickCasting(entity, magicData, state, settings);
            storeState(entity, state);
            return;
        }
        // A pending retry time, set after a failed start or an aborted cast, blocks selection.
        // getLong returns 0 for an absent key, so no delay applies then.
        if (gameTime < state.getLong(CAST_RETRY_AT)) {
            return;
        }
        // sharedReady gates only spells without an own interval. Own-interval spells are checked
        // one by one in availableSpells, so a mob can cast one of those while its shared cadence
        // is still running.
        int intervalTicks = entityConfig.intervalTicks(settings);
        boolean sharedReady = readyToCast(state, gameTime, intervalTicks);
        List<ConfiguredSpell> pool = configuredSpells(entity, entityConfig, settings);
        List<ResolvedSpell> spells = resolveConfiguredSpells(pool, configuredPoolKey(entityConfig, settings, pool));
        if (spells.isEmpty()) {
            storeState(entity, state);
            return;
        }
        List<ResolvedSpell> available = availableSpells(spells, state, gameTime, sharedReady);
        if (available.isEmpty()) {
            storeState(entity, state);
            return;
        }
        boolean disadvantaged = isDisadvantaged(entity, settings);
        LivingEntity target = findTarget(entity, entityConfig, settings);
        // The choice uses the target found this tick; startCast may then lock onto that same
        // target.
        ResolvedSpell spell = chooseSpell(available, target, disadvantaged, entityConfig, settings, entity);
        if (spell == null) {
            storeState(entity, state);
            return;
        }
        // A successful start clears the retry time. The shared or own cooldown is not set here but
        // when the cast ends, in startCooldown.
        if (startCast(entity, magicData, spell, target, entityConfig, settings, state, intervalTicks)) {
            state.remove(CAST_RETRY_AT);
        } else {
            // 施法失败只短暂退避 10 tick 后重试。
            state.putLong(CAST_RETRY_AT, gameTime + 10L);
        }
        storeState(entity, state);
    }

    /**
     * A state without NEXT_CAST_GAME_TIME either carries a legacy count, converted once and capped
     * at the interval (300 remaining with a 100-tick interval waits 100 more ticks), or belongs to
     * a mob that never cast, which is ready at once.
     */
    private static boolean readyToCast(CompoundTag state, long gameTime, int intervalTicks) {
        // 旧版时代卸载时落下的剩余 tick 数在这里一次性迁移成绝对游戏时间。
        if (!state.contains(NEXT_CAST_GAME_TIME)) {
            int legacyRemaining = state.getInt(LEGACY_NEXT_CAST_TICKS);
            state.remove(LEGACY_NEXT_CAST_TICKS);
            if (legacyRemaining > 0) {
                state.putLong(NEXT_CAST_GAME_TIME, gameTime + Math.min(legacyRemaining, intervalTicks));
                state.putInt(COOLDOWN_TICKS, Math.min(legacyRemaining, intervalTicks));
                return false;
            }
            return true;
        }
        // 配置改小间隔后立即生效：超出允许范围的剩余冷却会被钳位。
        long nextCast = state.getLong(NEXT_CAST_GAME_TIME);
        int storedCooldown = state.getInt(COOLDOWN_TICKS);
        if (storedCooldown <= 0) {
            storedCooldown = intervalTicks;
        }
        // Example: an interval of 40 ticks, a stored cooldown of 200 from a slow spell, and 180
        // ticks still to wait. With respectSpellCooldown off, the wait is cut to 40; with it on,
        // up to 200 is allowed, so nothing changes.
        int allowed = RESPECT_SPELL_COOLDOWN.get() ? Math.max(intervalTicks, storedCooldown) : intervalTicks;
        if (nextCast - gameTime > allowed) {
            nextCast = gameTime + allowed;
            state.putLong(NEXT_CAST_GAME_TIME, nextCast);
        }
        return gameTime >= nextCast;
    }

    /**
     * Example: an interval of 100 ticks and a spell cooldown of 300 give 300 with
     * respectSpellCooldown on and 100 with it off; negative spell cooldowns count as 0.
     * COOLDOWN_TICKS is stored so readyToCast later clamps against the same length.
     */
    private static void applyCooldown(CompoundTag state, long gameTime, int intervalTicks, int spellCooldown) {
        int cooldown = intervalTicks;
        if (RESPECT_SPELL_COOLDOWN.get()) {
            cooldown = Math.max(intervalTicks, Math.max(0, spellCooldown));
        }
        state.putLong(NEXT_CAST_GAME_TIME, gameTime + cooldown);
        state.putInt(COOLDOWN_TICKS, cooldown);
        state.remove(LEGACY_NEXT_CAST_TICKS);
    }

    /**
     * getCompound returns a fresh tag when the key is missing, so the tag is put into state first;
     * after that, writes to the returned table land in state.
     */
    private static CompoundTag ownCooldownTable(CompoundTag state) {
        CompoundTag table = state.getCompound(SPELL_NEXT_CAST);
        if (!state.contains(SPELL_NEXT_CAST)) {
            state.put(SPELL_NEXT_CAST, table);
        }
        return table;
    }

    /**
     * Enforces a cooldown of at least 1 tick, even when ticks is 0. Pruning runs only after the
     * write and only when the table holds more than 64 keys, removing the entries whose time has
     * already been reached.
     */
    private static void applyOwnCooldown(CompoundTag state, String spellId, long gameTime, int ticks) {
        CompoundTag table = ownCooldownTable(state);
        table.putLong(spellId, gameTime + Math.max(1, ticks));
        // 表超过上限时清掉已过期的条目。
        if (table.size() > MAX_OWN_COOLDOWN_ENTRIES) {
            List<String> expired = new ArrayList<>();
            for (String key : table.getAllKeys()) {
                if (table.getLong(key) <= gameTime) {
                    expired.add(key);
                }
            }
            for (String key : expired) {
                table.remove(key);
            }
        }
    }

    // 池内可放的法术：声明了自带间隔的，用它自己的 CD 记录控管；没声明的共用生物节拍。
    private static List<ResolvedSpell> availableSpells(List<ResolvedSpell> spells, CompoundTag state, long gameTime, boolean sharedReady) {
        List<ResolvedSpell> available = new ArrayList<>(spells.size());
        for (ResolvedSpell spell : spells) {
            if (!spell.configured.hasOwnInterval()) {
                if (sharedReady) {
                    available.add(spell);
                }
                continue;
            }
            // Reading through getCompound without adding it keeps state unchanged for spells never
            // cast; an absent entry counts as time 0, so that spell is ready at once.
            CompoundTag table = state.getCompound(SPELL_NEXT_CAST);
            long next = table.contains(spell.id) ? table.getLong(spell.id) : 0;
            int ownTicks = spell.configured.intervalTicks();
            // If the spell's interval was shortened in config, a stored time more than one new
            // interval away is pulled in; for example, 300 ticks left against a new 40-tick
            // interval becomes 40.
            if (next > gameTime + ownTicks) {
                next = gameTime + ownTicks;
                ownCooldownTable(state).putLong(spell.id, next);
            }
            if (gameTime >= next) {
                available.add(spell);
            }
        }
        return available;
    }

    /**
     * Puts the compound back, so a tag that getCompound created for a missing key becomes part of
     * the entity's persistent data.
     */
    private static void storeState(LivingEntity entity, CompoundTag state) {
        persistentData(entity).put(STATE_KEY, state);
    }

    /**
     * Loaded on first use and kept for the session.
     */
    private static Class<?> magicDataClass;

    /**
     * Once loading the class fails, this stays true for the session, and getMagicData returns null
     * without trying to load it again.
     */
    private static boolean magicDataMissing;

    /**
     * Calls the library's static getPlayerMagicData with the mob as argument; if that call fails,
     * null is returned for this tick only.
     */
    private static Object getMagicData(LivingEntity entity) {
        if (magicDataMissing) {
            return null;
        }
        try {
            if (magicDataClass == null) {
                magicDataClass = Class.forName(MAGIC_DATA_CLASS);
            }
        } catch (ReflectiveOperationException | LinkageError ignored) {
            magicDataMissing = true;
            return null;
        }
        try {
            return invokeStatic(magicDataClass, "getPlayerMagicData", entity);
        } catch (RuntimeException | LinkageError ignored) {
            return null;
        }
    }

    // 按实体类型 id 决定施法配置，结果缓存在本节拍的设置里。
    private static EntitySpellConfig configForEntity(LivingEntity entity, GlobalSettings settings) {
        // Players and non-Mob living entities never cast. They return before the type lookup, so
        // they never enter the cache.
        if (entity instanceof Player || !(entity instanceof Mob)) {
            return null;
        }
        ResourceLocation entityId = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        if (entityId == null) {
            return null;
        }
        String id = entityId.toString();
        // The cache belongs to the snapshot, so type decisions are remade once per game time and
        // pick up config edits on the next tick.
        EntitySpellConfig cached = settings.typeConfigs.get(id);
        if (cached != null) {
            return cached == NOT_CASTER ? null : cached;
        }
        // An explicit per-entity line wins. Otherwise a type enabled through enableAllMobs, the
        // type list or a legacy override gets an empty config with every option inheriting, whose
        // empty pool makes configuredSpells fall back to the override's pool or the global one.
        EntitySpellConfig result = null;
        EntitySpellConfig specific = settings.entityConfigs.get(id);
        if (specific != null) {
            result = specific;
        } else if (settings.enableAllMobs || settings.entityTypes.contains(id) || hasOverrideFor(id, settings.legacyOverrides)) {
            result = new EntitySpellConfig(id, List.of(), 0.0, 0, 0, 0, 0, 0);
        }
        // NOT_CASTER is stored instead of null because Map.get already returns null for a type
        // that was never cached.
        settings.typeConfigs.put(id, result == null ? NOT_CASTER : result);
        return result;
    }

    // 曾被接管、现已失去配置的施法者：取消遗留的吟唱并清除管理标记。
    private static void releaseStaleCast(LivingEntity entity) {
        if (!isManagedCaster(entity)) {
            return;
        }
        // If the spell data cannot be read, or resetting the cast throws, the managed flag stays,
        // so the cleanup runs again on the next tick.
        Object magicData = getMagicData(entity);
        if (magicData == null) {
            return;
        }
        try {
            if (booleanValue(invoke(magicData, "isCasting"))) {
                invoke(magicData, "resetCastingState");
            }
        } catch (RuntimeException | LinkageError ignored) {
            return;
        }
        persistentData(entity).remove(MANAGED_KEY);
    }

    // 由本模组发起过施法的生物带有持久化的管理标记。
    private static boolean isManagedCaster(LivingEntity entity) {
        // getInt returns 0 for a missing key, so only mobs that reached initiateCast in startCast
        // carry the flag; releaseStaleCast clears it.
        return persistentData(entity).getInt(MANAGED_KEY) == 1;
    }

    /**
     * Requires a non-empty key before the first '=', compared after trimming. For example,
     * minecraft:zombie = x@1 matches minecraft:zombie, while =x@1 matches nothing.
     */
    private static boolean hasOverrideFor(String entityId, List<String> rules) {
        for (String rule : rules) {
            int separator = rule.indexOf('=');
            if (separator > 0 && entityId.equals(rule.substring(0, separator).trim())) {
                return true;
            }
        }
        return false;
    }

    // 只对本模组接管过的施法者生效，按逐生物三态解析"增益不给敌方"。
    private static boolean buffsIgnoreHostilesFor(LivingEntity caster) {
        // Returns false for unmanaged casters before any config lookup. A managed caster whose
        // type lost its config falls back to the global flag, because a null config resolves as
        // INHERIT.
        if (!isManagedCaster(caster)) {
            return false;
        }
        EntitySpellConfig config = configForEntity(caster, settingsForTick(caster.level().getGameTime()));
        return TriState.resolve(config == null ? TriState.INHERIT : config.buffsIgnoreHostiles(), BUFFS_IGNORE_HOSTILES.get());
    }

    // 受益者是否与施法者敌对：同盟与主从关系不算，有敌意算，其余按是否同属 Enemy 区分。
    private static boolean isHostileRecipient(LivingEntity caster, LivingEntity victim) {
        // The checks run in order, so alliance and ownership outrank active fighting. Example: an
        // Enemy caster and a non-Enemy recipient with no fight between them count as hostile,
        // while two Enemy mobs count as hostile only while hasHostilityTowards sees a fight.
        if (victim == null || victim == caster) {
            return false;
        }
        if (victim.isAlliedTo(caster)) {
            return false;
        }
        if (victim instanceof OwnableEntity victimOwned && victimOwned.getOwner() == caster) {
            return false;
        }
        if (caster instanceof OwnableEntity casterOwned && casterOwned.getOwner() == victim) {
            return false;
        }
        if (hasHostilityTowards(caster, victim)) {
            return true;
        }
        return (caster instanceof Enemy) != (victim instanceof Enemy);
    }

    // 释放支援法术期间记下施法者，用来拦截它给敌对生物带来的治疗与增益。
    private static LivingEntity buffFilterCaster;

    /**
     * True only while startCast runs a support spell's pre-cast hook or tickCasting advances a
     * support cast, in both cases only when the option resolves on. Both callers close it in
     * finally blocks, so an exception does not leave it open.
     */
    private static boolean buffFilterOpen;

    /**
     * Game time until which the caster stays active after the window closes; every open sets it to
     * the open time plus 20 ticks.
     */
    private static long buffFilterGraceUntil;

    /**
     * Only one caster is tracked at a time, so opening for another caster replaces the previous
     * one along with its grace period.
     */
    private static void openBuffFilter(LivingEntity caster, long gameTime) {
        buffFilterCaster = caster;
        buffFilterOpen = true;
        buffFilterGraceUntil = gameTime + BUFF_FILTER_GRACE_TICKS;
    }

    private static void closeBuffFilter() {
        buffFilterOpen = false;
    }

    // 过滤窗口关闭后仍保留一段宽限期，之后不再把施法者当作增益来源。
    private static LivingEntity activeBuffFilterCaster(Level level) {
        LivingEntity caster = buffFilterCaster;
        if (caster == null) {
            return null;
        }
        // A removed caster, or one in a different level, is forgotten at once, so heals and
        // effects elsewhere are not matched to it.
        if (caster.isRemoved() || caster.level() != level) {
            buffFilterCaster = null;
            return null;
        }
        if (buffFilterOpen || level.getGameTime() <= buffFilterGraceUntil) {
            return caster;
        }
        buffFilterCaster = null;
        return null;
    }

    /**
     * Only beneficial effects are blocked, so harmful ones always pass. When the effect names a
     * living source, that source alone decides, and only if it is a managed caster with the option
     * on. The active buff filter caster is consulted only for effects without a living source.
     */
    @SubscribeEvent
    public static void onHostileBuffApplied(MobEffectEvent.Applicable event) {
        LivingEntity victim = event.getEntity();
        if (victim.level().isClientSide) {
            return;
        }
        MobEffectInstance instance = event.getEffectInstance();
        if (instance == null || instance.getEffect() == null
            || instance.getEffect().value().getCategory() != MobEffectCategory.BENEFICIAL) {
            return;
        }
        LivingEntity caster;
        if (event.getEffectSource() instanceof LivingEntity rawSource) {
            caster = buffsIgnoreHostilesFor(rawSource) ? rawSource : null;
        } else {
            caster = activeBuffFilterCaster(victim.level());
        }
        if (caster == null || !isHostileRecipient(caster, victim)) {
            return;
        }
        // The new effect is kept off, so whatever the victim had before stays as it was.
        event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
    }

    // 记录铁魔法法术治疗的目标；若是敌对生物，紧随其后的 LivingHealEvent 会被清零。
    private static void onSpellHealObserved(Event event) {
        try {
            if (!(event instanceof LivingEvent living)) {
                return;
            }
            // The event's entity is taken as the caster, and the reflected getTargetEntity result
            // as the healed entity. A non-living target returns early and leaves the previous
            // record in place.
            LivingEntity caster = living.getEntity();
            if (caster.level().isClientSide) {
                return;
            }
            if (!(invoke(event, "getTargetEntity") instanceof LivingEntity victim)) {
                return;
            }
            // The record holds the recipient only when it is hostile and the option resolves on,
            // and is cleared otherwise. The current game time marks the tick in which the record
            // was made.
            spellHealBlocked = isHostileRecipient(caster, victim) && buffsIgnoreHostilesFor(caster) ? victim : null;
            spellHealBlockedUntil = caster.level().getGameTime();
        } catch (RuntimeException | LinkageError ignored) {
            // Any failure, such as a missing getTargetEntity method, clears the record, so no heal
            // is zeroed on its account.
            spellHealBlocked = null;
        }
    }

    /**
     * The entity whose next heal within the recorded tick is set to 0; spellHealBlockedUntil holds
     * that tick.
     */
    private static LivingEntity spellHealBlocked;

    private static long spellHealBlockedUntil;

    /**
     * A record from the current tick is used up by the first heal of the recorded entity, which is
     * set to 0. While such a record is pending, heals of other entities return without reaching
     * the buff filter check. A record from an earlier tick is discarded, and the heal goes on to
     * the buff filter check, which zeroes heals of entities hostile to the active support caster.
     */
    @SubscribeEvent
    public static void onHostileHeal(LivingHealEvent event) {
        if (event.getEntity().level().isClientSide) {
            return;
        }
        LivingEntity victim = event.getEntity();
        if (spellHealBlocked != null) {
            if (victim.level().getGameTime() <= spellHealBlockedUntil) {
                if (spellHealBlocked == victim) {
                    spellHealBlocked = null;
                    event.setAmount(0.0F);
                }
                return;
            }
            spellHealBlocked = null;
        }
        LivingEntity caster = activeBuffFilterCaster(victim.level());
        if (caster != null && isHostileRecipient(caster, victim)) {
            event.setAmount(0.0F);
        }
    }

    /**
     * A config entry paired with the spell object found in the registry, with AUTO replaced by the
     * role inferRole derived; chooseSpell sorts by effectiveRole.
     */
    private static final class ResolvedSpell {
        private final Object spell;
        private final ConfiguredSpell configured;
        private final String id;
        private final int level;
        private final SpellRole declaredRole;
        private final SpellRole effectiveRole;

        private ResolvedSpell(Object spell, ConfiguredSpell configured, SpellRole effectiveRole) {
            this.spell = spell;
            this.configured = configured;
            this.id = configured.id();
            this.level = configured.level();
            this.declaredRole = configured.role();
            this.effectiveRole = effectiveRole;
        }
    }

    // 按法术池指纹缓存注册表解析结果。
    private static final Map<String, List<ResolvedSpell>> RESOLVED_POOLS = new LinkedHashMap<>();

    /**
     * When the cache holds this many pools, it is emptied entirely before the next insert rather
     * than evicting single entries.
     */
    private static final int MAX_RESOLVED_POOLS = 128;

    /**
     * Looks each id up through the registry's static getSpell and drops results that are null, the
     * none spell, or disabled. A failure on one spell skips only that spell, while failing to load
     * the registry or to call none returns an empty list. Only non-empty results are cached, as an
     * immutable copy, so a pool that resolves to nothing is looked up again on every call.
     */
    private static List<ResolvedSpell> resolveConfiguredSpells(List<ConfiguredSpell> configuredSpells, String key) {
        if (configuredSpells.isEmpty()) {
            return List.of();
        }
        List<ResolvedSpell> cached = RESOLVED_POOLS.get(key);
        if (cached != null) {
            return cached;
        }
        List<ResolvedSpell> result = new ArrayList<>();
        try {
            Class<?> registryClass = Class.forName(SPELL_REGISTRY_CLASS);
            Object noneSpell = invokeStatic(registryClass, "none");
            for (ConfiguredSpell configured : configuredSpells) {
                try {
                    Object spell = invokeStatic(registryClass, "getSpell", configured.id());
                    if (spell == null || spell == noneSpell || !booleanValue(invoke(spell, "isEnabled"))) {
                        continue;
                    }
                    SpellRole role = configured.role() == SpellRole.AUTO ? inferRole(configured.id(), spell) : configured.role();
                    result.add(new ResolvedSpell(spell, configured, role));
                } catch (RuntimeException ignored) {
                    // 单个法术解析失败不影响池中其他法术。
                }
            }
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
            return List.of();
        }
        if (!result.isEmpty()) {
            if (RESOLVED_POOLS.size() >= MAX_RESOLVED_POOLS) {
                RESOLVED_POOLS.clear();
            }
            RESOLVED_POOLS.put(key, List.copyOf(result));
        }
        return result;
    }

    // 含等级与角色，缓存若只记 id 会在换法术页后返回过期的 level/role；用完整序列化当指纹。
    private static String poolKey(List<ConfiguredSpell> configuredSpells) {
        // Example: a pool of a@1 and b@2 with role SELF gives the key a@1,b@2~self.
        StringBuilder builder = new StringBuilder();
        for (ConfiguredSpell spell : configuredSpells) {
            if (builder.length() > 0) {
                builder.append(',');
            }
            builder.append(spell.serialize());
        }
        return builder.toString();
    }

    // 按法术 id 与学派 id 中的关键词推断角色。
    private static SpellRole inferRole(String spellId, Object spell) {
        String haystack = spellId.toLowerCase(Locale.ROOT);
        try {
            // The school's id is appended after a |, so a school id containing a support keyword
            // makes every AUTO spell of that school SUPPORT, unless a SELF keyword also appears in
            // the text.
            Object school = invoke(spell, "getSchoolType");
            if (school != null) {
                haystack = haystack + "|" + invoke(school, "getId");
            }
        } catch (RuntimeException ignored) {
            // 元数据只影响优先级，不能因为读取失败丢掉整个法术。
        }
        return matchRole(haystack);
    }

    // 只凭法术名字推断角色。
    static SpellRole inferRoleByName(String spellId) {
        return matchRole(spellId == null ? "" : spellId.toLowerCase(Locale.ROOT));
    }

    /**
     * Matching is by substring, and SELF keywords are checked before SUPPORT ones. For example, an
     * id ending in blink gives SELF, greater_heal gives SUPPORT through heal, and firebolt matches
     * neither list and gives ATTACK.
     */
    private static SpellRole matchRole(String haystack) {
        for (String keyword : SELF_KEYWORDS) {
            if (haystack.contains(keyword)) {
                return SpellRole.SELF;
            }
        }
        for (String keyword : SUPPORT_KEYWORDS) {
            if (haystack.contains(keyword)) {
                return SpellRole.SUPPORT;
            }
        }
        return SpellRole.ATTACK;
    }

    // 自用法术：闪避/位移类，接战即放。
    private static final List<String> SELF_KEYWORDS = List.of("evasion", "blink", "teleport", "_step", "recall");

    private static final List<String> SUPPORT_KEYWORDS = List.of(
        "heal", "rejuven", "regenerat", "mend", "restoration", "cure", "cleanse", "purify",
        "fortify", "endure", "resist", "protection", "ward", "shield", "guard", "sanctuar",
        "bless", "buff", "rage", "power", "strength", "haste", "swiftness", "speed",
        "invisib", "vanish", "shadow_cloak", "mirage", "ascension", "levit",
        "slow_fall", "dash", "portal", "mist", "siphon", "sacrifice", "counter",
        "absorb", "oakskin", "barkskin", "angel", "holy", "sunlight", "wisp", "regen"
    );

    /**
     * Compared with the exact runtime class name of a damage source, so subclasses of that class
     * do not pass this check.
     */
    private static final String SPELL_DAMAGE_SOURCE_CLASS = "io.redspace.ironsspellbooks.damage.SpellDamageSource";

    /**
     * Pool priority is the entity line's own spells, then the first legacy override whose key
     * equals the entity id, then the global pool. The override pool is parsed again on each call,
     * and the global list is returned as the same instance so configuredPoolKey can recognize it
     * by reference.
     */
    private static List<ConfiguredSpell> configuredSpells(LivingEntity entity, EntitySpellConfig entityConfig, GlobalSettings settings) {
        if (entityConfig != null && !entityConfig.spells().isEmpty()) {
            return entityConfig.spells();
        }
        if (entity != null) {
            ResourceLocation entityId = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
            String entityIdText = entityId == null ? "" : entityId.toString();
            for (String rule : settings.legacyOverrides) {
                int separator = rule.indexOf('=');
                if (separator > 0 && entityIdText.equals(rule.substring(0, separator).trim())) {
                    return parseConfiguredSpells(List.of(rule.substring(separator + 1)), configDefaultSpellLevel());
                }
            }
        }
        return settings.globalSpells;
    }

    /**
     * Reuses the precomputed key in the two common cases and builds a key only for a legacy
     * override pool; the key selects the entry in RESOLVED_POOLS.
     */
    private static String configuredPoolKey(EntitySpellConfig entityConfig, GlobalSettings settings, List<ConfiguredSpell> pool) {
        if (entityConfig != null && !entityConfig.spells().isEmpty()) {
            return entityConfig.poolKey();
        }
        if (pool == settings.globalSpells) {
            return settings.globalPoolKey;
        }
        return poolKey(pool);
    }

    /**
     * Candidates are tried in a fixed order: the mob's AI target, the last mob that hurt it, the
     * entity credited in its last damage source, the last mob it hurt, and finally the nearest
     * valid entity within targetScanRange. With spareUnhostileTargets resolved on, every candidate
     * must also pass hasHostilityTowards.
     */
    private static LivingEntity findTarget(LivingEntity entity, EntitySpellConfig config, GlobalSettings settings) {
        boolean onlyHostile = TriState.resolve(config == null ? TriState.INHERIT : config.spareUnhostileTargets(), settings.spareUnhostileTargets);
        LivingEntity best = pickTarget(entity, entity instanceof Mob mob ? mob.getTarget() : null, onlyHostile);
        if (best == null) {
            best = pickTarget(entity, entity.getLastHurtByMob(), onlyHostile);
        }
        if (best == null) {
            best = pickTarget(entity, attackerOf(entity), onlyHostile);
        }
        if (best == null) {
            best = pickTarget(entity, entity.getLastHurtMob(), onlyHostile);
        }
        if (best == null && settings.targetScanRange > 0) {
            // The box is inflated by the range into a cube, and comparing squared distance with
            // range squared keeps only the sphere; at 24 blocks the limit is 576. A candidate must
            // be strictly nearer than the best so far, so ties keep the first one found.
            double range = settings.targetScanRange;
            double nearestDistance = range * range;
            for (LivingEntity candidate : entity.level().getEntities(
                EntityTypeTest.forClass(LivingEntity.class),
                entity.getBoundingBox().inflate(range),
                found -> found != entity && found.isAlive()
            )) {
                if (!isValidTarget(entity, candidate)) {
                    continue;
                }
                if (onlyHostile && !hasHostilityTowards(entity, candidate)) {
                    continue;
                }
                double distance = candidate.distanceToSqr(entity);
                if (distance < nearestDistance) {
                    nearestDistance = distance;
                    best = candidate;
                }
            }
        }
        return best;
    }

    private static LivingEntity pickTarget(LivingEntity entity, LivingEntity candidate, boolean onlyHostile) {
        if (!isValidTarget(entity, candidate)) {
            return null;
        }
        return onlyHostile && !hasHostilityTowards(entity, candidate) ? null : candidate;
    }

    /**
     * Rejects null, the source itself, dead and spectator targets, then asks the source's
     * canAttack whether it may attack the target at all.
     */
    private static boolean isValidTarget(LivingEntity source, LivingEntity target) {
        return target != null && target != source && target.isAlive() && !target.isSpectator() && source.canAttack(target);
    }

    /**
     * Uses the entity credited by the last damage source, which for a projectile is its shooter,
     * and ignores credited entities that are not living.
     */
    private static LivingEntity attackerOf(LivingEntity victim) {
        DamageSource source = victim.getLastDamageSource();
        Entity attacker = source == null ? null : source.getEntity();
        return attacker instanceof LivingEntity livingAttacker ? livingAttacker : null;
    }

    // “敌方”按当前的敌意判定：目标正在打它或它正在打目标。
    private static boolean hasHostilityTowards(LivingEntity caster, LivingEntity target) {
        if (target == null || caster == null || target == caster) {
            return false;
        }
        if (caster instanceof Mob casterMob && casterMob.getTarget() == target) {
            return true;
        }
        if (target instanceof Mob targetMob && targetMob.getTarget() == caster) {
            return true;
        }
        // Besides AI targets, recent damage in either direction counts: the caster being hurt by
        // the target, either side being credited as the other's last attacker, or the target being
        // the caster's last hurt mob. Only the caster's last hurt mob is consulted, not the
        // target's.
        return target == caster.getLastHurtByMob() || attackerOf(caster) == target
            || caster == target.getLastHurtByMob() || attackerOf(target) == caster
            || target == caster.getLastHurtMob();
    }

    /**
     * Any one signal suffices: health at or below the percent threshold, a running hurt animation,
     * a harmful active effect, or a living attacker that hit it within the last 100 ticks.
     * Example: 12 of 20 health is 60 percent, which counts as disadvantaged at the default
     * threshold of 60. A max health of 0 skips the health test.
     */
    private static boolean isDisadvantaged(LivingEntity entity, GlobalSettings settings) {
        float maxHealth = entity.getMaxHealth();
        if (maxHealth > 0 && entity.getHealth() / maxHealth * 100.0F <= settings.disadvantagedHealthPercent) {
            return true;
        }
        if (entity.hurtTime > 0) {
            return true;
        }
        for (MobEffectInstance effect : entity.getActiveEffects()) {
            if (effect != null && effect.getEffect() != null
                && effect.getEffect().value().getCategory() == MobEffectCategory.HARMFUL) {
                return true;
            }
        }
        LivingEntity attacker = entity.getLastHurtByMob();
        return attacker != null && attacker.isAlive() && entity.tickCount - entity.getLastHurtByMobTimestamp() <= 100;
    }

    /**
     * Sorts spells into three buckets. SUPPORT enters only when benefitOnlyWhenDisadvantaged
     * resolves off or the caster is disadvantaged; SELF only when the caster is engaged or
     * disadvantaged. ATTACK is skipped without a target when requireTarget resolves on. Returns
     * null when every bucket is empty.
     */
    private static ResolvedSpell chooseSpell(
        List<ResolvedSpell> spells,
        LivingEntity target,
        boolean disadvantaged,
        EntitySpellConfig config,
        GlobalSettings settings,
        LivingEntity caster
    ) {
        List<ResolvedSpell> supportCandidates = new ArrayList<>();
        List<ResolvedSpell> attackCandidates = new ArrayList<>();
        List<ResolvedSpell> selfCandidates = new ArrayList<>();
        boolean benefitOnly = TriState.resolve(config == null ? TriState.INHERIT : config.benefitOnlyWhenDisadvantaged(), settings.benefitOnlyWhenDisadvantaged);
        boolean needsTarget = TriState.resolve(config == null ? TriState.INHERIT : config.requireTarget(), settings.requireTarget);
        boolean engaged = target != null || isEngaged(caster);
        for (ResolvedSpell spell : spells) {
            if (spell.effectiveRole == SpellRole.SUPPORT) {
                if (!benefitOnly || disadvantaged) {
                    supportCandidates.add(spell);
                }
                continue;
            }
            if (spell.effectiveRole == SpellRole.SELF) {
                // 自用法术只在接战或劣势时放。
                if (engaged || disadvantaged) {
                    selfCandidates.add(spell);
                }
                continue;
            }
            if (target == null && needsTarget) {
                continue;
            }
            attackCandidates.add(spell);
        }
        // 劣势时优先支援法术；否则从攻击与自用法术中随机选，最后才退回支援法术。
        if (disadvantaged && !supportCandidates.isEmpty()) {
            return supportCandidates.get(caster.level().getRandom().nextInt(supportCandidates.size()));
        }
        // Example: two attack spells and one self spell give each a one-in-three chance; a support
        // spell is then used only when both lists are empty.
        List<ResolvedSpell> offense = new ArrayList<>(attackCandidates.size() + selfCandidates.size());
        offense.addAll(attackCandidates);
        offense.addAll(selfCandidates);
        if (!offense.isEmpty()) {
            return offense.get(caster.level().getRandom().nextInt(offense.size()));
        }
        return supportCandidates.isEmpty() ? null : supportCandidates.get(caster.level().getRandom().nextInt(supportCandidates.size()));
    }

    // 有 AI 目标、正在受伤或最近 100 tick 内交过手即视为接战。
    private static boolean isEngaged(LivingEntity entity) {
        if (entity instanceof Mob mob && mob.getTarget() != null) {
            return true;
        }
        if (entity.hurtTime > 0) {
            return true;
        }
        LivingEntity attacker = entity.getLastHurtByMob();
        if (attacker != null && attacker.isAlive() && entity.tickCount - entity.getLastHurtByMobTimestamp() <= 100) {
            return true;
        }
        // Unlike isDisadvantaged, having hit someone within the last 100 ticks also counts, using
        // the timestamp of the last hurt mob.
        LivingEntity victim = entity.getLastHurtMob();
        return victim != null && victim.isAlive() && entity.tickCount - entity.getLastHurtMobTimestamp() <= 100;
    }

    /**
     * Runs the cast start in order: clamp the level, top up mana, lock and aim, fill aiming data,
     * check preconditions, initiate the cast, then run the server pre-cast hook. Returns false
     * when the check fails or any step throws, after backing off own-interval spells; onEntityTick
     * then waits 10 ticks before trying again.
     */
    private static boolean startCast(
        LivingEntity entity,
        Object magicData,
        ResolvedSpell configured,
        LivingEntity target,
        EntitySpellConfig config,
        GlobalSettings settings,
        CompoundTag state,
        int intervalTicks
    ) {
        Object spell = configured.spell;
        try {
            int minLevel = intValue(invoke(spell, "getMinLevel"));
            int maxLevel = intValue(invoke(spell, "getMaxLevel"));
            // Example: a configured level 5 on a spell allowing 1 to 3 casts at level 3. If both
            // bounds read as 0 because the calls return non-numbers, the level becomes 0, and the
            // level < 1 test below rejects it.
            int level = Math.max(minLevel, Math.min(configured.level, maxLevel));
            // Mana is topped up before checkPreCastConditions, so a cost check inside it sees
            // enough mana.
            topUpMana(entity, magicData, spell, level, settings);
            boolean lockThisSpell = configured.effectiveRole != SpellRole.SUPPORT
                && target != null
                && TriState.resolve(config == null ? TriState.INHERIT : config.lockOnTarget(), settings.lockOnTarget);
            // 先锁目标、再填瞄准数据，然后做前置检查。
            if (lockThisSpell) {
                lockOnto(entity, target, state);
            } else {
                state.putInt(LOCKED_TARGET, -1);
            }
            applyMobAimingData(entity, magicData, target);
            if (level < 1 || !booleanValue(invoke(spell, "checkPreCastConditions", entity.level(), level, entity, magicData))) {
                state.putInt(LOCKED_TARGET, -1);
                backOffFailedSpell(state, entity, configured);
                return false;
            }
            // Negative cast times are raised to 0 before initiateCast receives them, together with
            // the MOB cast source and the casting slot.
            int castTime = Math.max(0, intValue(invoke(spell, "getEffectiveCastTime", level, entity)));
            invoke(magicData, "initiateCast", spell, level, castTime, enumConstant(CAST_SOURCE_CLASS, "MOB"), castingSlot());
            // 标记为本模组接管的施法者。
            persistentData(entity).putInt(MANAGED_KEY, 1);
            // 支援法术的预施法期间打开增益过滤。
            boolean filterBuffs = configured.effectiveRole == SpellRole.SUPPORT && buffsIgnoreHostilesFor(entity);
            if (filterBuffs) {
                openBuffFilter(entity, entity.level().getGameTime());
            }
            // The finally block closes the filter even when the pre-cast hook throws; the outer
            // catch then resets the casting state.
            try {
                invoke(spell, "onServerPreCast", entity.level(), level, entity, magicData);
            } finally {
                if (filterBuffs) {
                    closeBuffFilter();
                }
            }
            // These keys let tickCasting and startCooldown know the running cast's id, own
            // interval and role on later ticks, after this method's locals are gone.
            state.putString(LAST_SPELL, configured.id);
            state.putDouble(LAST_SPELL_INTERVAL, configured.configured.intervalSeconds());
            state.putString(CAST_ROLE, configured.effectiveRole.token);
            return true;
        } catch (RuntimeException | LinkageError ignored) {
            invokeIfPresent(magicData, "resetCastingState");
            backOffFailedSpell(state, entity, configured);
            return false;
        }
    }

    // 施法失败时，自带间隔的法术按自身间隔冷却，不拖累共享节拍。
    private static void backOffFailedSpell(CompoundTag state, LivingEntity entity, ResolvedSpell spell) {
        // Spells on the shared cadence get no cooldown here; only the 10-tick retry set by
        // onEntityTick delays them.
        if (spell != null && spell.configured.hasOwnInterval()) {
            applyOwnCooldown(state, spell.id, entity.level().getGameTime(), spell.configured.intervalTicks());
            return;
        }
    }

    /**
     * Adds only the shortfall, so a cost of 40 with 15 mana adds 25, and mana at or above the cost
     * is left alone. Errors leave mana unchanged, and the cast attempt continues.
     */
    private static void topUpMana(LivingEntity entity, Object magicData, Object spell, int level, GlobalSettings settings) {
        if (!settings.topUpCasterMana) {
            return;
        }
        try {
            int cost = intValue(invoke(spell, "getManaCost", level));
            double current = ((Number) invoke(magicData, "getMana")).doubleValue();
            if (current < cost) {
                invoke(magicData, "addMana", (float) (cost - current));
            }
        } catch (RuntimeException | LinkageError ignored) {
            // 法术类被替换或元数据不可读时维持原样。
        }
    }

    // 为生物施法填入瞄准数据，并把瞄准点指向目标。
    private static void applyMobAimingData(LivingEntity entity, Object magicData, LivingEntity target) {
        try {
            Class<?> aimingClass = Class.forName(MOB_AIMING_DATA_CLASS);
            // A new aiming object is made for each cast. updateAim is called with the mob and a
            // partial tick of 1.0 before pointAimAt overwrites the aim fields with the target's
            // eye position, when there is a target.
            Object aimingData = aimingClass.getDeclaredConstructor().newInstance();
            invokeIfPresent(aimingData, "reset");
            invoke(aimingData, "updateAim", entity, 1.0F);
            if (target != null) {
                pointAimAt(aimingData, target);
            }
            invoke(magicData, "setAdditionalCastData", aimingData);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
            // 该模组版本没有这套瞄准数据 api。
        }
    }

    // 吟唱期间持续把瞄准点刷新到目标。
    private static void refreshAim(Object magicData, LivingEntity entity, LivingEntity target) {
        try {
            Object castData = invoke(magicData, "getAdditionalCastData");
            // Only cast data of exactly the aiming class named above is refreshed; any other cast
            // data is left untouched.
            if (castData != null && MOB_AIMING_DATA_CLASS.equals(castData.getClass().getName())) {
                invoke(castData, "updateAim", entity, 1.0F);
                pointAimAt(castData, target);
            }
        } catch (RuntimeException | LinkageError ignored) {
        }
    }

    /**
     * Writes the target's eye position into both named fields through reflection. Each field is
     * tried on its own, so a missing one does not stop the other, and getDeclaredField only sees
     * fields declared on the object's own class.
     */
    private static void pointAimAt(Object aimingData, LivingEntity target) {
        Vec3 position = target.getEyePosition();
        for (String fieldName : new String[] {"aimPosition", "lastAimPosition"}) {
            try {
                Field field = aimingData.getClass().getDeclaredField(fieldName);
                field.setAccessible(true);
                field.set(aimingData, position);
            } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
            }
        }
    }

    // 锁定目标并转身朝向它。
    private static void lockOnto(LivingEntity entity, LivingEntity target, CompoundTag state) {
        // Stores the runtime entity id, which lockedTarget resolves again every tick and drops
        // once it no longer names a living entity.
        state.putInt(LOCKED_TARGET, target.getId());
        if (entity instanceof Mob mob && mob.getTarget() != target) {
            mob.setTarget(target);
        }
        aimAt(entity, target);
    }

    /**
     * Turns body, head and look control toward the target's eyes. Yaw uses the convention where 0
     * faces +Z: a target along +Z gives atan2 90 degrees minus 90, so 0, and one along +X gives
     * -90. A target above gives a negative pitch, and pitch is clamped to ±90.
     */
    private static void aimAt(LivingEntity entity, LivingEntity target) {
        Vec3 source = entity.getEyePosition();
        Vec3 destination = target.getEyePosition();
        double dx = destination.x - source.x;
        double dy = destination.y - source.y;
        double dz = destination.z - source.z;
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        if (horizontal < 0.0001 && Math.abs(dy) < 0.0001) {
            return; // 目标重叠时不转身。
        }
        float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, Math.max(horizontal, 0.0001)));
        pitch = Math.max(-90.0F, Math.min(90.0F, pitch));
        entity.setYRot(wrapDegrees(yaw));
        entity.setXRot(pitch);
        entity.setYHeadRot(wrapDegrees(yaw));
        if (entity instanceof Mob mob) {
            mob.getLookControl().setLookAt(destination.x, destination.y, destination.z);
        }
    }

    /**
     * Java's % keeps the sign of the dividend, so both directions are corrected into [-180, 180):
     * 270 gives -90, -200 gives 160, and 180 gives -180.
     */
    private static float wrapDegrees(float value) {
        float wrapped = value % 360.0F;
        if (wrapped >= 180.0F) {
            wrapped -= 360.0F;
        }
        if (wrapped < -180.0F) {
            wrapped += 360.0F;
        }
        return wrapped;
    }

    // 取回吟唱期间锁定的目标，目标失效时清除记录。
    private static LivingEntity lockedTarget(LivingEntity entity, CompoundTag state) {
        int id = state.getInt(LOCKED_TARGET);
        // A negative id means no lock; startCast writes either a target id or -1 before each cast
        // it starts.
        if (id < 0) {
            return null;
        }
        Entity found = entity.level().getEntity(id);
        if (!(found instanceof LivingEntity living) || !living.isAlive() || living == entity) {
            state.putInt(LOCKED_TARGET, -1);
            return null;
        }
        return living;
    }

    /**
     * Advances a running cast by one tick. It finds the casting spell by id, re-aims at the locked
     * target, lets handleCastDuration count down, and runs onServerCastTick while the cast
     * continues; at zero it fires the final hooks and ends the cast. For support casts the buff
     * filter is opened before any hook and closed in finally.
     */
    private static void tickCasting(LivingEntity entity, Object magicData, CompoundTag state, GlobalSettings settings) {
        long gameTime = entity.level().getGameTime();
        boolean filterBuffs = SpellRole.SUPPORT.token.equals(state.getString(CAST_ROLE)) && buffsIgnoreHostilesFor(entity);
        if (filterBuffs) {
            openBuffFilter(entity, gameTime);
        }
        try {
        Class<?> registryClass = Class.forName(SPELL_REGISTRY_CLASS);
        String spellId = stringValue(invoke(magicData, "getCastingSpellId"));
        Object spell = invokeStatic(registryClass, "getSpell", spellId);
        // A spell id that no longer resolves ends the cast with no spell cooldown data and blocks
        // new selection for 20 ticks.
        if (spell == null || spell == invokeStatic(registryClass, "none")) {
            invoke(magicData, "resetCastingState");
            endCast(entity, state, null, gameTime);
            state.putLong(CAST_RETRY_AT, gameTime + 20L);
            return;
        }
        int level = intValue(invoke(magicData, "getCastingSpellLevel"));
        LivingEntity heldTarget = lockedTarget(entity, state);
        // 支援法术不转身、不刷新瞄准点。
        String castRole = state.getString(CAST_ROLE);
        if (heldTarget != null && !SpellRole.SUPPORT.token.equals(castRole)) {
            aimAt(entity, heldTarget);
            refreshAim(magicData, entity, heldTarget);
        }
        invoke(magicData, "handleCastDuration");

        if (booleanValue(invoke(magicData, "isCasting"))) {
            invoke(spell, "onServerCastTick", entity.level(), level, entity, magicData);
        }
        int remaining = intValue(invoke(magicData, "getCastDurationRemaining"));
        Object castType = invoke(spell, "getCastType");
        if (remaining <= 0) {
            // At the end of the countdown, LONG and INSTANT casts get their effect through onCast
            // before the completion hook, while CONTINUOUS casts only get the completion hook
            // here.
            if (hasEnumName(castType, "LONG") || hasEnumName(castType, "INSTANT")) {
                invoke(
                    spell,
                    "onCast",
                    entity.level(),
                    level,
                    entity,
                    enumConstant(CAST_SOURCE_CLASS, "MOB"),
                    magicData
                );
            }
            invoke(spell, "onServerCastComplete", entity.level(), level, entity, magicData, false);
            invoke(magicData, "resetCastingState");
            endCast(entity, state, spell, gameTime);
        } else if (hasEnumName(castType, "CONTINUOUS") && (remaining + 1) % 10 == 0) {
            // CONTINUOUS casts fire whenever remaining + 1 is a multiple of 10, that is at 99, 89,
            // 79 and so on down to 9: once every 10 ticks.
            invoke(
                spell,
                "onCast",
                entity.level(),
                level,
                entity,
                enumConstant(CAST_SOURCE_CLASS, "MOB"),
                magicData
            );
        }
        return;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
            // Any failure, including a missing method, resets the cast and starts the cooldown
            // without a spell, so respectSpellCooldown cannot lengthen it.
            invokeIfPresent(magicData, "resetCastingState");
            endCast(entity, state, null, gameTime);
        } finally {
            if (filterBuffs) {
                closeBuffFilter();
            }
        }
    }

    /**
     * Clears the lock and starts the cooldown using the snapshot for the current game time; spell
     * is null when the cast was aborted.
     */
    private static void endCast(LivingEntity entity, CompoundTag state, Object spell, long gameTime) {
        state.putInt(LOCKED_TARGET, -1);
        startCooldown(entity, state, spell, settingsForTick(gameTime));
    }

    /**
     * An own interval recorded by startCast sends the cooldown to that spell's table entry, and
     * everything else goes to the shared cadence. LAST_SPELL_INTERVAL is removed so a later
     * endCast without a new start does not reuse it. Example: 2.5 seconds gives 50 ticks, raised
     * to a 200-tick spell cooldown when respectSpellCooldown is on.
     */
    private static void startCooldown(LivingEntity entity, CompoundTag state, Object spell, GlobalSettings settings) {
        String spellId = state.getString(LAST_SPELL);
        double ownSeconds = state.getDouble(LAST_SPELL_INTERVAL);
        state.remove(LAST_SPELL_INTERVAL);
        EntitySpellConfig config = configForEntity(entity, settings);
        // A mob whose type has lost its config still gets a shared cooldown, taken from the global
        // interval.
        int intervalTicks = config == null ? intervalToTicks(settings.castIntervalSeconds) : config.intervalTicks(settings);
        int spellCooldown = 0;
        if (spell != null) {
            try {
                spellCooldown = Math.max(0, intValue(invoke(spell, "getSpellCooldown")));
            } catch (RuntimeException | LinkageError ignored) {
                spellCooldown = 0;
            }
        }
        // 声明了间隔的法术只冷却自己，不拖累共享节拍——这是"逐法术独立冷却"的落点。
        if (ownSeconds > 0 && !spellId.isEmpty()) {
            int ownTicks = intervalToTicks(ownSeconds);
            if (RESPECT_SPELL_COOLDOWN.get()) {
                ownTicks = Math.max(ownTicks, spellCooldown);
            }
            applyOwnCooldown(state, spellId, entity.level().getGameTime(), ownTicks);
            return;
        }
        applyCooldown(state, entity.level().getGameTime(), intervalTicks, spellCooldown);
    }

    /**
     * Cancels spell damage that a managed, non-player caster deals to a victim it has no hostility
     * with, when spareUnhostileTargets resolves on for the caster's type. Damage with no living
     * source entity, self-inflicted damage, non-spell damage, and damage from casters this code
     * never started pass through.
     */
    @SubscribeEvent
    public static void onSpellDamage(LivingIncomingDamageEvent event) {
        DamageSource source = event.getSource();
        Entity rawCaster = source.getEntity();
        LivingEntity victim = event.getEntity();
        if (!(rawCaster instanceof LivingEntity caster) || caster == victim || caster instanceof Player) {
            return;
        }
        if (!isManagedCaster(caster)) {
            return; // 非本模组管理生物的施法者不在本功能管辖范围内。
        }
        EntitySpellConfig config = configForEntity(caster, settingsForTick(caster.level().getGameTime()));
        if (config == null) {
            return;
        }
        boolean spareUnhostile = TriState.resolve(config.spareUnhostileTargets(), SPARE_UNHOSTILE_TARGETS.get());
        if (spareUnhostile && isSpellDamage(source) && !hasHostilityTowards(caster, victim)) {
            event.setCanceled(true);
        }
    }

    /**
     * unwrapKey is empty for a damage type held without a registry key, which then yields an empty
     * namespace that matches nothing.
     */
    private static boolean isSpellDamage(DamageSource source) {
        if (SPELL_DAMAGE_SOURCE_CLASS.equals(source.getClass().getName())) {
            return true; // 铁魔法的法术伤害源。
        }
        String namespace = source.typeHolder().unwrapKey().map(key -> key.location().getNamespace()).orElse("");
        return SPELL_SCHOOL_NAMESPACE.equals(namespace);
    }

    private static String cachedCastingSlot;

    /**
     * Reads the public static MAINHAND field of the selection manager class. Only a non-empty
     * string is cached, so a failed or empty read is tried again on the next cast.
     */
    private static String castingSlot() {
        if (cachedCastingSlot != null) {
            return cachedCastingSlot;
        }
        try {
            Class<?> managerClass = Class.forName(SELECTION_MANAGER_CLASS);
            Object value = managerClass.getField("MAINHAND").get(null);
            if (!(value instanceof String text) || text.isEmpty()) {
                return "";
            }
            cachedCastingSlot = text;
            return text;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
            return "";
        }
    }

    private static final Map<String, Object> ENUM_CONSTANTS = new LinkedHashMap<>();

    /**
     * Caches constants under class#name. A missing class becomes an IllegalStateException, and an
     * unknown name lets Enum.valueOf's IllegalArgumentException through; callers catch both as
     * RuntimeException.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static Object enumConstant(String className, String name) {
        String key = className + "#" + name;
        Object known = ENUM_CONSTANTS.get(key);
        if (known != null) {
            return known;
        }
        try {
            Class<? extends Enum> enumClass = (Class<? extends Enum>) Class.forName(className);
            Object value = Enum.valueOf(enumClass, name);
            ENUM_CONSTANTS.put(key, value);
            return value;
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("无法加载铁魔法枚举 " + className, exception);
        }
    }

    private static boolean hasEnumName(Object value, String name) {
        return value instanceof Enum<?> enumValue && enumValue.name().equals(name);
    }

    private static Object invokeStatic(Class<?> type, String methodName, Object... args) {
        return invokeMethod(type, null, methodName, args);
    }

    private static Object invoke(Object target, String methodName, Object... args) {
        return invokeMethod(target.getClass(), target, methodName, args);
    }

    /**
     * Unwraps InvocationTargetException, so the target's own RuntimeException or Error reaches the
     * caller unchanged. Checked causes and lookup failures become IllegalStateException, which is
     * why callers catch RuntimeException and LinkageError rather than reflective exceptions.
     */
    private static Object invokeMethod(Class<?> type, Object target, String methodName, Object... args) {
        try {
            return findMethod(type, methodName, args).invoke(target, args);
        } catch (InvocationTargetException exception) {
            Throwable cause = exception.getCause();
            if (cause instanceof RuntimeException runtimeException) {
                throw runtimeException;
            }
            if (cause instanceof Error error) {
                throw error;
            }
            throw new IllegalStateException("铁魔法 API 调用失败: " + methodName, cause);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("找不到铁魔法 API 方法: " + methodName, exception);
        }
    }

    /**
     * Searches public methods, inherited ones included, for a matching name and argument count,
     * and returns the first whose parameters accept every argument under isCompatible; among
     * overloads, the winner depends on getMethods order. Results are cached by class, name and
     * argument classes.
     */
    private static Method findMethod(Class<?> type, String methodName, Object[] args) {
        String key = methodCacheKey(type, methodName, args);
        Method hit = METHOD_CACHE.get(key);
        if (hit != null) {
            return hit;
        }
        for (Method method : type.getMethods()) {
            if (!method.getName().equals(methodName) || method.getParameterCount() != args.length) {
                continue;
            }
            Class<?>[] parameterTypes = method.getParameterTypes();
            boolean compatible = true;
            for (int index = 0; index < parameterTypes.length; index++) {
                if (!isCompatible(parameterTypes[index], args[index])) {
                    compatible = false;
                    break;
                }
            }
            if (compatible) {
                // When the cache is full, it is cleared entirely rather than trimmed.
                if (METHOD_CACHE.size() >= MAX_CACHED_METHODS) {
                    METHOD_CACHE.clear();
                }
                METHOD_CACHE.put(key, method);
                return method;
            }
        }
        throw new IllegalStateException("找不到铁魔法 API 方法: " + type.getName() + "." + methodName);
    }

    // 方法与实参类型在运行期固定，解析结果按键缓存避免双层循环+反射装箱。
    private static final Map<String, Method> METHOD_CACHE = new LinkedHashMap<>();

    private static final int MAX_CACHED_METHODS = 256;

    /**
     * Example: calling addMana with a Float argument gives the class name followed by
     * #addMana#java.lang.Float, and a null argument adds #null.
     */
    private static String methodCacheKey(Class<?> type, String methodName, Object[] args) {
        StringBuilder builder = new StringBuilder(type.getName()).append('#').append(methodName);
        for (Object arg : args) {
            builder.append('#').append(arg == null ? "null" : arg.getClass().getName());
        }
        return builder.toString();
    }

    /**
     * A null argument fits any reference parameter but no primitive one. A primitive parameter
     * accepts only its exact wrapper, with no widening, so an Integer does not match a long or
     * float parameter; addMana is therefore called with a float-cast value.
     */
    private static boolean isCompatible(Class<?> parameterType, Object argument) {
        if (argument == null) {
            return !parameterType.isPrimitive();
        }
	        if (!parameterType.isPrimitive()) {
	            return parameterType.isAssignableFrom(argument.getClass());
	        }
	        return parameterType == boolean.class && argument instanceof Boolean
	            || parameterType == byte.class && argument instanceof Byte
	            || parameterType == short.class && argument instanceof Short
	            || parameterType == int.class && argument instanceof Integer
            || parameterType == long.class && argument instanceof Long
            || parameterType == float.class && argument instanceof Float
            || parameterType == double.class && argument instanceof Double
            || parameterType == char.class && argument instanceof Character;
    }

    /**
     * Swallows RuntimeException, which covers both a missing method and a failure inside it; a
     * LinkageError still propagates.
     */
    private static void invokeIfPresent(Object target, String methodName) {
        try {
            invoke(target, methodName);
        } catch (RuntimeException ignored) {
            // 方法不存在或调用失败时忽略。
        }
    }

    /**
     * Reached through reflection. If the call fails or returns anything other than a CompoundTag,
     * a detached empty tag is returned, so reads see no state and writes are lost.
     */
    private static CompoundTag persistentData(Entity entity) {
        try {
            return invoke(entity, "getPersistentData") instanceof CompoundTag tag ? tag : new CompoundTag();
        } catch (RuntimeException | LinkageError ignored) {
            return new CompoundTag();
        }
    }

    /**
     * Non-numbers, null included, read as 0.
     */
    private static int intValue(Object value) {
        return value instanceof Number number ? number.intValue() : 0;
    }

    /**
     * Only Boolean.TRUE counts as true; null and non-boolean results read as false.
     */
    private static boolean booleanValue(Object value) {
        return Boolean.TRUE.equals(value);
    }

    private static String stringValue(Object value) {
        return value == null ? "" : value.toString();
    }

}
