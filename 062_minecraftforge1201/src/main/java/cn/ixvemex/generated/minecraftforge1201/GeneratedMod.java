package cn.ixvemex.generated.minecraftforge1201;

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
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * All state lives in static fields, and every handler is static; the constructor only registers
 * the config and the listeners, so the caches declared here are shared by all entities and all
 * levels.
 */
@Mod(GeneratedMod.MOD_ID)
public final class GeneratedMod {
    /**
     * MOD_ID also prefixes STATE_KEY and MANAGED_KEY, so changing it makes state saved on existing
     * entities unreachable under the new keys.
     */
    public static final String MOD_ID = "minecraft_forge1_20_1";

    /**
     * Name of the compound in the entity's persistent data that holds the per-entity keys below;
     * storeState writes it back after changes.
     */
    private static final String STATE_KEY = MOD_ID + ".spellcaster";
    /**
     * Set to 1 when this code starts a cast; isManagedCaster reads it, and the damage, buff and
     * heal filters ignore casters without it.
     */
    private static final String MANAGED_KEY = MOD_ID + ".managedCaster";
    /**
     * Keys inside the STATE_KEY compound: the shared next-cast game time and the cooldown it was
     * set with, the locked target entity id (-1 for none), the role token, id and own interval of
     * the running cast, the per-spell next-cast table, and the retry time after a failed start.
     */
    private static final String NEXT_CAST_GAME_TIME = "nextCastGameTime";
    private static final String COOLDOWN_TICKS = "cooldownTicks";
    private static final String LOCKED_TARGET = "lockedTargetId";
    private static final String CAST_ROLE = "castRole";
    private static final String LAST_SPELL = "lastSpell";
    private static final String LAST_SPELL_INTERVAL = "lastSpellIntervalSeconds";
    private static final String SPELL_NEXT_CAST = "spellNextCastGameTime";
    private static final String CAST_RETRY_AT = "castRetryAtGameTime";
    /**
     * Only read once in readyToCast, to turn an old countdown into a NEXT_CAST_GAME_TIME value;
     * applyCooldown drops it afterwards.
     */
    private static final String LEGACY_NEXT_CAST_TICKS = "nextCastTicks";
    /**
     * Class names of the optional spell library; each is loaded with Class.forName when needed,
     * and a missing class makes the matching feature do nothing instead of failing the tick.
     */
    private static final String MAGIC_DATA_CLASS = "io.redspace.ironsspellbooks.api.magic.MagicData";
    private static final String SPELL_REGISTRY_CLASS = "io.redspace.ironsspellbooks.api.registry.SpellRegistry";
    private static final String CAST_SOURCE_CLASS = "io.redspace.ironsspellbooks.api.spells.CastSource";
    private static final String SELECTION_MANAGER_CLASS = "io.redspace.ironsspellbooks.api.magic.SpellSelectionManager";
    private static final String MOB_AIMING_DATA_CLASS = "io.redspace.ironsspellbooks.spells.CastingMobAimingData";
    private static final String SPELL_HEAL_EVENT_CLASS = "io.redspace.ironsspellbooks.api.events.SpellHealEvent";
    private static final String SPELL_SCHOOL_NAMESPACE = "irons_spellbooks";
    /**
     * How long, in game ticks after openBuffFilter, activeBuffFilterCaster keeps reporting a
     * caster whose filter is already closed.
     */
    private static final int BUFF_FILTER_GRACE_TICKS = 20;
    /**
     * Serves both as the config default and as the marker effectiveIntervalSeconds and
     * migrateLegacyInterval use to tell an untouched value; changing it changes which old files
     * get migrated.
     */
    private static final double DEFAULT_INTERVAL_SECONDS = 5.0D;

    /**
     * Keys are defined in declaration order on one builder, and COMMON_CONFIG is built only after
     * every define below, so new settings must be declared above that line.
     */
    private static final ForgeConfigSpec.Builder CONFIG_BUILDER = new ForgeConfigSpec.Builder();
    private static final ForgeConfigSpec.BooleanValue ENABLE_ALL_MOBS = CONFIG_BUILDER
            .comment("是否让所有 Mob 获得施法能力；启用后仍会跳过玩家。")
    .define("enableAllMobs", false);
    /**
     * The validator rejects non-string and blank entries; loadSettings trims the ones that pass.
     */
    private static final ForgeConfigSpec.ConfigValue<List<? extends String>> ENABLED_ENTITY_TYPES = CONFIG_BUILDER
            .comment("允许施法的实体 ID，支持原版和其他模组实体，例如 minecraft:zombie。")
    .defineList("enabledEntityTypes", List.of(
            "minecraft:zombie", "minecraft:skeleton", "minecraft:stray", "minecraft:husk",
            "minecraft:drowned", "minecraft:spider", "minecraft:cave_spider", "minecraft:pillager",
            "minecraft:vindicator", "minecraft:evoker"
    ), value -> value instanceof String text && !text.trim().isEmpty());
    private static final ForgeConfigSpec.ConfigValue<List<? extends String>> GLOBAL_SPELL_POOL = CONFIG_BUILDER
            .comment("全局默认法术池，格式 spell_id@level~role#间隔秒。~role 与 #间隔秒 都可省略，role 取 auto/attack/support/self（自用：末影闪避这类自保法术，接战即放）；间隔秒填 0 或省略表示跟随全局节奏。")
    .defineList("globalSpellPool", List.of(
            "irons_spellbooks:magic_missile@1", "irons_spellbooks:firebolt@1",
            "irons_spellbooks:ray_of_frost@1"
    ), value -> value instanceof String text && !text.trim().isEmpty());
    /**
     * Each entry has the form entity_id=spell list; only the text before the first '=' is matched
     * in hasOverrideFor and configuredSpells.
     */
    private static final ForgeConfigSpec.ConfigValue<List<? extends String>> ENTITY_SPELL_OVERRIDES = CONFIG_BUILDER
            .comment("旧版实体专用法术池，仅用于兼容读取，新的 entitySpellConfigs 优先。")
    .defineList("entitySpellOverrides", List.of(), value -> value instanceof String text && text.contains("="));
    /**
     * The validator only checks for a '|'; EntitySpellConfig.parse decides the layout and
     * configEntitySpellConfigs drops lines it cannot read.
     */
    private static final ForgeConfigSpec.ConfigValue<List<? extends String>> ENTITY_SPELL_CONFIGS = CONFIG_BUILDER
            .comment("每个生物的独立配置，格式 entity_id|v4|spell@level~role#间隔秒,...|间隔秒|需要目标|仅劣势放辅助|锁定目标|不伤无敌意|增益不给敌方。单法术的 #间隔秒 一旦填写就完全独立计时，不受前面两级间隔约束。")
    .defineList("entitySpellConfigs", List.of(), value -> value instanceof String text && text.contains("|"));
    private static final ForgeConfigSpec.DoubleValue CAST_INTERVAL_SECONDS = CONFIG_BUILDER
            .comment("全局施法节奏，单位为秒，可以填小数（例如 0.5 表示半秒）。它管的是“没有单独配间隔的法术”；给某个法术单独配了间隔后，那个法术自己计时，不再受这里和生物间隔的限制。")
    .defineInRange("castIntervalSeconds", DEFAULT_INTERVAL_SECONDS, 0.1D, 600.0D);
    /**
     * 100 ticks equals the 5-second default at 20 ticks per second, which is why
     * effectiveIntervalSeconds treats 100 as an unchanged mirror.
     */
    private static final ForgeConfigSpec.IntValue CAST_INTERVAL_TICKS = CONFIG_BUILDER
            .comment("兼容旧配置用的镜像键：保存时会写入与 castIntervalSeconds 等值的 tick 数，旧配置文件只有该键且改过值时会自动迁移成秒。请勿手动依赖它。")
    .defineInRange("castIntervalTicks", 100, 1, 12000);

    private static final ForgeConfigSpec.BooleanValue REQUIRE_TARGET = CONFIG_BUILDER
            .comment("攻击法术在开始吟唱前是否必须拥有有效的敌方目标。")
    .define("requireTarget", true);
    private static final ForgeConfigSpec.BooleanValue BENEFIT_ONLY_WHEN_DISADVANTAGED = CONFIG_BUILDER
            .comment("辅助/增益型法术是否只在自身处于劣势（血量偏低、带有负面效果、或正被追打）时释放。")
    .define("benefitOnlyWhenDisadvantaged", true);
    /**
     * Compared with <= against the current health percentage in isDisadvantaged.
     */
    private static final ForgeConfigSpec.IntValue DISADVANTAGED_HEALTH_PERCENT = CONFIG_BUILDER
            .comment("判定为“劣势”的血量百分比阈值：当前血量低于最大血量的该百分比时视为劣势（1-100）。")
    .defineInRange("disadvantagedHealthPercent", 60, 1, 100);
    private static final ForgeConfigSpec.BooleanValue LOCK_ON_TARGET = CONFIG_BUILDER
            .comment("施放攻击法术时是否锁定并转向敌方目标，使弹道类法术确实朝该目标飞去。")
    .define("lockOnTarget", true);
    private static final ForgeConfigSpec.BooleanValue SPARE_UNHOSTILE_TARGETS = CONFIG_BUILDER
            .comment("是否让本模组接管的施法者对“没有敌意”的角色造成不了任何法术伤害。开启后，只有把该生物视为敌人（正在打它、被它锁定、或本身就是它的AI目标）的角色才会吃到法术伤害。")
    .define("spareUnhostileTargets", true);
    private static final ForgeConfigSpec.BooleanValue BUFFS_IGNORE_HOSTILES = CONFIG_BUILDER
            .comment("增益魔法是否对敌对生物无效：开启后，本模组接管的施法者产生的正面效果（范围治疗、治疗云、增益 buff 等）只对自己、友方与中立方生效，与施法者敌对的生物不再吃到任何法术治疗或 buff。修复“我方生物的范围增益也给敌对生物套上buff”的问题；关掉它则恢复为原来的无差别生效。")
    .define("buffsIgnoreHostiles", true);
    private static final ForgeConfigSpec.BooleanValue RESPECT_SPELL_COOLDOWN = CONFIG_BUILDER
            .comment("是否额外尊重法术自带冷却。关闭时施法间隔就是唯一上限，改小间隔会立刻生效；开启时长冷却法术会在间隔之外再多等一段它自身的冷却。")
    .define("respectSpellCooldown", false);
    /**
     * Read into GlobalSettings.topUpCasterMana; topUpMana returns at once when it is off.
     */
    private static final ForgeConfigSpec.BooleanValue TOP_UP_CASTER_MANFA = CONFIG_BUILDER
            .comment("是否在施法前为接管的生物补足法力。很多法术的吟唱前置检查会看法术消耗的法力，生物自身法力为 0 会导致这类法术永远放不出来。")
    .define("topUpCasterMana", true);
    /**
     * A value of 0 turns off the area scan at the end of findTarget, leaving only the entity's own
     * target links.
     */
    private static final ForgeConfigSpec.DoubleValue TARGET_SCAN_RANGE = CONFIG_BUILDER
            .comment("在没有 AI 目标时，为攻击法术扫描敌方角色的半径（格）。设为 0 表示只用生物自身的 AI 目标。")
    .defineInRange("targetScanRange", 24.0D, 0.0D, 128.0D);

    private static final ForgeConfigSpec COMMON_CONFIG = CONFIG_BUILDER.build();

    /**
     * Last raw entitySpellConfigs list and its parsed map; configEntitySpellConfigs reparses only
     * when the raw list is no longer equal, and saveFromClient sets the raw copy to null to force
     * a reparse.
     */
    private static List<? extends String> cachedRawConfigs = List.of();
    private static Map<String, EntitySpellConfig> cachedEntityConfigs = Map.of();

    /**
     * Mutable snapshot of every config value, built fresh by loadSettings; typeConfigs is a
     * per-snapshot memo that configForEntity fills, so it is dropped whenever settingsForTick
     * loads a new snapshot.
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
        /**
         * Already passed through effectiveIntervalSeconds, so it reflects a migrated legacy tick
         * value.
         */
        double castIntervalSeconds;
        double targetScanRange;
        List<String> entityTypes = new ArrayList<>();
        List<String> legacyOverrides = new ArrayList<>();
        List<ConfiguredSpell> globalSpells = new ArrayList<>();
        /**
         * Cache key of globalSpells, compared in configuredPoolKey so the shared global pool is
         * not serialized again for each entity.
         */
        String globalPoolKey = "";
        Map<String, EntitySpellConfig> entityConfigs = new LinkedHashMap<>();
        final Map<String, EntitySpellConfig> typeConfigs = new LinkedHashMap<>();
    }

    /**
     * Sentinel stored in typeConfigs for entity types that do not cast, so negative lookups are
     * memoised too; it is compared by identity and never returned to callers.
     */
    private static final EntitySpellConfig NOT_CASTER = new EntitySpellConfig("",
            java.util.List.of(), 0, 0, 0, 0, 0, 0);

    /**
     * Starts at Long.MIN_VALUE so the first settingsForTick call always loads a snapshot.
     */
    private static long settingsGameTime = Long.MIN_VALUE;
    private static GlobalSettings settingsCache;

    /**
     * Stays false until registration succeeds; onLivingTick retries registerSpellHealListener on
     * every server tick until then.
     */
    private static boolean spellHealListenerRegistered;

    private static Class<?> magicDataClass;
    /**
     * Once the class lookup fails this stays true for the rest of the session and getMagicData
     * returns null without trying again.
     */
    private static boolean magicDataMissing;

    /**
     * Reads every config value on each call; the global pool is reparsed each time, while entity
     * configs come from the cache in configEntitySpellConfigs.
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
        // Blank or null type ids are dropped and the rest trimmed, so " minecraft:zombie " still
        // matches in configForEntity.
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
     * One snapshot serves every entity that ticks in the same game time; any call with a different
     * gameTime replaces it, so config edits take effect from the next tick.
     */
    static GlobalSettings settingsForTick(long gameTime) {
        if (settingsCache == null || settingsGameTime != gameTime) {
            settingsGameTime = gameTime;
            settingsCache = loadSettings();
        }
        return settingsCache;
    }

    // An untouched seconds value combined with a changed legacy tick value means an old config file: use the ticks.
    static double effectiveIntervalSeconds() {
        double seconds = CAST_INTERVAL_SECONDS.get();
        int legacyTicks = CAST_INTERVAL_TICKS.get();
        boolean secondsUntouched = Math.abs(seconds - DEFAULT_INTERVAL_SECONDS) < 1.0E-6D;
        boolean legacyChanged = legacyTicks != 100;
        // Example: seconds left at 5.0 and ticks edited to 60 give 60 / 20 = 3.0 seconds; if
        // seconds were set to 2.5, the ticks value is ignored.
        if (secondsUntouched && legacyChanged) {
            seconds = legacyTicks / 20.0D;
        }
        return clampDouble(seconds, 0.1D, 600.0D);
    }

    /**
     * Converts an old per-entity tick interval into seconds, where 0 means follow the global
     * rhythm. Example: 100 ticks is 5.0 s, within 0.05 of the default, so it returns 0; 40 ticks
     * returns 2.0 unless the current global interval is also about 2.0, in which case it returns
     * 0; zero or negative input returns 0.
     */
    static double migrateLegacyInterval(int legacyTicks) {
        if (legacyTicks <= 0) {
            return 0.0D;
        }
        double seconds = clamp(legacyTicks, 1, 12000) / 20.0D;
        if (Math.abs(seconds - DEFAULT_INTERVAL_SECONDS) < 0.05D) {
            return 0.0D;
        }
        if (Math.abs(seconds - safeEffectiveIntervalSeconds()) < 0.05D) {
            return 0.0D;
        }
        return seconds;
    }

    /**
     * Used while parsing entries, which can happen before the config is loaded; then, or when
     * reading throws, the 5-second default is used instead of failing.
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
     * Example: 0.5 s gives 10 ticks, 0.12 s gives round(2.4) = 2, and values are clamped to
     * 0.1–600 s first, so the result lies between 2 and 12000 ticks.
     */
    static int intervalToTicks(double seconds) {
        return Math.max(1, (int) Math.round(clampDouble(seconds, 0.1D, 600.0D) * 20.0D));
    }

    /**
     * Example: 25 ticks become 1.25 seconds, rounded to two decimals.
     */
    static double secondsToDisplay(int ticks) {
        return roundTo(ticks / 20.0D, 2);
    }

    static int configDefaultSpellLevel() {
        return 1;
    }
    // The client screens (ClientSetup) read and write the switches, type list and interval in ticks.
    static boolean configEnableAllMobs() {
        return ENABLE_ALL_MOBS.get();
    }
    static boolean configRequireTarget() {
        return REQUIRE_TARGET.get();
    }
    /**
     * Builds a whole settings snapshot just to return the trimmed, non-blank type list.
     */
    static List<String> configEnabledEntityTypes() {
        return loadSettings().entityTypes;
    }
    static int configCastIntervalTicks() {
        return intervalToTicks(effectiveIntervalSeconds());
    }
    static List<ConfiguredSpell> configGlobalSpells() {
        return parseConfiguredSpells(GLOBAL_SPELL_POOL.get(), configDefaultSpellLevel());
    }
    /**
     * Later entries with the same entity id replace earlier ones in the map while keeping the
     * first one's position; entries parse rejects are skipped.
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
            // Stores a copy of the raw list, so the next equals check compares against this parse
            // and not against a list the config may hand out again.
            cachedRawConfigs = new ArrayList<>(raw);
            cachedEntityConfigs = result;
        }
        return cachedEntityConfigs;
    }

    /**
     * All five switches are 0 (INHERIT) and the interval is 0, so the new entry follows the global
     * settings until edited.
     */
    static EntitySpellConfig defaultEntitySpellConfig(String entityId) {
        return new EntitySpellConfig(entityId, configGlobalSpells(), 0.0D, 0, 0, 0, 0, 0);
    }

    /**
     * Writes every field back, clamped to the same ranges the spec declares, then persists the
     * file. The tick mirror is written from the same seconds, so effectiveIntervalSeconds does not
     * later see it as a changed legacy value.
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
        TARGET_SCAN_RANGE.set(clampDouble(settings.targetScanRange, 0.0D, 128.0D));
        double seconds = clampDouble(settings.castIntervalSeconds, 0.1D, 600.0D);
        CAST_INTERVAL_SECONDS.set(seconds);
        CAST_INTERVAL_TICKS.set(intervalToTicks(seconds));
        ENABLED_ENTITY_TYPES.set(new ArrayList<>(settings.entityTypes));
        GLOBAL_SPELL_POOL.set(serializeConfiguredSpells(settings.globalSpells));
        List<String> serialized = new ArrayList<>();
        // Null map values are skipped; each remaining config becomes one text line in the v4
        // layout.
        for (EntitySpellConfig config : settings.entityConfigs.values()) {
            if (config != null) {
                serialized.add(config.serialize());
            }
        }
        ENTITY_SPELL_CONFIGS.set(serialized);
        // Null never equals the raw list, so the next configEntitySpellConfigs call reparses;
        // clearing RESOLVED_POOLS makes edited pools resolve again.
        cachedRawConfigs = null;
        RESOLVED_POOLS.clear();
        COMMON_CONFIG.save();
    }

    /**
     * Starts from the current snapshot so switches this overload does not take keep their stored
     * values. Example: intervalTicks 50 becomes 2.5 seconds.
     */
    static void saveFromClient(boolean enableAllMobs, boolean requireTarget, List<String> entityTypes,
                               List<ConfiguredSpell> globalSpells, int intervalTicks,
                               Map<String, EntitySpellConfig> entityConfigs) {
        GlobalSettings settings = loadSettings();
        settings.enableAllMobs = enableAllMobs;
        settings.requireTarget = requireTarget;
        settings.entityTypes = entityTypes;
        settings.globalSpells = globalSpells;
        settings.castIntervalSeconds = intervalTicks / 20.0D;
        settings.entityConfigs = entityConfigs;
        saveFromClient(settings);
    }

    /**
     * The token is the text used after '~' in spell entries and is also stored under CAST_ROLE
     * while a cast runs.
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
         * Null, blank or unknown text gives AUTO.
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

    /**
     * Per-entity switches stored as ints; INHERIT defers to the global setting, and token() writes
     * the digits parse reads back.
     */
    static final class TriState {
        static final int INHERIT = 0;
        static final int ON = 1;
        static final int OFF = 2;

        /**
         * Accepts digits or words, case-insensitive; anything else, including "0", is INHERIT.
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
         * Cycles INHERIT, ON, OFF, then back to INHERIT; an unknown value also goes to INHERIT.
         */
        static int next(int current) {
            return switch (current) {
                case INHERIT -> ON;
                case ON -> OFF;
                default -> INHERIT;
            };
        }

        /**
         * Example: resolve(INHERIT, true) is true, resolve(OFF, true) is false.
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
     * Immutable spell entry; the four-argument constructor normalizes every field, and the
     * with-methods build new entries through it.
     */
    static final class ConfiguredSpell {
        private final String id;
        private final int level;
        private final SpellRole role;
        private final double intervalSeconds;

        ConfiguredSpell(String id, int level) {
            this(id, level, SpellRole.AUTO, 0.0D);
        }

        ConfiguredSpell(String id, int level, SpellRole role) {
            this(id, level, role, 0.0D);
        }

        /**
         * Level is clamped to 1–10. An interval of 0 or below becomes 0, meaning the spell uses
         * the shared rhythm; any positive value is clamped to 0.1–600, so 0.05 becomes 0.1.
         */
        ConfiguredSpell(String id, int level, SpellRole role, double intervalSeconds) {
            this.id = id.trim();
            this.level = GeneratedMod.clamp(level, 1, 10);
            this.role = role == null ? SpellRole.AUTO : role;
            this.intervalSeconds = intervalSeconds <= 0.0D ? 0.0D : clampDouble(intervalSeconds, 0.1D, 600.0D);
        }

        String id() {
            return this.id;
        }

        int level() {
            return this.level;
        }

        SpellRole role() {
            return this.role;
        }

        double intervalSeconds() {
            return this.intervalSeconds;
        }

        boolean hasOwnInterval() {
            return this.intervalSeconds > 0.0D;
        }

        int intervalTicks() {
            return intervalToTicks(this.intervalSeconds);
        }

        ConfiguredSpell withLevel(int newLevel) {
            return new ConfiguredSpell(this.id, newLevel, this.role, this.intervalSeconds);
        }

        ConfiguredSpell withRole(SpellRole newRole) {
            return new ConfiguredSpell(this.id, this.level, newRole, this.intervalSeconds);
        }

        ConfiguredSpell withInterval(double newSeconds) {
            return new ConfiguredSpell(this.id, this.level, this.role, newSeconds);
        }

        /**
         * AUTO roles and zero intervals are omitted, so the text round-trips through
         * parseConfiguredSpell. Example: id fire, level 3, SUPPORT, 1.5 s gives
         * "fire@3~support#1.5".
         */
        String serialize() {
            String base = this.id + "@" + this.level;
            if (this.role != SpellRole.AUTO) {
                base = base + "~" + this.role.token;
            }
            if (hasOwnInterval()) {
                base = base + "#" + GeneratedMod.trimNumber(this.intervalSeconds);
            }
            return base;
        }

        /**
         * Intervals count as equal within 1e-6; hashCode uses the serialized text, where the
         * interval is rounded to two decimals.
         */
        @Override
        public boolean equals(Object other) {
            return other instanceof ConfiguredSpell spell
                    && spell.id.equals(this.id)
                    && spell.level == this.level
                    && spell.role == this.role
                    && Math.abs(spell.intervalSeconds - this.intervalSeconds) < 1.0E-6D;
        }

        @Override
        public int hashCode() {
            return this.serialize().hashCode();
        }
    }

    /**
     * Immutable per-entity entry; serialize writes the nine-field v4 line and parse also reads
     * older layouts.
     */
    static final class EntitySpellConfig {
        private static final String VERSION = "v4";
        /**
         * v3 and v2 lines are read with the same field layout as v4.
         */
        private static final java.util.List<String> LEGACY_VERSIONS = java.util.List.of("v3", "v2");

        private final String entityId;
        private final List<ConfiguredSpell> spells;
        private final double intervalSeconds;
        private final int requireTarget;
        private final int benefitOnlyWhenDisadvantaged;
        private final int lockOnTarget;
        private final int spareUnhostileTargets;
        private final int buffsIgnoreHostiles;
        /**
         * Only mutable field, filled lazily by poolKey; each with-method builds a new instance, so
         * a cached key never outlives a change of spells.
         */
        private String poolKeyCache;

        EntitySpellConfig(String entityId, List<ConfiguredSpell> spells, double intervalSeconds,
                          int requireTarget, int benefitOnlyWhenDisadvantaged, int lockOnTarget,
                          int spareUnhostileTargets, int buffsIgnoreHostiles) {
            // Null spells are dropped and the list made unmodifiable. The interval is clamped to
            // 0–600, where 0 means follow the global rhythm; a value such as 0.05 is kept here and
            // turns into 2 ticks in intervalTicks.
            this.entityId = entityId.trim();
            List<ConfiguredSpell> copy = new ArrayList<>();
            for (ConfiguredSpell spell : spells) {
                if (spell != null) {
                    copy.add(spell);
                }
            }
            this.spells = Collections.unmodifiableList(copy);
            this.intervalSeconds = clampDouble(intervalSeconds, 0.0D, 600.0D);
            this.requireTarget = requireTarget;
            this.benefitOnlyWhenDisadvantaged = benefitOnlyWhenDisadvantaged;
            this.lockOnTarget = lockOnTarget;
            this.spareUnhostileTargets = spareUnhostileTargets;
            this.buffsIgnoreHostiles = buffsIgnoreHostiles;
        }

        // The screens' form: an interval in ticks and a plain target switch, read as the 4-field
        // legacy entry is; the other switches inherit.
        EntitySpellConfig(String entityId, List<ConfiguredSpell> spells, int intervalTicks, boolean requireTarget) {
            this(entityId, spells, migrateLegacyInterval(intervalTicks),
                    requireTarget ? TriState.ON : TriState.OFF,
                    TriState.INHERIT, TriState.INHERIT, TriState.INHERIT, TriState.INHERIT);
        }

        String entityId() { return this.entityId; }
        List<ConfiguredSpell> spells() { return this.spells; }
        // The interval in ticks as the screens show it; following the global rhythm shows the global one.
        int interval() {
            return intervalToTicks(this.intervalSeconds > 0.0D ? this.intervalSeconds : safeEffectiveIntervalSeconds());
        }

        /**
         * Serialized spell list used as the RESOLVED_POOLS key; entities whose configs list the
         * same spells share one resolved pool.
         */
        String poolKey() {
            if (this.poolKeyCache == null) {
                this.poolKeyCache = GeneratedMod.poolKey(this.spells);
            }
            return this.poolKeyCache;
        }
        double intervalSeconds() { return this.intervalSeconds; }
        int requireTarget() { return this.requireTarget; }
        int benefitOnlyWhenDisadvantaged() { return this.benefitOnlyWhenDisadvantaged; }
        int lockOnTarget() { return this.lockOnTarget; }
        int spareUnhostileTargets() { return this.spareUnhostileTargets; }
        int buffsIgnoreHostiles() { return this.buffsIgnoreHostiles; }

        /**
         * Example: an own interval of 2.5 s gives 50 ticks; 0 uses the snapshot's global seconds.
         */
        int intervalTicks(GlobalSettings settings) {
            return this.intervalSeconds > 0.0D
                    ? intervalToTicks(this.intervalSeconds)
                    : intervalToTicks(settings.castIntervalSeconds);
        }

        EntitySpellConfig withSpells(List<ConfiguredSpell> newSpells) {
            return new EntitySpellConfig(this.entityId, newSpells, this.intervalSeconds,
                    this.requireTarget, this.benefitOnlyWhenDisadvantaged, this.lockOnTarget,
                    this.spareUnhostileTargets, this.buffsIgnoreHostiles);
        }

        EntitySpellConfig withInterval(double newSeconds) {
            return new EntitySpellConfig(this.entityId, this.spells, newSeconds, this.requireTarget,
                    this.benefitOnlyWhenDisadvantaged, this.lockOnTarget, this.spareUnhostileTargets,
                    this.buffsIgnoreHostiles);
        }

        EntitySpellConfig withRequireTarget(int state) {
            return new EntitySpellConfig(this.entityId, this.spells, this.intervalSeconds, state,
                    this.benefitOnlyWhenDisadvantaged, this.lockOnTarget, this.spareUnhostileTargets,
                    this.buffsIgnoreHostiles);
        }

        EntitySpellConfig withBenefit(int state) {
            return new EntitySpellConfig(this.entityId, this.spells, this.intervalSeconds,
                    this.requireTarget, state, this.lockOnTarget, this.spareUnhostileTargets,
                    this.buffsIgnoreHostiles);
        }

        EntitySpellConfig withLock(int state) {
            return new EntitySpellConfig(this.entityId, this.spells, this.intervalSeconds,
                    this.requireTarget, this.benefitOnlyWhenDisadvantaged, state, this.spareUnhostileTargets,
                    this.buffsIgnoreHostiles);
        }

        EntitySpellConfig withSpare(int state) {
            return new EntitySpellConfig(this.entityId, this.spells, this.intervalSeconds,
                    this.requireTarget, this.benefitOnlyWhenDisadvantaged, this.lockOnTarget, state,
                    this.buffsIgnoreHostiles);
        }

        EntitySpellConfig withBuffs(int state) {
            return new EntitySpellConfig(this.entityId, this.spells, this.intervalSeconds,
                    this.requireTarget, this.benefitOnlyWhenDisadvantaged, this.lockOnTarget, this.spareUnhostileTargets, state);
        }

        /**
         * Example: "minecraft:zombie|v4|a@1,b@2~support|0|0|0|0|0|0"; nine fields, in the order
         * parse reads them.
         */
        String serialize() {
            return String.join("|",
                    this.entityId,
                    VERSION,
                    String.join(",", serializeConfiguredSpells(this.spells)),
                    trimNumber(this.intervalSeconds),
                    TriState.token(this.requireTarget),
                    TriState.token(this.benefitOnlyWhenDisadvantaged),
                    TriState.token(this.lockOnTarget),
                    TriState.token(this.spareUnhostileTargets),
                    TriState.token(this.buffsIgnoreHostiles)
            );
        }

        /**
         * Splitting with limit -1 keeps trailing empty fields, so the field count stays stable.
         * Eight or nine fields with a known version tag use the v4 layout, with a missing ninth
         * field read as INHERIT; four fields are id|spells|ticks|require; any other count of at
         * least seven uses the oldest layout. Five or six fields, or a bad number, give null.
         */
        static EntitySpellConfig parse(String raw) {
            if (raw == null || raw.isBlank()) {
                return null;
            }
            String[] fields = raw.split("\\|", -1);
            try {
                if ((fields.length == 8 || fields.length == 9)
                        && (VERSION.equals(fields[1]) || LEGACY_VERSIONS.contains(fields[1]))) {
                    return new EntitySpellConfig(
                            fields[0],
                            parseConfiguredSpells(List.of(fields[2]), configDefaultSpellLevel()),
                            Double.parseDouble(fields[3]),
                            TriState.parse(fields[4]),
                            TriState.parse(fields[5]),
                            TriState.parse(fields[6]),
                            TriState.parse(fields[7]),
                            fields.length >= 9 ? TriState.parse(fields[8]) : TriState.INHERIT
                    );
                }
                if (fields.length == 4) {
                    return new EntitySpellConfig(
                            fields[0],
                            parseConfiguredSpells(List.of(fields[1]), configDefaultSpellLevel()),
                            migrateLegacyInterval(Integer.parseInt(fields[2].trim())),
                            java.lang.Boolean.parseBoolean(fields[3]) ? TriState.ON : TriState.OFF,
                            TriState.INHERIT, TriState.INHERIT, TriState.INHERIT, TriState.INHERIT
                    );
                }
                // An eight-field line whose second field is not a version tag reaches this oldest
                // layout too.
                if (fields.length < 7) {
                    return null;
                }
                // Oldest layout: field 2 is the default level for the spell list, field 6 the
                // interval in ticks, and optional field 7 the target switch; fields 3 to 5 are not
                // read.
                int legacyLevel = clamp(Integer.parseInt(fields[2].trim()), 1, 10);
                List<ConfiguredSpell> spells = parseConfiguredSpells(List.of(fields[1]), legacyLevel);
                boolean legacyRequire = fields.length >= 8 && java.lang.Boolean.parseBoolean(fields[7]);
                return new EntitySpellConfig(
                        fields[0],
                        spells,
                        migrateLegacyInterval(Integer.parseInt(fields[6].trim())),
                        legacyRequire ? TriState.ON : TriState.INHERIT,
                        TriState.INHERIT, TriState.INHERIT, TriState.INHERIT, TriState.INHERIT
                );
            } catch (NumberFormatException ignored) {
                return null;
            }
        }
    }

    // Parses "id@level~role#seconds"; every part after the id is optional.
    private static ConfiguredSpell parseConfiguredSpell(String raw, int defaultLevel) {
        String id = "";
        int level = defaultLevel;
        SpellRole role = SpellRole.AUTO;
        double interval = 0.0D;
        int length = raw.length();
        char field = '\0';
        // The condition uses <= so a trailing separator still yields an empty token; "x@" then
        // leaves the level at its default.
        for (int cursor = 0; cursor <= length; ) {
            int next = length;
            for (int scan = cursor; scan < length; scan++) {
                char c = raw.charAt(scan);
                if (c == '@' || c == '~' || c == '#') {
                    next = scan;
                    break;
                }
            }
            String token = raw.substring(cursor, next).trim();
            if (field == '\0') {
                id = token;
            } else if (field == '@') {
                // A level that does not parse, such as "@x", falls back to defaultLevel rather
                // than rejecting the entry.
                level = parseIntOrDefault(token, defaultLevel);
            } else if (field == '~') {
                SpellRole parsed = SpellRole.parse(token);
                if (role == SpellRole.AUTO) {
                    role = parsed;
                }
            } else if (field == '#') {
                if (interval <= 0.0D) {
                    interval = parseDoubleOrDefault(token, 0.0D);
                }
            }
            if (next == length) {
                break;
            }
            field = raw.charAt(next);
            cursor = next + 1;
        }
        // An entry with an empty id, such as "@3", is dropped.
        if (id.isEmpty()) {
            return null;
        }
        return new ConfiguredSpell(id, level, role, interval);
    }

    /**
     * Each config entry may hold several comma-separated spells; a later entry for the same id
     * replaces the earlier one but keeps its position.
     */
    private static List<ConfiguredSpell> parseConfiguredSpells(List<? extends String> entries, int defaultLevel) {
        Map<String, ConfiguredSpell> result = new LinkedHashMap<>();
        for (String entry : entries) {
            for (String chunk : entry.split(",")) {
                String value = chunk.trim();
                if (!value.isEmpty()) {
                    ConfiguredSpell spell = parseConfiguredSpell(value, defaultLevel);
                    if (spell != null) {
                        result.put(spell.id(), spell);
                    }
                }
            }
        }
        return new ArrayList<>(result.values());
    }

    /**
     * Entries with an empty id are left out of the saved text.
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
     * Catches RuntimeException, which covers both unparsable text and a null value.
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
     * Example: roundTo(1.234, 2) gives 1.23 and roundTo(0.125, 2) gives 0.13, since Math.round
     * rounds half up.
     */
    private static double roundTo(double value, int decimals) {
        double factor = Math.pow(10.0D, decimals);
        return Math.round(value * factor) / factor;
    }

    /**
     * Whole numbers lose their decimals so config text stays short. Example: 2.0 gives "2", 1.5
     * gives "1.5", 0.125 gives "0.13".
     */
    private static String trimNumber(double value) {
        double rounded = roundTo(value, 2);
        if (Math.abs(rounded - Math.rint(rounded)) < 1.0E-9D) {
            return Integer.toString((int) Math.rint(rounded));
        }
        return Double.toString(rounded);
    }

    public GeneratedMod() {
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, COMMON_CONFIG);
        MinecraftForge.EVENT_BUS.register(GeneratedMod.class);
        registerSpellHealListener();
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> ClientSetup::register);
    }

    // The spell heal event class is optional, so it is looked up and subscribed to reflectively.
    private static void registerSpellHealListener() {
        try {
            Class<?> eventClass = Class.forName(SPELL_HEAL_EVENT_CLASS);
            if (!Event.class.isAssignableFrom(eventClass)) {
                return;
            }
            @SuppressWarnings({"unchecked", "rawtypes"})
            Class typed = eventClass;
            @SuppressWarnings({"unchecked", "rawtypes"})
            Consumer listener = (Consumer<Event>) GeneratedMod::onSpellHealObserved;
            MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, typed, listener);
            spellHealListenerRegistered = true;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
        }
    }

    /**
     * Per-tick driver: a running cast is advanced, otherwise readiness, pool, target and spell are
     * worked out in turn and a cast is started; each early exit leaves the state as found.
     */
    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().f_46443_) {
            return;
        }
        if (!spellHealListenerRegistered) {
            registerSpellHealListener();
        }

        long gameTime = entity.m_9236_().m_46467_();
        GlobalSettings settings = settingsForTick(gameTime);
        // A null config means the type no longer casts; releaseStaleCast ends a cast this code
        // started earlier.
        EntitySpellConfig entityConfig = configForEntity(entity, settings);
        if (entityConfig == null) {
            releaseStaleCast(entity);
            return;
        }
        Object magicData = getMagicData(entity);
        if (magicData == null) {
            return;
        }

        // State is copied back with storeState on each path below that may have changed it; the
        // retry check returns before any change.
        CompoundTag state = entity.getPersistentData().m_128469_(STATE_KEY);
        // While a cast runs no new spell is chosen; tickCasting advances it and starts the
        // cooldown when it ends.
        if (booleanValue(invoke(magicData, "isCasting"))) {
            tickCasting(entity, magicData, state, settings);
            storeState(entity, state);
            return;
        }

        // CAST_RETRY_AT is 10 ticks ahead after a failed start and 20 after a vanished spell;
        // until then neither shared nor own-interval spells are tried.
        if (gameTime < state.m_128454_(CAST_RETRY_AT)) {
            return;
        }

        int intervalTicks = entityConfig.intervalTicks(settings);
        // sharedReady only gates spells without their own interval; availableSpells checks
        // own-interval spells against the per-spell table.
        boolean sharedReady = readyToCast(state, gameTime, intervalTicks);
        List<ConfiguredSpell> pool = configuredSpells(entity, entityConfig, settings);
        List<ResolvedSpell> spells = resolveConfiguredSpells(pool, configuredPoolKey(entityConfig, settings, pool));
        if (spells.isEmpty()) {
            storeState(entity, state);
            return;
        }

        // An empty list means every spell is still cooling down; the tag is stored anyway because
        // readyToCast and availableSpells may have capped times in it.
        List<ResolvedSpell> available = availableSpells(spells, state, gameTime, sharedReady);
        if (available.isEmpty()) {
            storeState(entity, state);
            return;
        }

        boolean disadvantaged = isDisadvantaged(entity, settings);
        LivingEntity target = findTarget(entity, entityConfig, settings);
        ResolvedSpell spell = chooseSpell(available, target, disadvantaged, entityConfig, settings, entity);
        if (spell == null) {
            storeState(entity, state);
            return;
        }

        // Success clears the retry time; failure sets it 10 ticks ahead, so a spell that fails its
        // checks is tried at most twice a second.
        if (startCast(entity, magicData, spell, target, entityConfig, settings, state, intervalTicks)) {
            state.m_128473_(CAST_RETRY_AT);
        } else {
            state.m_128356_(CAST_RETRY_AT, gameTime + 10L);
        }
        storeState(entity, state);
    }

    /**
     * With no NEXT_CAST_GAME_TIME the old countdown is migrated, capped at the interval; with
     * neither key the entity is ready at once. Otherwise the stored time is capped at gameTime +
     * allowed. Example: interval lowered to 40 while the next cast is 150 ticks away moves it to
     * 40 ticks away; with respectSpellCooldown on and a stored cooldown of 300, the cap is 300.
     */
    private static boolean readyToCast(CompoundTag state, long gameTime, int intervalTicks) {
        if (!state.m_128441_(NEXT_CAST_GAME_TIME)) {
            int legacyRemaining = state.m_128451_(LEGACY_NEXT_CAST_TICKS);
            state.m_128473_(LEGACY_NEXT_CAST_TICKS);
            if (legacyRemaining > 0) {
                state.m_128356_(NEXT_CAST_GAME_TIME, gameTime + Math.min(legacyRemaining, intervalTicks));
                state.m_128405_(COOLDOWN_TICKS, Math.min(legacyRemaining, intervalTicks));
                return false;
            }
            return true;
        }
        long nextCast = state.m_128454_(NEXT_CAST_GAME_TIME);
        int storedCooldown = state.m_128451_(COOLDOWN_TICKS);
        if (storedCooldown <= 0) {
            storedCooldown = intervalTicks;
        }
        int allowed = RESPECT_SPELL_COOLDOWN.get() ? Math.max(intervalTicks, storedCooldown) : intervalTicks;
        if (nextCast - gameTime > allowed) {
            nextCast = gameTime + allowed;
            state.m_128356_(NEXT_CAST_GAME_TIME, nextCast);
        }
        return gameTime >= nextCast;
    }

    /**
     * Example: interval 100 and a spell cooldown of 300 give 300 ticks with respectSpellCooldown
     * on and 100 with it off; a negative spell cooldown counts as 0.
     */
    private static void applyCooldown(CompoundTag state, long gameTime, int intervalTicks, int spellCooldown) {
        int cooldown = intervalTicks;
        if (RESPECT_SPELL_COOLDOWN.get()) {
            cooldown = Math.max(intervalTicks, Math.max(0, spellCooldown));
        }
        state.m_128356_(NEXT_CAST_GAME_TIME, gameTime + cooldown);
        state.m_128405_(COOLDOWN_TICKS, cooldown);
        state.m_128473_(LEGACY_NEXT_CAST_TICKS);
    }

    /**
     * Upper bound before applyOwnCooldown prunes; only expired entries are removed, so unexpired
     * ones may still push the table above this size.
     */
    private static final int MAX_OWN_COOLDOWN_ENTRIES = 64;

    /**
     * Attaches the sub-tag to state when it is not there yet, so writes made through the returned
     * tag end up in the stored state.
     */
    private static CompoundTag ownCooldownTable(CompoundTag state) {
        CompoundTag table = state.m_128469_(SPELL_NEXT_CAST);
        if (!state.m_128441_(SPELL_NEXT_CAST)) {
            state.m_128365_(SPELL_NEXT_CAST, table);
        }
        return table;
    }

    /**
     * A per-spell cooldown is at least one tick, so the spell cannot be picked again in the same
     * tick.
     */
    private static void applyOwnCooldown(CompoundTag state, String spellId, long gameTime, int ticks) {
        CompoundTag table = ownCooldownTable(state);
        table.m_128356_(spellId, gameTime + Math.max(1, ticks));
        if (table.m_128440_() > MAX_OWN_COOLDOWN_ENTRIES) {
            List<String> expired = new ArrayList<>();
            for (String key : table.m_128431_()) {
                if (table.m_128454_(key) <= gameTime) {
                    expired.add(key);
                }
            }
            for (String key : expired) {
                table.m_128473_(key);
            }
        }
    }

    /**
     * Own-interval spells with no table entry read as 0 and are ready. A stored time further away
     * than the spell's own interval is pulled back. Example: own interval 40 ticks and a stored
     * time 200 ticks ahead become gameTime + 40, so a shortened interval takes effect at once.
     */
    private static List<ResolvedSpell> availableSpells(List<ResolvedSpell> spells, CompoundTag state, long gameTime, boolean sharedReady) {
        List<ResolvedSpell> available = new ArrayList<>(spells.size());
        for (ResolvedSpell spell : spells) {
            if (!spell.configured.hasOwnInterval()) {
                if (sharedReady) {
                    available.add(spell);
                }
                continue;
            }
            // This read may return a detached tag when the table is missing; the write below goes
            // through ownCooldownTable so it is kept.
            CompoundTag table = state.m_128469_(SPELL_NEXT_CAST);
            long next = table.m_128441_(spell.id) ? table.m_128454_(spell.id) : 0L;
            int ownTicks = spell.configured.intervalTicks();
            if (next > gameTime + ownTicks) {
                next = gameTime + ownTicks;
                ownCooldownTable(state).m_128356_(spell.id, next);
            }
            if (gameTime >= next) {
                available.add(spell);
            }
        }
        return available;
    }

    private static void storeState(LivingEntity entity, CompoundTag state) {
        entity.getPersistentData().m_128365_(STATE_KEY, state);
    }

    /**
     * A missing class disables magic data for the whole session, while a failing
     * getPlayerMagicData call only skips the current tick.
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

    /**
     * Only Mob instances that are not players can cast. A type's entitySpellConfigs entry wins;
     * otherwise enableAllMobs, the type list or a legacy override make it a caster with the global
     * pool and inherited switches. The answer is memoised in the snapshot's typeConfigs, with
     * NOT_CASTER for negatives.
     */
    private static EntitySpellConfig configForEntity(LivingEntity entity, GlobalSettings settings) {
        if (entity instanceof Player || !(entity instanceof Mob)) {
            return null;
        }
        ResourceLocation entityId = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        if (entityId == null) {
            return null;
        }
        String id = entityId.toString();
        EntitySpellConfig cached = settings.typeConfigs.get(id);
        if (cached != null) {
            return cached == NOT_CASTER ? null : cached;
        }
        EntitySpellConfig result;
        EntitySpellConfig specific = settings.entityConfigs.get(id);
        // An entry with an empty spell list still marks the type as a caster; configuredSpells
        // then falls back to a legacy override or the global pool.
        if (specific != null) {
            result = specific;
        } else if (settings.enableAllMobs
                || settings.entityTypes.contains(id)
                || hasOverrideFor(id, settings.legacyOverrides)) {
            result = new EntitySpellConfig(id, settings.globalSpells, 0.0D, 0, 0, 0, 0, 0);
        } else {
            result = null;
        }
        settings.typeConfigs.put(id, result == null ? NOT_CASTER : result);
        return result;
    }

    /**
     * Only entities flagged by this code are touched; if resetting throws, the flag stays so the
     * next tick tries again.
     */
    private static void releaseStaleCast(LivingEntity entity) {
        if (!isManagedCaster(entity)) {
            return;
        }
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
        entity.getPersistentData().m_128473_(MANAGED_KEY);
    }

    private static boolean isManagedCaster(LivingEntity entity) {
        return entity.getPersistentData().m_128451_(MANAGED_KEY) == 1;
    }

    /**
     * separator > 0 requires a non-empty key before '=', and only that trimmed key is compared
     * with the entity id.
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

    /**
     * Unflagged casters return false, so buffs and heals they cause pass untouched; the per-entity
     * tri-state overrides the global switch, which is read from the config directly.
     */
    private static boolean buffsIgnoreHostilesFor(LivingEntity caster) {
        if (!isManagedCaster(caster)) {
            return false;
        }
        // Shares the snapshot that onLivingTick uses in the same game time.
        EntitySpellConfig config = configForEntity(caster, settingsForTick(caster.m_9236_().m_46467_()));
        return TriState.resolve(config == null ? TriState.INHERIT : config.buffsIgnoreHostiles(),
                BUFFS_IGNORE_HOSTILES.get());
    }

    /**
     * Checks run in order: self or null, m_7307_, ownership in either direction, then an explicit
     * hostility link. Failing all of these, two entities count as hostile only when exactly one of
     * them implements Enemy; two Enemy mobs are not hostile to each other unless a link from
     * hasHostilityTowards holds.
     */
    private static boolean isHostileRecipient(LivingEntity caster, LivingEntity victim) {
        if (victim == null || victim == caster) {
            return false;
        }
        if (victim.m_7307_(caster)) {
            return false;
        }
        if (victim instanceof OwnableEntity pet && pet.m_269323_() == caster) {
            return false;
        }
        if (caster instanceof OwnableEntity pet && pet.m_269323_() == victim) {
            return false;
        }
        if (hasHostilityTowards(caster, victim)) {
            return true;
        }
        return caster instanceof Enemy != victim instanceof Enemy;
    }

    /**
     * Game time until which a closed filter still reports its caster.
     */
    private static long buffFilterGraceUntil;

    /**
     * One global slot: the most recent opener replaces any earlier caster, across all levels.
     */
    private static void openBuffFilter(LivingEntity caster, long gameTime) {
        buffFilterCaster = caster;
        buffFilterOpen = true;
        buffFilterGraceUntil = gameTime + BUFF_FILTER_GRACE_TICKS;
    }

    private static void closeBuffFilter() {
        buffFilterOpen = false;
    }

    // The caster stays active for a short grace period after the filter closes, for delayed effects.
    private static LivingEntity activeBuffFilterCaster(Level level) {
        // A removed caster or one in another level clears the slot. An open filter reports its
        // caster regardless of time; a closed one does so until the grace ends. Example: opened
        // and closed at time 1000, the caster is still reported up to 1020 and cleared at 1021.
        LivingEntity caster = buffFilterCaster;
        if (caster == null) {
            return null;
        }
        if (caster.m_213877_() || caster.m_9236_() != level) {
            buffFilterCaster = null;
            return null;
        }
        if (!buffFilterOpen && level.m_46467_() > buffFilterGraceUntil) {
            buffFilterCaster = null;
            return null;
        }
        return caster;
    }

    /**
     * Single caster slot read by the effect and heal handlers; it is cleared lazily by
     * activeBuffFilterCaster.
     */
    private static LivingEntity buffFilterCaster;
    private static boolean buffFilterOpen;

    /**
     * Only BENEFICIAL effects are considered. No settings check is needed here because the filter
     * is opened only when buffsIgnoreHostilesFor holds for the caster.
     */
    @SubscribeEvent
    public static void onHostileBuffApplied(MobEffectEvent.Applicable event) {
        LivingEntity victim = event.getEntity();
        if (victim.m_9236_().f_46443_) {
            return;
        }
        MobEffectInstance instance = event.getEffectInstance();
        if (instance == null || instance.m_19544_() == null
                || instance.m_19544_().m_19483_() != MobEffectCategory.BENEFICIAL) {
            return;
        }
        // Forge's Applicable names no source, so every effect is judged by the caster of the open filter.
        LivingEntity caster = activeBuffFilterCaster(victim.m_9236_());
        if (caster == null || !isHostileRecipient(caster, victim)) {
            return;
        }
        // The new buff is kept off, so an effect the victim had before stays and a hostile victim
        // gets nothing from this cast.
        event.setResult(Event.Result.DENY);
    }

    /**
     * Single pending victim from onSpellHealObserved, with the game time it was seen; only one
     * pending heal block exists at a time.
     */
    private static LivingEntity spellHealBlocked;
    private static long spellHealBlockedUntil;

    // Remembers a hostile heal target so the following heal event in the same tick can be zeroed.
    private static void onSpellHealObserved(Event event) {
        try {
            if (!(event instanceof LivingEvent living) || living.getEntity().m_9236_().f_46443_) {
                return;
            }
            LivingEntity caster = living.getEntity();
            Object target = invoke(event, "getTargetEntity");
            if (!(target instanceof LivingEntity victim)) {
                return;
            }
            // Assigning null when the heal is allowed also drops any earlier pending block.
            spellHealBlocked = isHostileRecipient(caster, victim)
                    && buffsIgnoreHostilesFor(caster) ? victim : null;
            spellHealBlockedUntil = caster.m_9236_().m_46467_();
        } catch (RuntimeException | LinkageError ignored) {
            // Any failure drops the pending block, so an unreadable event never zeroes a later
            // heal.
            spellHealBlocked = null;
        }
    }

    /**
     * First consumes a pending block from onSpellHealObserved: a matching victim in the same or an
     * earlier game time gets zero healing once; a later game time drops the block; another victim
     * in the same tick leaves it pending. Then, while a buff filter is active, any heal on a
     * victim hostile to its caster is zeroed.
     */
    @SubscribeEvent
    public static void onHostileHeal(LivingHealEvent event) {
        if (event.getEntity().m_9236_().f_46443_) {
            return;
        }
        LivingEntity victim = event.getEntity();
        if (spellHealBlocked != null) {
            if (victim.m_9236_().m_46467_() <= spellHealBlockedUntil) {
                if (spellHealBlocked == victim) {
                    spellHealBlocked = null;
                    event.setAmount(0.0f);
                    return;
                }
            } else {
                spellHealBlocked = null;
            }
        }
        LivingEntity caster = activeBuffFilterCaster(victim.m_9236_());
        if (caster == null) {
            return;
        }
        if (isHostileRecipient(caster, victim)) {
            event.setAmount(0.0f);
            return;
        }
    }

    /**
     * Pairs the library spell object with its config entry. effectiveRole replaces AUTO with the
     * inferred role, so it is always ATTACK, SUPPORT or SELF.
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

    /**
     * Keyed by serialized pool text. At 128 keys the whole map is cleared rather than evicting one
     * entry; saveFromClient also clears it.
     */
    private static final Map<String, List<ResolvedSpell>> RESOLVED_POOLS = new LinkedHashMap<>();
    private static final int MAX_RESOLVED_POOLS = 128;

    /**
     * A spell that is missing, equal to none(), disabled or throwing is skipped on its own, while
     * a missing registry class yields an empty pool. Only non-empty results are cached, so a pool
     * whose spells all fail is resolved again on every call; the first caller gets the uncached
     * list, later ones an immutable copy.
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
                    if (spell != null && spell != noneSpell && booleanValue(invoke(spell, "isEnabled"))) {
                        SpellRole role = configured.role() == SpellRole.AUTO
                                ? inferRole(configured.id(), spell)
                                : configured.role();
                        result.add(new ResolvedSpell(spell, configured, role));
                    }
                } catch (RuntimeException ignored) {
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

    /**
     * Example: spells a@1 and b@2 with role SUPPORT give "a@1,b@2~support"; the order of the
     * spells is part of the key.
     */
    private static String poolKey(List<ConfiguredSpell> configuredSpells) {
        StringBuilder builder = new StringBuilder();
        for (ConfiguredSpell spell : configuredSpells) {
            if (builder.length() > 0) {
                builder.append(',');
            }
            builder.append(spell.serialize());
        }
        return builder.toString();
    }

    /**
     * The school id is appended after a '|' when it can be read, so a school whose id contains a
     * support keyword such as "holy" makes every spell of that school SUPPORT unless a SELF
     * keyword matches first.
     */
    private static SpellRole inferRole(String spellId, Object spell) {
        String haystack = spellId.toLowerCase(Locale.ROOT);
        try {
            Object school = invoke(spell, "getSchoolType");
            if (school != null) {
                haystack += "|" + invoke(school, "getId");
            }
        } catch (RuntimeException ignored) {
        }
        return matchRole(haystack);
    }

    /**
     * Same matching without a school id, for callers that only have the id text.
     */
    static SpellRole inferRoleByName(String spellId) {
        return matchRole(spellId == null ? "" : spellId.toLowerCase(Locale.ROOT));
    }

    /**
     * SELF keywords are checked before SUPPORT ones, so an id containing both "teleport" and
     * "holy" is SELF; an id matching neither list is ATTACK.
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

    /**
     * Matched as substrings anywhere in the id, so "_step" catches any id containing that text.
     */
    private static final List<String> SELF_KEYWORDS = List.of(
            "evasion", "blink", "teleport", "_step", "recall"
    );

    /**
     * Also substrings, so short words such as "power", "rage" or "ward" match any id containing
     * them.
     */
    private static final List<String> SUPPORT_KEYWORDS = List.of(
            "heal", "rejuven", "regenerat", "mend", "restoration", "cure", "cleanse",
            "purify", "fortify", "endure", "resist", "protection", "ward", "shield",
            "guard", "sanctuar", "bless", "buff", "rage", "power", "strength",
            "haste", "swiftness", "speed", "invisib", "vanish", "shadow_cloak",
            "mirage", "ascension", "levit", "slow_fall", "dash", "portal", "mist",
            "siphon", "sacrifice", "counter", "absorb", "oakskin", "barkskin",
            "angel", "holy", "sunlight", "wisp", "regen"
    );

    /**
     * Compared by exact class name, so subclasses of this damage source go to the namespace check
     * in isSpellDamage.
     */
    private static final String SPELL_DAMAGE_SOURCE_CLASS =
            "io.redspace.ironsspellbooks.damage.SpellDamageSource";

    /**
     * Holds the MAINHAND value once found; failed lookups are not cached and are retried on the
     * next cast.
     */
    private static String cachedCastingSlot;

    /**
     * An entity config with spells wins; otherwise the first legacy rule for the type is reparsed
     * on each call; otherwise the snapshot's own global list is returned, which configuredPoolKey
     * recognises by identity.
     */
    private static List<ConfiguredSpell> configuredSpells(LivingEntity entity, EntitySpellConfig entityConfig, GlobalSettings settings) {
        if (entityConfig != null && !entityConfig.spells().isEmpty()) {
            return entityConfig.spells();
        }
        if (entity != null) {
            ResourceLocation entityId = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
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
     * The identity check reuses the precomputed global key; a legacy override list is new on each
     * call, so its key is built each time.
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
     * Candidates are tried in order: mob.m_5448_(), m_21188_(), attackerOf, m_21214_(), then the
     * nearest entity in the scan box. Each must pass isValidTarget and, when sparing non-hostile
     * targets, hasHostilityTowards.
     */
    private static LivingEntity findTarget(LivingEntity entity, EntitySpellConfig config, GlobalSettings settings) {
        boolean onlyHostile = TriState.resolve(
                config == null ? TriState.INHERIT : config.spareUnhostileTargets(),
                settings.spareUnhostileTargets);
        LivingEntity best = pickTarget(entity, entity instanceof Mob mob ? mob.m_5448_() : null, onlyHostile);
        if (best == null) {
            best = pickTarget(entity, entity.m_21188_(), onlyHostile);
        }
        if (best == null) {
            best = pickTarget(entity, attackerOf(entity), onlyHostile);
        }
        if (best == null) {
            best = pickTarget(entity, entity.m_21214_(), onlyHostile);
        }
        if (best == null && settings.targetScanRange > 0.0D) {
            double range = settings.targetScanRange;
            // Distances from m_20280_ are compared against range squared, so with a range of 24
            // only candidates below 576 qualify, and the nearest of them wins.
            double nearestDistance = range * range;
            for (LivingEntity candidate : entity.m_9236_().m_142425_(
                    EntityTypeTest.m_156916_(LivingEntity.class),
                    entity.m_20191_().m_82400_(range),
                    found -> found != entity && found.m_6084_())) {
                if (isValidTarget(entity, candidate) && (!onlyHostile || hasHostilityTowards(entity, candidate))) {
                    double distance = candidate.m_20280_(entity);
                    if (distance < nearestDistance) {
                        nearestDistance = distance;
                        best = candidate;
                    }
                }
            }
        }
        return best;
    }

    /**
     * Returns null instead of a filtered candidate, so findTarget moves on to its next source.
     */
    private static LivingEntity pickTarget(LivingEntity entity, LivingEntity candidate, boolean onlyHostile) {
        if (!isValidTarget(entity, candidate)) {
            return null;
        }
        return onlyHostile && !hasHostilityTowards(entity, candidate) ? null : candidate;
    }

    /**
     * A target must be non-null, not the source, pass m_6084_ and not m_5833_, and the source's
     * m_6779_ check must accept it.
     */
    private static boolean isValidTarget(LivingEntity source, LivingEntity target) {
        return target != null
                && target != source
                && target.m_6084_()
                && !target.m_5833_()
                && source.m_6779_(target);
    }

    /**
     * Returns the entity from the m_21225_ source's m_7639_, or null when there is none or it is
     * not a LivingEntity.
     */
    private static LivingEntity attackerOf(LivingEntity victim) {
        DamageSource source = victim.m_21225_();
        Entity attacker = source == null ? null : source.m_7639_();
        return attacker instanceof LivingEntity livingAttacker ? livingAttacker : null;
    }

    /**
     * Links in either direction count: the caster's target is the other, the other's target is the
     * caster, either one's m_21188_ or attacker is the other, or the other is the caster's
     * m_21214_.
     */
    private static boolean hasHostilityTowards(LivingEntity caster, LivingEntity target) {
        if (target == null || caster == null || target == caster) {
            return false;
        }
        if (caster instanceof Mob casterMob && casterMob.m_5448_() == target) {
            return true;
        }
        if (target instanceof Mob targetMob && targetMob.m_5448_() == caster) {
            return true;
        }
        return target == caster.m_21188_()
                || attackerOf(caster) == target
                || caster == target.m_21188_()
                || attackerOf(target) == caster
                || target == caster.m_21214_();
    }

    /**
     * Any one condition is enough. Example: max health 20 and health 12 give 60%, which is
     * disadvantaged at the default 60; health 12.2 gives 61%, which is not. A max health of 0
     * skips the health test.
     */
    private static boolean isDisadvantaged(LivingEntity entity, GlobalSettings settings) {
        float maxHealth = entity.m_21233_();
        if (maxHealth > 0.0F && entity.m_21223_() / maxHealth * 100.0F <= settings.disadvantagedHealthPercent) {
            return true;
        }
        if (entity.f_20916_ > 0) {
            return true;
        }
        for (MobEffectInstance effect : entity.m_21220_()) {
            if (effect != null && effect.m_19544_() != null && effect.m_19544_().m_19483_() == MobEffectCategory.HARMFUL) {
                return true;
            }
        }
        LivingEntity attacker = entity.m_21188_();
        // The last attacker only counts for 100 ticks after m_21213_() and while it passes
        // m_6084_.
        return attacker != null && attacker.m_6084_() && entity.f_19797_ - entity.m_21213_() <= 100;
    }

    /**
     * Spells are split by effective role. When disadvantaged, a random support spell wins;
     * otherwise attack and self spells share one uniform draw; support spells are a last resort.
     * Example: not disadvantaged, benefitOnlyWhenDisadvantaged off, requireTarget on and no
     * target: only a heal qualifies, so it is chosen.
     */
    private static ResolvedSpell chooseSpell(List<ResolvedSpell> spells, LivingEntity target,
                                             boolean disadvantaged, EntitySpellConfig config,
                                             GlobalSettings settings, LivingEntity caster) {
        List<ResolvedSpell> supportCandidates = new ArrayList<>();
        List<ResolvedSpell> attackCandidates = new ArrayList<>();
        List<ResolvedSpell> selfCandidates = new ArrayList<>();
        boolean benefitOnly = TriState.resolve(
                config == null ? TriState.INHERIT : config.benefitOnlyWhenDisadvantaged(),
                settings.benefitOnlyWhenDisadvantaged);
        boolean needsTarget = TriState.resolve(
                config == null ? TriState.INHERIT : config.requireTarget(),
                settings.requireTarget);
        // Engagement only gates SELF spells, which may be cast without a target when the caster is
        // in a fight.
        boolean engaged = target != null || isEngaged(caster);

        for (ResolvedSpell spell : spells) {
            if (spell.effectiveRole == SpellRole.SUPPORT) {
                if (benefitOnly && !disadvantaged) {
                    continue;
                }
                supportCandidates.add(spell);
            } else if (spell.effectiveRole == SpellRole.SELF) {
                if (engaged || disadvantaged) {
                    selfCandidates.add(spell);
                }
            } else if (target != null || !needsTarget) {
                attackCandidates.add(spell);
            }
        }

        if (disadvantaged && !supportCandidates.isEmpty()) {
            return supportCandidates.get(caster.m_9236_().m_213780_().m_188503_(supportCandidates.size()));
        }
        List<ResolvedSpell> offense = new ArrayList<>(attackCandidates.size() + selfCandidates.size());
        offense.addAll(attackCandidates);
        offense.addAll(selfCandidates);
        if (!offense.isEmpty()) {
            return offense.get(caster.m_9236_().m_213780_().m_188503_(offense.size()));
        }
        return supportCandidates.isEmpty()
                ? null
                : supportCandidates.get(caster.m_9236_().m_213780_().m_188503_(supportCandidates.size()));
    }

    /**
     * Attack links count for 100 ticks, measured from m_21213_() for the attacker side and
     * m_21215_() for the victim side.
     */
    private static boolean isEngaged(LivingEntity entity) {
        if (entity instanceof Mob mob && mob.m_5448_() != null) {
            return true;
        }
        if (entity.f_20916_ > 0) {
            return true;
        }
        LivingEntity attacker = entity.m_21188_();
        if (attacker != null && attacker.m_6084_()
                && entity.f_19797_ - entity.m_21213_() <= 100) {
            return true;
        }
        LivingEntity victim = entity.m_21214_();
        return victim != null && victim.m_6084_()
                && entity.f_19797_ - entity.m_21215_() <= 100;
    }

    /**
     * Order: clamp the level, top up mana, lock or unlock the target, set aiming data, run the
     * pre-cast check, initiate the cast, flag the entity as managed, and run onServerPreCast
     * inside the buff filter. LAST_SPELL, its own interval and CAST_ROLE are stored for
     * tickCasting and startCooldown; the cooldown itself starts only when the cast ends.
     */
    private static boolean startCast(LivingEntity entity, Object magicData, ResolvedSpell configured,
                                     LivingEntity target, EntitySpellConfig config, GlobalSettings settings,
                                     CompoundTag state, int intervalTicks) {
        Object spell = configured.spell;
        try {
            int minLevel = intValue(invoke(spell, "getMinLevel"));
            int maxLevel = intValue(invoke(spell, "getMaxLevel"));
            // Example: min 1, max 5 and a configured level 8 give 5; when min exceeds max, min
            // wins.
            int level = Math.max(minLevel, Math.min(configured.level, maxLevel));

            topUpMana(entity, magicData, spell, level, settings);
            // Support spells never lock on, so a heal does not turn the caster toward or retarget
            // an enemy.
            boolean lockThisSpell = configured.effectiveRole != SpellRole.SUPPORT
                    && target != null
                    && TriState.resolve(config == null ? TriState.INHERIT : config.lockOnTarget(),
                            settings.lockOnTarget);
            if (lockThisSpell) {
                lockOnto(entity, target, state);
            } else {
                state.m_128405_(LOCKED_TARGET, -1);
            }
            applyMobAimingData(entity, magicData, target);
            // A level below 1 or a failed check counts as a failed start: the lock is dropped and
            // an own-interval spell gets a per-spell back-off.
            if (level < 1 || !booleanValue(invoke(spell, "checkPreCastConditions", entity.m_9236_(), level, entity, magicData))) {
                state.m_128405_(LOCKED_TARGET, -1);
                backOffFailedSpell(state, entity, configured);
                return false;
            }

            // A negative cast time is passed on as 0.
            int castTime = Math.max(0, intValue(invoke(spell, "getEffectiveCastTime", level, entity)));
            invoke(magicData, "initiateCast", spell, level, castTime,
                    enumConstant(CAST_SOURCE_CLASS, "MOB"), castingSlot());
            entity.getPersistentData().m_128405_(MANAGED_KEY, 1);
            // The filter only covers the synchronous onServerPreCast call and its 20-tick grace;
            // tickCasting opens it again on each later tick of a support cast.
            boolean filterBuffs = configured.effectiveRole == SpellRole.SUPPORT
                    && buffsIgnoreHostilesFor(entity);
            if (filterBuffs) {
                openBuffFilter(entity, entity.m_9236_().m_46467_());
            }
            try {
                invoke(spell, "onServerPreCast", entity.m_9236_(), level, entity, magicData);
            } finally {
                if (filterBuffs) {
                    closeBuffFilter();
                }
            }
            state.m_128359_(LAST_SPELL, configured.id);
            state.m_128347_(LAST_SPELL_INTERVAL, configured.configured.intervalSeconds());
            state.m_128359_(CAST_ROLE, configured.effectiveRole.token);
            return true;
        } catch (RuntimeException | LinkageError ignored) {
            invokeIfPresent(magicData, "resetCastingState");
            backOffFailedSpell(state, entity, configured);
            return false;
        }
    }

    /**
     * Spells on the shared rhythm get no back-off here and rely on CAST_RETRY_AT; own-interval
     * spells wait their full own interval.
     */
    private static void backOffFailedSpell(CompoundTag state, LivingEntity entity, ResolvedSpell spell) {
        if (spell != null && spell.configured.hasOwnInterval()) {
            applyOwnCooldown(state, spell.id, entity.m_9236_().m_46467_(), spell.configured.intervalTicks());
        }
    }

    /**
     * Adds only the shortfall. Example: cost 40 and current mana 15 add 25; with 50 mana nothing
     * is added. Failures are ignored, and the pre-cast check then decides.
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
        }
    }

    /**
     * A fresh aiming object is built for each cast; if the class or a call is missing, the cast
     * proceeds without aiming data.
     */
    private static void applyMobAimingData(LivingEntity entity, Object magicData, LivingEntity target) {
        try {
            Class<?> aimingClass = Class.forName(MOB_AIMING_DATA_CLASS);
            Object aimingData = aimingClass.getDeclaredConstructor().newInstance();
            invokeIfPresent(aimingData, "reset");
            invoke(aimingData, "updateAim", entity, 1.0F);
            if (target != null) {
                pointAimAt(aimingData, target);
            }
            invoke(magicData, "setAdditionalCastData", aimingData);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
        }
    }

    /**
     * Only updates data of exactly the aiming class, so data another caller set is left as it is.
     */
    private static void refreshAim(Object magicData, LivingEntity entity, LivingEntity target) {
        try {
            Object castData = invoke(magicData, "getAdditionalCastData");
            if (castData != null && MOB_AIMING_DATA_CLASS.equals(castData.getClass().getName())) {
                invoke(castData, "updateAim", entity, 1.0F);
                pointAimAt(castData, target);
            }
        } catch (RuntimeException | LinkageError ignored) {
        }
    }

    /**
     * Writes the private fields aimPosition and lastAimPosition by reflection; each field is tried
     * on its own, so one missing field does not stop the other.
     */
    private static void pointAimAt(Object aimingData, LivingEntity target) {
        Vec3 position = target.m_146892_();
        for (String fieldName : new String[]{"aimPosition", "lastAimPosition"}) {
            try {
                Field field = aimingData.getClass().getDeclaredField(fieldName);
                field.setAccessible(true);
                field.set(aimingData, position);
            } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
            }
        }
    }

    /**
     * The id from m_19879_ is what lockedTarget looks up on later ticks; a mob is retargeted
     * through m_6710_ only when its current target differs.
     */
    private static void lockOnto(LivingEntity entity, LivingEntity target, CompoundTag state) {
        state.m_128405_(LOCKED_TARGET, target.m_19879_());
        if (entity instanceof Mob mob && mob.m_5448_() != target) {
            mob.m_6710_(target);
        }
        aimAt(entity, target);
    }

    /**
     * Turns the caster toward the target's m_146892_ point. Example: dx 0, dz 1 gives atan2 90°,
     * so yaw 0; dx 1, dz 0 gives yaw -90. A target 3 blocks away horizontally and 3 higher gives
     * pitch -45, and pitch is clamped to ±90. Nearly coincident points leave the rotation
     * unchanged.
     */
    private static void aimAt(LivingEntity entity, LivingEntity target) {
        Vec3 source = entity.m_146892_();
        Vec3 destination = target.m_146892_();
        double dx = destination.f_82479_ - source.f_82479_;
        double dy = destination.f_82480_ - source.f_82480_;
        double dz = destination.f_82481_ - source.f_82481_;
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        if (horizontal < 1.0E-4D && Math.abs(dy) < 1.0E-4D) {
            return;
        }
        float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0D);
        float pitch = (float) (-Math.toDegrees(Math.atan2(dy, Math.max(horizontal, 1.0E-4D))));
        pitch = Math.max(-90.0F, Math.min(90.0F, pitch));

        entity.m_146922_(wrapDegrees(yaw));
        entity.m_146926_(pitch);
        entity.m_5616_(wrapDegrees(yaw));
        if (entity instanceof Mob mob) {
            mob.m_21563_().m_24946_(destination.f_82479_, destination.f_82480_, destination.f_82481_);
        }
    }

    /**
     * Java's % keeps the sign, so both sides are corrected. Example: 270 becomes -90, -190 becomes
     * 170, and 180 becomes -180.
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

    /**
     * A negative id means no lock; an entity that cannot be found, fails m_6084_ or is the caster
     * itself resets the lock to -1.
     */
    private static LivingEntity lockedTarget(LivingEntity entity, CompoundTag state) {
        int id = state.m_128451_(LOCKED_TARGET);
        if (id < 0) {
            return null;
        }
        Entity found = entity.m_9236_().m_6815_(id);
        if (found instanceof LivingEntity living && living.m_6084_() && living != entity) {
            return living;
        }
        state.m_128405_(LOCKED_TARGET, -1);
        return null;
    }

    /**
     * Runs once per tick while a cast is active. A vanished spell ends the cast with a 20-tick
     * retry. Non-support casts re-aim at the held target, the cast duration advances,
     * onServerCastTick runs while casting continues, and at zero remaining time LONG and INSTANT
     * casts fire onCast before completing and ending. The buff filter stays open for the whole
     * tick of a support cast.
     */
    private static void tickCasting(LivingEntity entity, Object magicData, CompoundTag state, GlobalSettings settings) {
        long gameTime = entity.m_9236_().m_46467_();
        boolean filterBuffs = SpellRole.SUPPORT.token.equals(state.m_128461_(CAST_ROLE))
                && buffsIgnoreHostilesFor(entity);
        if (filterBuffs) {
            openBuffFilter(entity, gameTime);
        }
        try {
        Class<?> registryClass = Class.forName(SPELL_REGISTRY_CLASS);
        String spellId = stringValue(invoke(magicData, "getCastingSpellId"));
        Object spell = invokeStatic(registryClass, "getSpell", spellId);
        if (spell == null || spell == invokeStatic(registryClass, "none")) {
            invoke(magicData, "resetCastingState");
            endCast(entity, state, null, gameTime);
            state.m_128356_(CAST_RETRY_AT, gameTime + 20L);
            return;
        }

        int level = intValue(invoke(magicData, "getCastingSpellLevel"));
        LivingEntity heldTarget = lockedTarget(entity, state);
        String castRole = state.m_128461_(CAST_ROLE);
        if (heldTarget != null && !SpellRole.SUPPORT.token.equals(castRole)) {
            aimAt(entity, heldTarget);
            refreshAim(magicData, entity, heldTarget);
        }
        invoke(magicData, "handleCastDuration");

        if (booleanValue(invoke(magicData, "isCasting"))) {
            invoke(spell, "onServerCastTick", entity.m_9236_(), level, entity, magicData);
        }
        int remaining = intValue(invoke(magicData, "getCastDurationRemaining"));
        Object castType = invoke(spell, "getCastType");
        if (remaining <= 0) {
            if (hasEnumName(castType, "LONG") || hasEnumName(castType, "INSTANT")) {
                invoke(spell, "onCast", entity.m_9236_(), level, entity, enumConstant(CAST_SOURCE_CLASS, "MOB"), magicData);
            }
            invoke(spell, "onServerCastComplete", entity.m_9236_(), level, entity, magicData, false);
            invoke(magicData, "resetCastingState");
            endCast(entity, state, spell, gameTime);
        } else if (hasEnumName(castType, "CONTINUOUS") && (remaining + 1) % 10 == 0) {
            invoke(spell, "onCast", entity.m_9236_(), level, entity, enumConstant(CAST_SOURCE_CLASS, "MOB"), magicData);
        }
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
            invokeIfPresent(magicData, "resetCastingState");
            endCast(entity, state, null, gameTime);
        } finally {
            if (filterBuffs) {
                closeBuffFilter();
            }
        }
    }

    /**
     * The lock is dropped before the cooldown starts, and the snapshot is the current game time's.
     */
    private static void endCast(LivingEntity entity, CompoundTag state, Object spell, long gameTime) {
        state.m_128405_(LOCKED_TARGET, -1);
        startCooldown(entity, state, spell, settingsForTick(gameTime));
    }

    /**
     * LAST_SPELL_INTERVAL is consumed here. A spell with its own interval gets only a per-spell
     * entry and leaves the shared cooldown alone, so other spells stay ready. Example: 1.5 s gives
     * 30 ticks, or the spell's cooldown of 100 when respectSpellCooldown is on. Otherwise the
     * shared cooldown uses the entity's interval, or the global one when the type no longer casts.
     */
    private static void startCooldown(LivingEntity entity, CompoundTag state, Object spell, GlobalSettings settings) {
        String spellId = state.m_128461_(LAST_SPELL);
        double ownSeconds = state.m_128459_(LAST_SPELL_INTERVAL);
        state.m_128473_(LAST_SPELL_INTERVAL);
        EntitySpellConfig config = configForEntity(entity, settings);
        int intervalTicks = config == null
                ? intervalToTicks(settings.castIntervalSeconds) : config.intervalTicks(settings);
        int spellCooldown = 0;
        if (spell != null) {
            try {
                spellCooldown = Math.max(0, intValue(invoke(spell, "getSpellCooldown")));
            } catch (RuntimeException | LinkageError ignored) {
            }
        }
        if (ownSeconds > 0.0D && !spellId.isEmpty()) {
            int ownTicks = intervalToTicks(ownSeconds);
            if (RESPECT_SPELL_COOLDOWN.get()) {
                ownTicks = Math.max(ownTicks, spellCooldown);
            }
            applyOwnCooldown(state, spellId, entity.m_9236_().m_46467_(), ownTicks);
            return;
        }
        applyCooldown(state, entity.m_9236_().m_46467_(), intervalTicks, spellCooldown);
    }

    /**
     * Cancels the attack only when the attacker is a flagged, still-configured non-player caster,
     * the resolved spare switch is on, the source counts as spell damage, and there is no
     * hostility link in hasHostilityTowards.
     */
    @SubscribeEvent
    public static void onSpellDamage(LivingAttackEvent event) {
        DamageSource source = event.getSource();
        Entity rawCaster = source.m_7639_();
        LivingEntity victim = event.getEntity();
        if (!(rawCaster instanceof LivingEntity caster) || caster == victim || caster instanceof Player
                || !isManagedCaster(caster)) {
            return;
        }
        EntitySpellConfig config = configForEntity(caster, settingsForTick(caster.m_9236_().m_46467_()));
        if (config == null) {
            return;
        }
        boolean spareUnhostile = TriState.resolve(
                config.spareUnhostileTargets(), SPARE_UNHOSTILE_TARGETS.get());
        if (spareUnhostile && isSpellDamage(source) && !hasHostilityTowards(caster, victim)) {
            event.setCanceled(true);
        }
    }

    /**
     * A SpellDamageSource class name is enough; otherwise the namespace of the key from m_269150_,
     * or empty when absent, must equal SPELL_SCHOOL_NAMESPACE.
     */
    private static boolean isSpellDamage(DamageSource source) {
        if (SPELL_DAMAGE_SOURCE_CLASS.equals(source.getClass().getName())) {
            return true;
        }
        String namespace = source.m_269150_().m_203543_()
                .map(key -> key.m_135782_().m_135827_())
                .orElse("");
        return SPELL_SCHOOL_NAMESPACE.equals(namespace);
    }

    /**
     * Reads the public static MAINHAND field; an empty or non-string value, or a failed lookup,
     * returns "" and is not cached.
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

    /**
     * Caches enum constants by "class#name"; entries are never removed.
     */
    private static final Map<String, Object> ENUM_CONSTANTS = new LinkedHashMap<>();

    /**
     * A missing class is rethrown as IllegalStateException and an unknown name makes Enum.valueOf
     * throw; both are RuntimeExceptions, which the callers' catch blocks handle.
     */
    private static Object enumConstant(String className, String name) {
        String key = className + "#" + name;
        Object known = ENUM_CONSTANTS.get(key);
        if (known != null) {
            return known;
        }
        try {
            @SuppressWarnings({"rawtypes", "unchecked"})
            Class<? extends Enum> enumClass = (Class<? extends Enum>) Class.forName(className);
            Object value = Enum.valueOf(enumClass, name);
            ENUM_CONSTANTS.put(key, value);
            return value;
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("无法加载铁魔法枚举 " + className, exception);
        }
    }

    /**
     * Compares the constant's name text, so it works without loading the enum class; a non-enum or
     * null value gives false.
     */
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
     * Unwraps InvocationTargetException so runtime exceptions and errors from the spell library
     * reach callers' catch blocks unchanged; checked causes and lookup failures become
     * IllegalStateException.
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
     * Searches public methods, inherited ones included, for the first one with the same parameter
     * count whose parameters all accept the given arguments, and caches it under a key built from
     * the argument classes.
     */
    private static Method findMethod(Class<?> type, String methodName, Object[] args) {
        String key = methodCacheKey(type, methodName, args);
        Method hit = METHOD_CACHE.get(key);
        if (hit != null) {
            return hit;
        }
        for (Method method : type.getMethods()) {
            if (method.getName().equals(methodName) && method.getParameterCount() == args.length) {
                Class<?>[] parameterTypes = method.getParameterTypes();
                boolean compatible = true;
                for (int index = 0; index < parameterTypes.length; index++) {
                    if (!isCompatible(parameterTypes[index], args[index])) {
                        compatible = false;
                        break;
                    }
                }
                if (compatible) {
                    // At 256 entries the whole cache is cleared rather than evicting one method.
                    if (METHOD_CACHE.size() >= MAX_CACHED_METHODS) {
                        METHOD_CACHE.clear();
                    }
                    METHOD_CACHE.put(key, method);
                    return method;
                }
            }
        }
        throw new IllegalStateException("找不到铁魔法 API 方法: " + type.getName() + "." + methodName);
    }

    private static final Map<String, Method> METHOD_CACHE = new LinkedHashMap<>();
    private static final int MAX_CACHED_METHODS = 256;

    /**
     * Example: invoke(data, "addMana", 2.5F) keys as the data class name +
     * "#addMana#java.lang.Float"; a null argument keys as "null".
     */
    private static String methodCacheKey(Class<?> type, String methodName, Object[] args) {
        StringBuilder builder = new StringBuilder(type.getName()).append('#').append(methodName);
        for (Object arg : args) {
            builder.append('#').append(arg == null ? "null" : arg.getClass().getName());
        }
        return builder.toString();
    }

    /**
     * Null only fits reference parameters. Primitive parameters need the exact wrapper, so an
     * Integer does not match a long or float parameter; callers therefore pass 1.0F and cast to
     * float where a float is expected.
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
     * Swallows RuntimeException, including the IllegalStateException for a missing method; a
     * LinkageError still propagates to the caller.
     */
    private static void invokeIfPresent(Object target, String methodName) {
        try {
            invoke(target, methodName);
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * Any non-Number, null included, reads as 0.
     */
    private static int intValue(Object value) {
        return value instanceof Number number ? number.intValue() : 0;
    }

    /**
     * Only Boolean.TRUE counts as true; null and other types are false.
     */
    private static boolean booleanValue(Object value) {
        return Boolean.TRUE.equals(value);
    }

    /**
     * Null becomes an empty string; anything else uses toString.
     */
    private static String stringValue(Object value) {
        return value == null ? "" : value.toString();
    }
}
