/*
 * Declares the mod's common Forge config: a static block walks one ForgeConfigSpec.Builder through
 * named TOML sections with push, define and pop, stores each returned value handle in a public
 * static field, and builds SPEC only after every key is defined. Game code reads settings either
 * straight through those handles or through the static accessors further down. Many of those
 * accessors catch read exceptions and return the declared default, and several turn percentages
 * into float factors, clamp ranges or turn #RRGGBB strings into packed colour ints. Two methods
 * rewrite stored data: migrateFlatToSections moves top-level keys in the TOML file into their
 * section tables using a key-to-section map from ConfigCatalog, and migrateNukeAudioConfig copies
 * the siren toggle into the dive toggle once, guarded by a version key. isAllowedTarget checks the
 * blacklist, two override switches, a hostility test and the whitelist in a fixed order.
 */
package cn.ixvemex.generated.swarmdrones.config;

import com.electronwill.nightconfig.core.file.FileConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.loading.FMLPaths;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds only static state, and no instance is ever made. Every handle is filled in by the static
 * block, so the first use of any field or accessor runs class initialisation, which builds the
 * whole spec in one pass.
 */
public final class SwarmConfig {

    /**
     * Declared above the static block because static initialisers run in textual order; the block
     * uses this builder for every push, define and pop. It serves no purpose once SPEC has been
     * built.
     */
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    /**
     * Each public handle is assigned exactly once in the static block. Reading a handle with get()
     * can throw, for instance before the spec has been loaded. That is why many accessors below
     * wrap get() in a try and fall back to the value the spec declares.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLE_BOSS_BAR;
    public static final ForgeConfigSpec.IntValue DRONE_COUNT;
    public static final ForgeConfigSpec.IntValue AMBIENT_DRONES;
    public static final ForgeConfigSpec.IntValue DRONE_LIFETIME;
    public static final ForgeConfigSpec.IntValue COOLDOWN_SECONDS;
    public static final ForgeConfigSpec.BooleanValue ENABLE_THUNDER;
    public static final ForgeConfigSpec.IntValue ANNOUNCE_VOICE;
    public static final ForgeConfigSpec.BooleanValue ENABLE_SUBTITLE;
    public static final ForgeConfigSpec.DoubleValue SUBTITLE_SCALE;
    public static final ForgeConfigSpec.DoubleValue SUBTITLE_POSITION;
    public static final ForgeConfigSpec.BooleanValue ENABLE_MARKERS;
    public static final ForgeConfigSpec.DoubleValue MARKER_SCALE;
    public static final ForgeConfigSpec.DoubleValue MINI_MARKER_SCALE;
    public static final ForgeConfigSpec.ConfigValue<String> MARKER_COLOR_MODE;
    public static final ForgeConfigSpec.ConfigValue<String> MARKER_COLOR;
    public static final ForgeConfigSpec.IntValue DRONE_VOLUME;
    public static final ForgeConfigSpec.IntValue CARRIER_VOLUME;
    public static final ForgeConfigSpec.IntValue EXPLODE_VOLUME;
    public static final ForgeConfigSpec.IntValue SOUND_CHANNEL_BOOST;
    public static final ForgeConfigSpec.BooleanValue ENABLE_CUSTOM_FX;
    public static final ForgeConfigSpec.IntValue FX_QUALITY;
    public static final ForgeConfigSpec.IntValue CAMERA_SHAKE;
    public static final ForgeConfigSpec.BooleanValue ENABLE_POINTS;
    public static final ForgeConfigSpec.IntValue POINTS_MULTIPLIER;
    public static final ForgeConfigSpec.BooleanValue ENABLE_POINTS_HUD;
    public static final ForgeConfigSpec.BooleanValue ENABLE_UPGRADES;
    public static final ForgeConfigSpec.IntValue UPGRADE_COST_SCALE;
    public static final ForgeConfigSpec.IntValue NUKE_CASE_COST;
    public static final ForgeConfigSpec.BooleanValue POINTS_BY_DAMAGE;
    /**
     * Ladder and cost lists come in pairs that share a prefix but are stored under separate keys,
     * so changing the number of tiers on a track means editing both entries in the file.
     */
    public static final ForgeConfigSpec.ConfigValue<List<? extends Integer>> RANGE_LADDER;
    public static final ForgeConfigSpec.ConfigValue<List<? extends Integer>> RANGE_COSTS;
    public static final ForgeConfigSpec.ConfigValue<List<? extends Integer>> COUNT_LADDER;
    public static final ForgeConfigSpec.ConfigValue<List<? extends Integer>> COUNT_COSTS;
    public static final ForgeConfigSpec.ConfigValue<List<? extends Integer>> DAMAGE_LADDER;
    public static final ForgeConfigSpec.ConfigValue<List<? extends Integer>> DAMAGE_COSTS;
    public static final ForgeConfigSpec.ConfigValue<List<? extends Integer>> NUKE_RANGE_LADDER;
    public static final ForgeConfigSpec.ConfigValue<List<? extends Integer>> NUKE_RANGE_COSTS;
    public static final ForgeConfigSpec.ConfigValue<List<? extends Integer>> NUKE_DAMAGE_LADDER;
    public static final ForgeConfigSpec.ConfigValue<List<? extends Integer>> NUKE_DAMAGE_COSTS;
    public static final ForgeConfigSpec.ConfigValue<List<? extends Integer>> NUKE_TERRAIN_LADDER;
    public static final ForgeConfigSpec.ConfigValue<List<? extends Integer>> NUKE_TERRAIN_COSTS;
    public static final ForgeConfigSpec.ConfigValue<List<? extends Integer>> NUKE_SHOCKWAVE_LADDER;
    public static final ForgeConfigSpec.ConfigValue<List<? extends Integer>> NUKE_SHOCKWAVE_COSTS;
    public static final ForgeConfigSpec.ConfigValue<List<? extends Integer>> NUKE_EMBER_LADDER;
    public static final ForgeConfigSpec.ConfigValue<List<? extends Integer>> NUKE_EMBER_COSTS;
    public static final ForgeConfigSpec.BooleanValue WHITELIST_ALL;
    public static final ForgeConfigSpec.BooleanValue AUTO_HOSTILE;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> TARGET_WHITELIST;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> TARGET_BLACKLIST;
    public static final ForgeConfigSpec.BooleanValue DOWNED_ENABLED;
    public static final ForgeConfigSpec.IntValue DOWNED_DURATION_SEC;
    public static final ForgeConfigSpec.IntValue MAX_DEFIBRILLATORS;
    public static final ForgeConfigSpec.DoubleValue DOWNED_CRAWL_SPEED;
    public static final ForgeConfigSpec.BooleanValue DOWNED_INVULNERABLE;
    public static final ForgeConfigSpec.BooleanValue DOWNED_MOBS_IGNORE;
    public static final ForgeConfigSpec.DoubleValue RESCUE_RANGE;
    public static final ForgeConfigSpec.DoubleValue RESCUE_HOLD_SEC;
    public static final ForgeConfigSpec.BooleanValue RESCUE_REQUIRE_SAME_TEAM;
    public static final ForgeConfigSpec.BooleanValue RESCUE_PROMPT_ENABLED;
    public static final ForgeConfigSpec.DoubleValue SELF_REVIVE_HOLD_SEC;
    public static final ForgeConfigSpec.DoubleValue GIVE_UP_HOLD_SEC;
    public static final ForgeConfigSpec.IntValue DEFIB_BASE_PRICE;
    public static final ForgeConfigSpec.BooleanValue TEAM_HUD_ENABLED;
    public static final ForgeConfigSpec.IntValue TEAM_HUD_UPDATE_HZ;
    public static final ForgeConfigSpec.IntValue TEAM_HUD_SIDE;
    public static final ForgeConfigSpec.BooleanValue STARTER_DEFIB_ENABLED;
    public static final ForgeConfigSpec.DoubleValue DOWNED_HUD_SCALE;
    public static final ForgeConfigSpec.IntValue DOWNED_HUD_BAR_WIDTH;
    public static final ForgeConfigSpec.IntValue DOWNED_HUD_BAR_HEIGHT;
    public static final ForgeConfigSpec.IntValue DOWNED_HUD_OFFSET_X;
    public static final ForgeConfigSpec.IntValue DOWNED_HUD_OFFSET_Y;
    public static final ForgeConfigSpec.ConfigValue<String> DOWNED_HUD_COLOR_SAFE;
    public static final ForgeConfigSpec.ConfigValue<String> DOWNED_HUD_COLOR_WARN;
    public static final ForgeConfigSpec.ConfigValue<String> DOWNED_HUD_COLOR_DANGER;
    public static final ForgeConfigSpec.ConfigValue<String> DOWNED_HUD_COLOR_REVIVE;
    public static final ForgeConfigSpec.ConfigValue<String> DOWNED_HUD_COLOR_GIVE_UP;
    public static final ForgeConfigSpec.ConfigValue<String> DOWNED_HUD_COLOR_TRACK;
    public static final ForgeConfigSpec.IntValue TEAM_HUD_DISPLAY_TYPE;
    public static final ForgeConfigSpec.DoubleValue TEAM_HUD_SCALE;
    public static final ForgeConfigSpec.IntValue TEAM_HUD_WIDTH;
    public static final ForgeConfigSpec.IntValue TEAM_HUD_ROW_HEIGHT;
    public static final ForgeConfigSpec.IntValue TEAM_HUD_MAX_ROWS;
    public static final ForgeConfigSpec.IntValue TEAM_HUD_OFFSET_X;
    public static final ForgeConfigSpec.IntValue TEAM_HUD_OFFSET_Y;
    public static final ForgeConfigSpec.ConfigValue<String> TEAM_HUD_COLOR_NAME;
    public static final ForgeConfigSpec.ConfigValue<String> TEAM_HUD_COLOR_SUB;
    public static final ForgeConfigSpec.ConfigValue<String> TEAM_HUD_COLOR_DOWNED;
    public static final ForgeConfigSpec.ConfigValue<String> TEAM_HUD_COLOR_HP_OK;
    public static final ForgeConfigSpec.ConfigValue<String> TEAM_HUD_COLOR_HP_WARN;
    public static final ForgeConfigSpec.ConfigValue<String> TEAM_HUD_COLOR_HP_LOW;
    public static final ForgeConfigSpec.ConfigValue<String> TEAM_HUD_COLOR_TRACK;
    public static final ForgeConfigSpec.BooleanValue TEAM_MARKER_ENABLED;
    public static final ForgeConfigSpec.DoubleValue TEAM_MARKER_SCALE;
    public static final ForgeConfigSpec.IntValue TEAM_MARKER_MAX_DISTANCE;
    public static final ForgeConfigSpec.BooleanValue CUSTOM_SHOP_ENABLED;
    public static final ForgeConfigSpec.ConfigValue<String> CUSTOM_SHOP_EDIT_PERMISSION;
    public static final ForgeConfigSpec.IntValue CUSTOM_SHOP_MAX_ENTRIES;
    public static final ForgeConfigSpec.IntValue CUSTOM_SHOP_MAX_ITEMS_PER_ENTRY;
    public static final ForgeConfigSpec.IntValue CUSTOM_SHOP_MAX_PRICE;
    public static final ForgeConfigSpec.BooleanValue TEAM_ENABLED;
    public static final ForgeConfigSpec.IntValue TEAM_MAX_MEMBERS;
    public static final ForgeConfigSpec.IntValue TEAM_INVITE_TTL_SEC;
    public static final ForgeConfigSpec.BooleanValue NUKE_ENABLED;
    public static final ForgeConfigSpec.IntValue NUKE_MAX_RANGE;
    public static final ForgeConfigSpec.IntValue NUKE_FALLBACK_RANGE;
    public static final ForgeConfigSpec.IntValue NUKE_MIN_RANGE;
    public static final ForgeConfigSpec.IntValue NUKE_FALL_SECONDS;
    public static final ForgeConfigSpec.IntValue NUKE_CLOUD_HEIGHT;
    public static final ForgeConfigSpec.IntValue NUKE_SCREEN_FLASH;
    public static final ForgeConfigSpec.BooleanValue NUKE_SIREN_ENABLED;
    public static final ForgeConfigSpec.BooleanValue NUKE_DIVE_ENABLED;
    public static final ForgeConfigSpec.IntValue NUKE_AUDIO_VOLUME;
    /**
     * Has no comment text in the spec. It is bookkeeping for migrateNukeAudioConfig: the default 0
     * means the one-time audio copy has not run, and 1 means it has.
     */
    public static final ForgeConfigSpec.IntValue NUKE_AUDIO_CONFIG_VERSION;
    public static final ForgeConfigSpec.DoubleValue NUKE_KILL_RADIUS;
    public static final ForgeConfigSpec.DoubleValue NUKE_FALLOFF_RADIUS;
    public static final ForgeConfigSpec.DoubleValue NUKE_DAMAGE;
    public static final ForgeConfigSpec.DoubleValue NUKE_PLAYER_MIN_HEALTH;
    public static final ForgeConfigSpec.IntValue NUKE_PLAYER_IGNITE_SECONDS;
    public static final ForgeConfigSpec.IntValue NUKE_KNOCKBACK;
    public static final ForgeConfigSpec.BooleanValue NUKE_FRIENDLY_FIRE;
    public static final ForgeConfigSpec.IntValue NUKE_POINT_CAP;
    public static final ForgeConfigSpec.BooleanValue NUKE_TERRAIN_DAMAGE;
    public static final ForgeConfigSpec.IntValue NUKE_CRATER_RADIUS;
    public static final ForgeConfigSpec.IntValue NUKE_CRATER_BLOCKS_PER_TICK;
    public static final ForgeConfigSpec.BooleanValue NUKE_BLOCK_ENTITY_PROOF;
    public static final ForgeConfigSpec.BooleanValue NUKE_CRATER_SKIPS_FLUIDS;
    public static final ForgeConfigSpec.BooleanValue NUKE_IGNITE_BLOCKS;
    public static final ForgeConfigSpec.BooleanValue SPECTATOR_REVIVE_ENABLED;
    public static final ForgeConfigSpec.IntValue REVIVE_BASE_COST;
    public static final ForgeConfigSpec.DoubleValue REVIVE_COST_RATIO;
    public static final ForgeConfigSpec.IntValue REVIVE_MAX_WAIT_SEC;

    /**
     * Assigned by the final build() call, so it covers only the keys defined before that point; a
     * define added after build() would not be part of it.
     */
    public static final ForgeConfigSpec SPEC;

    static {
        // push opens the [general] table. Every define until the matching pop is placed under that
        // path, so droneCount is stored in the file as general.droneCount.
        BUILDER.comment(" 通用玩法：召唤数量、持续时间、冷却与顶部计数条。 / General gameplay.").push("general");
        ENABLE_BOSS_BAR = BUILDER.comment(
                " 屏幕顶部蜂群计数条（实时显示剩余无人机数）。默认开启。",
                " Screen-top swarm counter bar. Default on.").define("enableBossBar", true);
        // Integer literals select the IntValue overload of defineInRange, and both bounds are
        // inclusive: 10 and 50 are in range, 9 and 51 are not. attackCount returns this value
        // unchanged.
        DRONE_COUNT = BUILDER.comment(
                " 无人机数量（10-50，默认 20）。护航机数量固定，不随此值变化。",
                " Number of attack drones (10-50, default 20). Escort count stays fixed.")
                .defineInRange("droneCount", 20, 10, 50);
        // Bounded 100..1000 with a default of 400, independent of droneCount, which only sizes the
        // attack drones.
        AMBIENT_DRONES = BUILDER.comment(
                " 每波护航（氛围）机数量（100-1000，默认 400）。氛围机随母机结群涌出、占满天空。",
                " Ambient escort drones per wave (100-1000, default 400). They pour out with the carrier and fill the sky.")
                .defineInRange("ambientDrones", 400, 100, 1000);
        // Stored in seconds, not ticks, within 20..180; any conversion to ticks is up to the
        // reader.
        DRONE_LIFETIME = BUILDER.comment(
                " 蜂群无人机持续时间（秒，20-180，默认 120）。达到后蜂群解散退场。",
                " Swarm drone lifetime in seconds (20-180, default 120). Swarm dissipates after this.")
                .defineInRange("droneLifetime", 120, 20, 180);
        // The lower bound is 0, so the cooldown can be switched off entirely from the file.
        COOLDOWN_SECONDS = BUILDER.comment(
                " 召唤冷却（秒，0-300，默认 180）。生存模式召唤蜂群后的间隔。",
                " Summon cooldown in seconds (0-300, default 180). Survival mode interval.")
                .defineInRange("cooldownSeconds", 180, 0, 300);
        // Closes general. Each push in the block is matched by a pop of the same depth before the
        // next section opens; without it, later keys would nest inside the previous table.
        BUILDER.pop();

        BUILDER.comment(" 召唤播报：闷雷预告、播报语音、字幕样式。 / Summon announcement.").push("announce");
        ENABLE_THUNDER = BUILDER.comment(
                " 投放前天空闷雷（倒数最后 2 秒远处闷雷，预告蜂群来袭）。默认开启。",
                " Distant thunder in the final 2 seconds of the countdown. Default on.")
                .define("enableThunder", true);
        // The inclusive range 0..7 admits every code listed in the comment text, including 7,
        // which is listed before 6. The int is handed to readers as is, with no mapping in this
        // class.
        ANNOUNCE_VOICE = BUILDER.comment(
                " 召唤播报语音：0=英文，1=中文，2=甜美女声，3=酷辣女生，4=文言文男声，5=英文女声，7=嗲嗲女声，6=关闭（退回原提示音）。默认英文。",
                " Summon announcement voice: 0=EN, 1=CN, 2=cute girl, 3=cool girl, 4=classical CN male, 5=EN female, 7=acting-cute girl, 6=off (fall back to legacy ping). Default EN.")
                .defineInRange("announceVoice", 0, 0, 7);
        ENABLE_SUBTITLE = BUILDER.comment(
                " 播报字幕：屏幕下方显示金色【指挥官】前缀字幕，语言随游戏自动切换。默认开启。",
                " On-screen subtitle shown with the announcement. Default on.")
                .define("enableSubtitle", true);
        // Double literals pick the DoubleValue overload; the bounds 0.6 and 2.5 are inclusive.
        SUBTITLE_SCALE = BUILDER.comment(
                " 字幕大小（0.6-2.5，默认 1.0）。",
                " Subtitle size (0.6-2.5, default 1.0).")
                .defineInRange("subtitleScale", 1.0, 0.6, 2.5);
        // Written as 10.0, 0.0 and 100.0 so the double overload is chosen. Integer literals would
        // produce an IntValue, which cannot be assigned to this DoubleValue field.
        SUBTITLE_POSITION = BUILDER.comment(
                " 字幕位置（0-100，默认 10）：离屏幕底部的百分比高度，越小越靠下。",
                " Subtitle position (0-100, default 10): distance up from screen bottom in %.")
                .defineInRange("subtitlePosition", 10.0, 0.0, 100.0);
        BUILDER.pop();

        BUILDER.comment(" 头顶标记：开关、大小、颜色。 / Overhead markers.").push("markers");
        ENABLE_MARKERS = BUILDER.comment(
                " 无人机头顶标准蓝色标记。默认开启。",
                " Blue marker above each attack drone. Default on.")
                .define("enableMarkers", true);
        // The default equals the lower bound 0.1, so the marker can only be configured larger.
        // markerSize reads this handle without a fallback.
        MARKER_SCALE = BUILDER.comment(
                " 头顶标记大小（0.1-1.0，默认 0.1 最小）。标记无论远近屏幕大小恒定。",
                " Marker size (0.1-1.0, default 0.1 smallest). Marker stays constant on screen at any distance.")
                .defineInRange("markerScale", 0.1, 0.1, 1.0);
        // Read through miniMarkerSize, which returns 0.05F if the read throws, matching the
        // default here.
        MINI_MARKER_SCALE = BUILDER.comment(
                " 分裂弹子机的头顶标记大小（0.01-0.5，默认 0.05）。子机模型小、标记也更小。",
                " Mini (split) drone marker size (0.01-0.5, default 0.05). Mini drones have smaller markers.")
                .defineInRange("miniMarkerScale", 0.05, 0.01, 0.5);
        // A plain define with no validator, so any string is stored. markerColor upper-cases and
        // trims it, and any mode it does not recognise draws in the blue value.
        MARKER_COLOR_MODE = BUILDER.comment(
                " 标记颜色模式：RED / BLUE / YELLOW / PURPLE / WHITE / CUSTOM。默认 BLUE（标准蓝色）。",
                " Marker color mode: RED / BLUE / YELLOW / PURPLE / WHITE / CUSTOM. Default BLUE.")
                .define("markerColorMode", "BLUE");
        // Consulted only when the mode resolves to CUSTOM. In that case parseHexColor turns it
        // into an RGB int and falls back to the blue value on a null, short or non-hex string.
        MARKER_COLOR = BUILDER.comment(
                " 自定义标记颜色（#RRGGBB 格式）。仅当 markerColorMode=CUSTOM 时生效。默认 #5555FF（标准蓝）。",
                " Custom marker color (#RRGGBB). Used only when markerColorMode=CUSTOM. Default #5555FF.")
                .define("markerColor", "#5555FF");
        BUILDER.pop();

        BUILDER.comment(" 音频：各音效音量与客户端音源通道上限。 / Audio volumes.").push("audio");
        // The three volumes are stored as percentages; droneVolume, carrierVolume and
        // explodeVolume divide by 100.0F, so 150 becomes 1.5F and 0 becomes 0.0F.
        DRONE_VOLUME = BUILDER.comment(
                " 无人机音量（0-200，默认 100）。100=原音量。",
                " Drone volume (0-200, default 100). 100 = original.")
                .defineInRange("droneVolume", 100, 0, 200);
        CARRIER_VOLUME = BUILDER.comment(
                " 运输机（母机）音量（0-200，默认 100）。100=原音量。",
                " Carrier (transport) volume (0-200, default 100). 100 = original.")
                .defineInRange("carrierVolume", 100, 0, 200);
        EXPLODE_VOLUME = BUILDER.comment(
                " 爆炸音量（0-200，默认 100）。100=原音量。",
                " Explosion volume (0-200, default 100). 100 = original.")
                .defineInRange("explodeVolume", 100, 0, 200);
        // soundChannelBoost returns the stored int unchanged, including 0, which the comment text
        // gives as the off value.
        SOUND_CHANNEL_BOOST = BUILDER.comment(
                " 客户端音源通道上限（0 = 不接管保持原版；8-1024，默认 512）。",
                " 原版通道池满会直接丢弃新声音，模组的高频音因此可能把玩家自己的",
                " 挖掘/进食/脚步音效挤没。这里抬高 Library 通道池的计数上限。仅客户端生效。",
                " Client sound channel limit (0 = leave vanilla alone; 8-1024, default 512).",
                " Vanilla silently drops new sounds when the channel pool is full, so mod sounds",
                " can mute the player's own mining/eating sounds. This raises Library's pool cap.",
                " Client-side only.")
                .defineInRange("soundChannelBoost", 512, 0, 1024);
        BUILDER.pop();

        BUILDER.comment(" 视觉特效：自定义爆炸、特效质量、镜头震动。 / Visual effects.").push("fx");
        // Read through customFxEnabled, which falls back to true, the same as this default.
        ENABLE_CUSTOM_FX = BUILDER.comment(
                " 2.0 自定义爆炸特效（冲击波圆环 + 分层火球 + 体积尘云 + 弹片碎片）。",
                " 关闭后回退成原版粒子的简化爆炸。默认开启。",
                " Custom explosion VFX (shockwave ring, layered fireball, volumetric dust, debris).",
                " Turn off to fall back to the old vanilla-particle burst. Default on.")
                .define("enableCustomFx", true);
        // 0..2 inclusive; fxQuality returns the stored int, or 2 if the read throws.
        FX_QUALITY = BUILDER.comment(
                " 爆炸特效质量：0=低（面数/碎片最少），1=中，2=高（默认）。",
                " 单帧同时爆炸较多时会自动降一档以保帧率。",
                " Explosion VFX quality: 0=low, 1=medium, 2=high (default).",
                " Auto-downgrades one step when many explosions are on screen.")
                .defineInRange("fxQuality", 2, 0, 2);
        // Stored as a percentage. cameraShakeStrength turns it into a factor: 100 becomes 1.0F, 0
        // becomes 0.0F and 200 becomes 2.0F.
        CAMERA_SHAKE = BUILDER.comment(
                " 镜头震动强度（0-200，默认 100）。0=完全关闭。",
                " Camera shake intensity (0-200, default 100). 0 = disabled.")
                .defineInRange("cameraShake", 100, 0, 200);
        BUILDER.pop();

        BUILDER.comment(" 点数经济与商店价格。 / Points economy and shop prices.").push("economy");
        ENABLE_POINTS = BUILDER.comment(
                " 波次制经济：玩家击杀怪物按强度获得点数（左下角 HUD 显示）。默认开启。",
                " Wave-based economy: players earn points for kills scaled by mob strength. Default on.")
                .define("enablePoints", true);
        // pointsMultiplier divides by 100.0F, so 250 is read as 2.5F and 0 as 0.0F.
        POINTS_MULTIPLIER = BUILDER.comment(
                " 点数倍率（0-500，默认 100）。100=标准，200=双倍。",
                " Points multiplier (0-500, default 100). 100 = normal, 200 = double.")
                .defineInRange("pointsMultiplier", 100, 0, 500);
        ENABLE_POINTS_HUD = BUILDER.comment(
                " 左下角点数 HUD（青色竖条 + 铁锭图标 + 数字）。默认开启。",
                " Bottom-left points HUD. Default on.")
                .define("enablePointsHud", true);
        ENABLE_UPGRADES = BUILDER.comment(
                " 战术升级系统（补给终端里的「范围 / 数量 / 伤害 / 特殊弹药」）。",
                " 关闭后蜂群固定使用下面的 droneCount、16 区块索敌、40 点伤害、爆炸弹。默认开启。",
                " Tactical upgrade system. When off, swarms always use droneCount / 16 chunks /",
                " 40 damage / explosive ammo. Default on.")
                .define("enableUpgrades", true);
        // upgradeCostScale reads this as a factor: 150 becomes 1.5F. The upper bound 500 caps it
        // at 5.0F.
        UPGRADE_COST_SCALE = BUILDER.comment(
                " 升级价格倍率（0-500，默认 100）。100 = 表内原价，200 = 全部翻倍。",
                " Upgrade price multiplier (0-500, default 100). 100 = as listed, 200 = double.")
                .defineInRange("upgradeCostScale", 100, 0, 500);
        // Bounded 0..50000; nukeCaseCost returns the stored price, or 10000 if the read throws.
        NUKE_CASE_COST = BUILDER.comment(
                " 补给终端里一个核弹手提箱的价格（点数，0-50000，默认 10000）。",
                " Price of one nuclear briefcase in the supply terminal (0-50000, default 10000).",
                " 键名从 2.6.8 的 nukePermitCost 改成了 nukeCaseCost：商品从'授权票'换成了'手提箱本体'，",
                " 沿用旧键名会让老配置文件里的旧价盖掉新默认值。",
                " Key renamed from nukePermitCost (2.6.8) because the product changed from a permit to the case itself.")
                .defineInRange("nukeCaseCost", 10000, 0, 50000);
        // Read through pointsByDamage, whose fallback false matches this default.
        POINTS_BY_DAMAGE = BUILDER.comment(
                " 点数获取方式：true = 按「玩家对生物造成的伤害」给点（造成 1 点伤害得 1 点，不含倍率）；",
                " false = 按击杀给点（原有方式：被击杀生物最大生命 × 倍率）。默认 false。",
                " Points method: true = award points by the damage the player deals to mobs",
                " (1 point per 1 damage dealt, no multiplier); false = award by kills",
                " (legacy: mob max health × multiplier). Default false.")
                .define("pointsByDamage", false);
        BUILDER.pop();

        BUILDER.comment(" 战术升级档位表与价格表。 / Upgrade tier and price tables.").push("upgrades");
        // defineList takes a default list and a predicate applied to each element. Here every
        // element must be an Integer from 1 to 64, so 0, 65, or a decimal such as 4.0 (parsed as a
        // Double) fails the test.
        RANGE_LADDER = BUILDER.comment(
                " 索敌范围档位（区块）。默认 4 / 8 / 12 / 16。",
                " 数组长度就是档位数量，会被自动排序；玩家存档里的档位会按新长度收敛。",
                " Search-radius tiers in chunks. Default 4/8/12/16.",
                " Length = number of tiers; the list is sorted; saved tiers clamp to the new length.")
                .defineList("rangeLadder", List.of(4, 8, 12, 16),
                        o -> o instanceof Integer i && i > 0 && i <= 64);
        // Cost predicates in this section accept any Integer of 0 or more, with no upper bound.
        // The predicate sees one element at a time, so it says nothing about list length or
        // position.
        RANGE_COSTS = BUILDER.comment(
                " 范围每一档的价格（下标 0 必须为 0 = 默认档）。默认 0 / 120 / 320 / 700。",
                " Per-tier price of the range track. Index 0 must be 0. Default 0/120/320/700.")
                .defineList("rangeCosts", List.of(0, 120, 320, 700),
                        o -> o instanceof Integer i && i >= 0);
        // Count tiers may go up to 500 per element, well above the 10..50 range of droneCount in
        // the general section.
        COUNT_LADDER = BUILDER.comment(
                " 无人机数量档位（架）。默认 10 / 20 / 30 / 40 / 60。",
                " Drone-count tiers. Default 10/20/30/40/60.")
                .defineList("countLadder", List.of(10, 20, 30, 40, 60),
                        o -> o instanceof Integer i && i > 0 && i <= 500);
        COUNT_COSTS = BUILDER.comment(
                " 数量每一档的价格。默认 0 / 100 / 260 / 560 / 1200。",
                " Per-tier price of the count track. Default 0/100/260/560/1200.")
                .defineList("countCosts", List.of(0, 100, 260, 560, 1200),
                        o -> o instanceof Integer i && i >= 0);
        // Damage tier elements must be Integers from 1 to 2000.
        DAMAGE_LADDER = BUILDER.comment(
                " 单发爆炸伤害档位（点）。默认 10 / 20 / 30 / 40 / 60 / 100。",
                " Blast damage tiers. Default 10/20/30/40/60/100.")
                .defineList("damageLadder", List.of(10, 20, 30, 40, 60, 100),
                        o -> o instanceof Integer i && i > 0 && i <= 2000);
        DAMAGE_COSTS = BUILDER.comment(
                " 伤害每一档的价格。默认 0 / 90 / 200 / 420 / 800 / 1600。",
                " Per-tier price of the damage track. Default 0/90/200/420/800/1600.")
                .defineList("damageCosts", List.of(0, 90, 200, 420, 800, 1600),
                        o -> o instanceof Integer i && i >= 0);
        // The nuke percentage ladders allow 0..5000 per element, so a tier can range from zero up
        // to fifty times the base value.
        NUKE_RANGE_LADDER = BUILDER.comment(
                " 核打击·范围档位（%，同时乘必杀半径与衰减外径）。默认 100/120/145/175/215。",
                " 数组长度就是档位数量，会自动排序；玩家存档里的档位会按新长度收敛。",
                " Nuclear range tiers in percent; scales both kill radius and falloff radius.",
                " Default 100/120/145/175/215. Length = number of tiers; saved tiers clamp to it.")
                .defineList("nukeRangeLadder", List.of(100, 120, 145, 175, 215),
                        o -> o instanceof Integer i && i >= 0 && i <= 5000);
        NUKE_RANGE_COSTS = BUILDER.comment(
                " 核打击·范围每一档的价格（下标 0 必须为 0 = 默认档）。默认 0/400/900/1800/3400。",
                " Nuclear range: price per tier. Index 0 must be 0. Default 0/400/900/1800/3400.")
                .defineList("nukeRangeCosts", List.of(0, 400, 900, 1800, 3400),
                        o -> o instanceof Integer i && i >= 0);
        NUKE_DAMAGE_LADDER = BUILDER.comment(
                " 核打击·伤害档位（%，乘 nuke.damage 的衰减区最大伤害）。默认 100/130/170/220/290。",
                " Nuclear damage tiers in percent, scaling nuke.damage. Default 100/130/170/220/290.")
                .defineList("nukeDamageLadder", List.of(100, 130, 170, 220, 290),
                        o -> o instanceof Integer i && i >= 0 && i <= 5000);
        NUKE_DAMAGE_COSTS = BUILDER.comment(
                " 核打击·伤害每一档的价格。默认 0/350/800/1600/3000。",
                " Nuclear damage: price per tier. Default 0/350/800/1600/3000.")
                .defineList("nukeDamageCosts", List.of(0, 350, 800, 1600, 3000),
                        o -> o instanceof Integer i && i >= 0);
        // This ladder is the only one capped at 1000 and includes 0 in its default, so its first
        // tier carries a zero percentage.
        NUKE_TERRAIN_LADDER = BUILDER.comment(
                " 核打击·攻击模式档位（%，乘 nuke.terrain 的弹坑半径）。默认 0/55/100。",
                " 0 = 不破坏方块，55 = 浅弹坑，100 = 全深度。档位为 0 时点击不生效。",
                " ⚠ 仍受全局闸门 nukeTerrainDamage 约束：该开关关闭时玩家选任何档位都不破坏地形。",
                " Nuclear attack-mode tiers in percent of the crater radius. Default 0/55/100.",
                " 0 = no terrain damage, 55 = shallow crater, 100 = full depth.",
                " ⚠ Still gated by nukeTerrainDamage: when that is off, no tier has any effect.")
                .defineList("nukeTerrainLadder", List.of(0, 55, 100),
                        o -> o instanceof Integer i && i >= 0 && i <= 1000);
        NUKE_TERRAIN_COSTS = BUILDER.comment(
                " 核打击·攻击模式每一档的价格。默认 0/600/2000。",
                " Nuclear attack mode: price per tier. Default 0/600/2000.")
                .defineList("nukeTerrainCosts", List.of(0, 600, 2000),
                        o -> o instanceof Integer i && i >= 0);
        NUKE_SHOCKWAVE_LADDER = BUILDER.comment(
                " 核打击·冲击波档位（%，乘 nuke.knockback 的抛飞强度）。默认 100/140/190/260。",
                " Nuclear shockwave tiers in percent, scaling nuke.knockback. Default 100/140/190/260.")
                .defineList("nukeShockwaveLadder", List.of(100, 140, 190, 260),
                        o -> o instanceof Integer i && i >= 0 && i <= 5000);
        NUKE_SHOCKWAVE_COSTS = BUILDER.comment(
                " 核打击·冲击波每一档的价格。默认 0/300/700/1400。",
                " Nuclear shockwave: price per tier. Default 0/300/700/1400.")
                .defineList("nukeShockwaveCosts", List.of(0, 300, 700, 1400),
                        o -> o instanceof Integer i && i >= 0);
        NUKE_EMBER_LADDER = BUILDER.comment(
                " 核打击·余烬档位（%，乘 nukePlayerIgniteSeconds；生物点燃 12 秒同倍率向上取整）。默认 100/150/220/320。",
                " Nuclear ember tiers in percent, scaling nukePlayerIgniteSeconds;",
                " mob ignite (12s base) uses the same multiplier, rounded up. Default 100/150/220/320.")
                .defineList("nukeEmberLadder", List.of(100, 150, 220, 320),
                        o -> o instanceof Integer i && i >= 0 && i <= 5000);
        NUKE_EMBER_COSTS = BUILDER.comment(
                " 核打击·余烬每一档的价格。默认 0/250/600/1200。",
                " Nuclear ember: price per tier. Default 0/250/600/1200.")
                .defineList("nukeEmberCosts", List.of(0, 250, 600, 1200),
                        o -> o instanceof Integer i && i >= 0);
        BUILDER.pop();

        BUILDER.comment(" 索敌目标过滤：白名单 / 黑名单。 / Target filtering.").push("targeting");
        // Checked after the blacklist in isAllowedTarget, so a blacklisted id stays excluded even
        // with this switch on.
        WHITELIST_ALL = BUILDER.comment(
                " 一键全开：忽略白名单，攻击任意目标（黑名单仍生效）。默认关闭。",
                " Ignore whitelist and attack everything (blacklist still applies). Default off.")
                .define("whitelistAll", false);
        // Defaults to true. With it on, isAllowedTarget accepts any entity that isHostileMob
        // reports as hostile, whether or not its id is on the whitelist.
        AUTO_HOSTILE = BUILDER.comment(
                " 自动敌意识别：无视白名单，自动攻击任意敌对生物（含其它模组的敌对生物），无需逐个手动添加白名单。",
                " Auto-hostility: ignore the whitelist and attack any hostile mob (including from other mods) without manual whitelisting.")
                .define("autoHostile", true);
        // The default comes from defaultWhitelist(), which is called here during class
        // initialisation. The predicate accepts any String, so a misspelled id is stored and
        // simply never matches in isAllowedTarget.
        TARGET_WHITELIST = BUILDER.comment(
                " 攻击白名单：无人机只攻击名单内的实体（实体 ID）。默认包含原版敌对生物。",
                " Whitelist of entity IDs the drones attack. Defaults to vanilla hostile mobs.")
                .defineList("targetWhitelist", defaultWhitelist(), o -> o instanceof String);
        // The empty default means that, out of the box, only the switches and the whitelist decide
        // targeting.
        TARGET_BLACKLIST = BUILDER.comment(
                " 攻击黑名单：白名单命中后仍被此名单排除。默认空。",
                " Blacklist excluded from whitelist. Default empty.")
                .defineList("targetBlacklist", List.of(), o -> o instanceof String);
        BUILDER.pop();

        BUILDER.comment(" 玩家倒地 / 除颤器 / 救援 / 队伍系统。 / Downed state, defibrillator, rescue, team.").push("downed");
        DOWNED_ENABLED = BUILDER.comment(
                " 开启玩家倒地系统：血量归零不立即死亡，进入倒地状态等待救援/自救。默认开启。",
                " Enable the downed system: at 0 HP the player is downed instead of dying. Default on.")
                .define("downedEnabled", true);
        // The lower bound is 1, not 0, so a downed player always gets at least one second.
        DOWNED_DURATION_SEC = BUILDER.comment(
                " 倒地存活时长（秒）。默认 60（用户要求的一分钟）。",
                " Downed survival time in seconds. Default 60.")
                .defineInRange("downedDurationSec", 60, 1, 3600);
        // 0 is allowed, so defibrillator charges can be disabled by setting their cap to zero.
        MAX_DEFIBRILLATORS = BUILDER.comment(
                " 单玩家除颤器充能上限。默认 3。",
                " Max defibrillator charges per player. Default 3.")
                .defineInRange("maxDefibrillators", 3, 0, 64);
        // A fraction of normal speed within 0.0..1.0. downedCrawlSpeed converts the Double to
        // float and falls back to 0.15F.
        DOWNED_CRAWL_SPEED = BUILDER.comment(
                " 倒地移动速度占比（禁跳/禁冲/禁用物品）。默认 0.15。",
                " Downed movement speed fraction. Default 0.15.")
                .defineInRange("downedCrawlSpeed", 0.15, 0.0, 1.0);
        DOWNED_INVULNERABLE = BUILDER.comment(
                " 倒地期间是否免伤。默认 false（硬核：仍会受伤，归零即死）。",
                " Downed invulnerable. Default false (still takes damage).")
                .define("downedInvulnerable", false);
        DOWNED_MOBS_IGNORE = BUILDER.comment(
                " 倒地后怪物不再锁定 / 攻击该玩家。默认开启（避免倒地瞬间被围殴补刀）。",
                " Mobs stop targeting / damaging downed players. Default on.",
                " 只挡怪物来源的伤害：其他玩家、环境、坠落等仍然生效。",
                " Only mob-sourced damage is blocked; players and environment still hurt.")
                .define("downedMobsIgnore", true);
        // The range bounds are 0.5 and 32.0 blocks. The hold timers below allow 0.0, which means
        // no waiting at all.
        RESCUE_RANGE = BUILDER.comment(
                " 救援有效距离（方块）。默认 3.0。",
                " Rescue range in blocks. Default 3.0.")
                .defineInRange("rescueRange", 3.0, 0.5, 32.0);
        RESCUE_HOLD_SEC = BUILDER.comment(
                " 救援长按通道时长（秒）。默认 3.0。",
                " Rescue hold time in seconds. Default 3.0.")
                .defineInRange("rescueHoldSec", 3.0, 0.0, 30.0);
        RESCUE_REQUIRE_SAME_TEAM = BUILDER.comment(
                " 救援是否要求同一计分板队伍。默认关闭（任何玩家都能救，单机 / 小服友好）。",
                " Require the rescuer and target to share a scoreboard team. Default off.")
                .comment(
                        " 双方都没有队伍时视为允许；只有一方有队伍时拒绝。",
                        " Both teamless = allowed; exactly one with a team = denied.")
                .define("rescueRequireSameTeam", false);
        RESCUE_PROMPT_ENABLED = BUILDER.comment(
                " 准星救援提示：面对倒地队友时，在准星下方显示救援快捷键与目标名字，",
                " Rescue prompt under the crosshair: shows the rescue key and the downed",
                " 长按期间追加一根读条。默认开启（仅客户端，不影响服务端判定）。",
                " teammate's name, plus a channel bar while holding. Client-side only.")
                .define("rescuePromptEnabled", true);
        SELF_REVIVE_HOLD_SEC = BUILDER.comment(
                " 自救长按通道时长（秒）。按住 R 满这么久才复活，中途松开即取消。默认 3.0。",
                " Self-revive channel time in seconds. Hold R this long to revive; releasing cancels. Default 3.")
                .defineInRange("selfReviveHoldSec", 3.0, 0.0, 30.0);
        GIVE_UP_HOLD_SEC = BUILDER.comment(
                " 放弃长按确认时长（秒）。按住 X 满这么久才真死，防止误触。默认 2.0。",
                " Give-up channel time in seconds. Hold X this long to die; prevents misclicks. Default 2.")
                .defineInRange("giveUpHoldSec", 2.0, 0.0, 30.0);
        DEFIB_BASE_PRICE = BUILDER.comment(
                " 单个除颤器充能基础价（点数，未乘 upgradeCostScale）。默认 500。",
                " Base price per defibrillator charge (before upgradeCostScale). Default 500.")
                .defineInRange("defibBasePrice", 500, 0, 50000);
        TEAM_HUD_ENABLED = BUILDER.comment(
                " FPS 式队伍 HUD 开关。默认开启。",
                " Team HUD overlay toggle. Default on.")
                .define("teamHudEnabled", true);
        // Bounded 1..20, so a reader dividing by this rate never sees 0.
        TEAM_HUD_UPDATE_HZ = BUILDER.comment(
                " 队友状态同步频率（Hz）。默认 2。",
                " Team HUD sync rate in Hz. Default 2.")
                .defineInRange("teamHudUpdateHz", 2, 1, 20);
        // Only 0 or 1 is accepted; teamHudSide returns it unchanged, with 1 as the fallback.
        TEAM_HUD_SIDE = BUILDER.comment(
                " 队伍 HUD 位置：0=左 1=右。默认 1。",
                " Team HUD side: 0=left 1=right. Default 1.")
                .defineInRange("teamHudSide", 1, 0, 1);
        STARTER_DEFIB_ENABLED = BUILDER.comment(
                " 首次进服赠送 1 格除颤器充能（每人只发一次，跨存档记忆）。默认开启。",
                " Grant 1 defibrillator charge on first join (once per player, persisted). Default on.")
                .define("starterDefibEnabled", true);
        BUILDER.pop();

        // The section comment is given as two strings, one per line, before push opens
        // [downedHud].
        BUILDER.comment(" 倒地 HUD 外观：细条的大小 / 位置 / 颜色（仅客户端）。",
                " Downed HUD appearance: size, position and colors (client-side only).").push("downedHud");
        DOWNED_HUD_SCALE = BUILDER.comment(
                " 倒地 HUD 整体缩放（0.5-2.5，默认 1.0）：进度条与文字一起放大 / 缩小。",
                " Overall downed HUD scale (0.5-2.5, default 1.0): scales the bar and text together.")
                .defineInRange("downedHudScale", 1.0, 0.5, 2.5);
        DOWNED_HUD_BAR_WIDTH = BUILDER.comment(
                " 倒地倒计时条宽度（像素，40-400，默认 128）。",
                " Downed countdown bar width in pixels (40-400, default 128).")
                .defineInRange("downedHudBarWidth", 128, 40, 400);
        DOWNED_HUD_BAR_HEIGHT = BUILDER.comment(
                " 倒地倒计时条高度（像素，2-20，默认 5）。",
                " Downed countdown bar height in pixels (2-20, default 5).")
                .defineInRange("downedHudBarHeight", 5, 2, 20);
        // The only offset that may be negative, so the bar can shift either left or right of
        // centre.
        DOWNED_HUD_OFFSET_X = BUILDER.comment(
                " 倒地 HUD 水平偏移（像素，-200 ~ 200，默认 0）：在屏幕居中的基础上左右微调。",
                " Horizontal offset in pixels (-200..200, default 0), applied on top of screen centering.")
                .defineInRange("downedHudOffsetX", 0, -200, 200);
        DOWNED_HUD_OFFSET_Y = BUILDER.comment(
                " 倒地 HUD 距屏幕底部的距离（像素，0-400，默认 58）。越小越靠下。",
                " Distance up from the screen bottom in pixels (0-400, default 58). Smaller = lower.")
                .defineInRange("downedHudOffsetY", 58, 0, 400);
        // Colour strings are plain defines with no validator. The downedHudColor accessors parse
        // them through hudColor, which falls back to the matching default RGB when a string is not
        // valid six-digit hex.
        DOWNED_HUD_COLOR_SAFE = BUILDER.comment(
                " 剩余时间 >50% 时的安全色（#RRGGBB，默认 #3FBF6F 绿）。",
                " Bar color above 50% remaining (#RRGGBB, default #3FBF6F green).")
                .define("downedHudColorSafe", "#3FBF6F");
        DOWNED_HUD_COLOR_WARN = BUILDER.comment(
                " 剩余时间 25%-50% 时的警告色（#RRGGBB，默认 #E0A020 黄）。",
                " Bar color between 25% and 50% (#RRGGBB, default #E0A020 amber).")
                .define("downedHudColorWarn", "#E0A020");
        DOWNED_HUD_COLOR_DANGER = BUILDER.comment(
                " 剩余时间 <25% 时的危险色（#RRGGBB，默认 #E0533B 红）。",
                " Bar color below 25% remaining (#RRGGBB, default #E0533B red).")
                .define("downedHudColorDanger", "#E0533B");
        DOWNED_HUD_COLOR_REVIVE = BUILDER.comment(
                " 自救长按读条颜色（#RRGGBB，默认 #35D3C0 青）。",
                " Self-revive channel color (#RRGGBB, default #35D3C0 cyan).")
                .define("downedHudColorRevive", "#35D3C0");
        DOWNED_HUD_COLOR_GIVE_UP = BUILDER.comment(
                " 放弃长按读条颜色（#RRGGBB，默认 #E0533B 红）。",
                " Give-up channel color (#RRGGBB, default #E0533B red).")
                .define("downedHudColorGiveUp", "#E0533B");
        DOWNED_HUD_COLOR_TRACK = BUILDER.comment(
                " 进度条底槽颜色（#RRGGBB，默认 #000000 黑，半透明绘制）。",
                " Bar track / background color (#RRGGBB, default #000000 black, drawn semi-transparent).")
                .define("downedHudColorTrack", "#000000");
        BUILDER.pop();

        BUILDER.comment(" 队伍 HUD 外观：大小 / 位置 / 颜色（仅客户端）。",
                " Team HUD appearance: size, position and colors (client-side only).").push("teamHud");
        // teamHudDisplayType clamps the read value to 0..2 again, so the reader always gets one of
        // the three listed types.
        TEAM_HUD_DISPLAY_TYPE = BUILDER.comment(
                " 队友 HUD 显示类型：0=紧凑（一行，只有名字 + 血量数字，无头像无血条）；",
                " Team HUD display type: 0 = compact (one line: name + health number, no face,",
                " 1=标准（头像 + 名字 + 血条 + 护甲/饱食，默认）；",
                " no bar); 1 = standard (face + name + bar + armor/food, default);",
                " 2=详细（标准 + 血量数字 + 队友距离）。",
                " 2 = detailed (standard + health number + distance to that teammate).")
                .defineInRange("teamHudDisplayType", 1, 0, 2);
        TEAM_HUD_SCALE = BUILDER.comment(
                " 队伍 HUD 整体缩放（0.5-2.5，默认 1.0）：头像、血条与文字一起放大 / 缩小。",
                " Overall team HUD scale (0.5-2.5, default 1.0): scales faces, bars and text together.")
                .defineInRange("teamHudScale", 1.0, 0.5, 2.5);
        TEAM_HUD_WIDTH = BUILDER.comment(
                " 队伍 HUD 每行宽度（像素，80-260，默认 116）。",
                " Team HUD row width in pixels (80-260, default 116).")
                .defineInRange("teamHudWidth", 116, 80, 260);
        TEAM_HUD_ROW_HEIGHT = BUILDER.comment(
                " 队伍 HUD 行高（像素，10-28，默认 13）。",
                " Team HUD row height in pixels (10-28, default 13).")
                .defineInRange("teamHudRowHeight", 13, 10, 28);
        // Capped at 6. teamHudMaxRows returns the stored value, or 6 if the read throws.
        TEAM_HUD_MAX_ROWS = BUILDER.comment(
                " 队伍 HUD 最多显示几行（1-6，默认 6）。超出的队友合并成一行计数。",
                " Max visible team HUD rows (1-6, default 6). Extra players collapse into a counter line.")
                .defineInRange("teamHudMaxRows", 6, 1, 6);
        TEAM_HUD_OFFSET_X = BUILDER.comment(
                " 队伍 HUD 距所贴屏幕边缘的距离（像素，0-200，默认 4）。贴左 / 贴右由",
                " 「倒地 / 除颤器」分区的「队伍 HUD 位置」决定，这里调离边缘的间距。",
                " Distance from the chosen screen edge in pixels (0-200, default 4).",
                " Left/right is set by teamHudSide in the downed section.")
                .defineInRange("teamHudOffsetX", 4, 0, 200);
        TEAM_HUD_OFFSET_Y = BUILDER.comment(
                " 队伍 HUD 距屏幕顶部的距离（像素，0-400，默认 8）。",
                " Distance down from the screen top in pixels (0-400, default 8).")
                .defineInRange("teamHudOffsetY", 8, 0, 400);
        TEAM_HUD_COLOR_NAME = BUILDER.comment(
                " 队友名字颜色（#RRGGBB，默认 #EDEDED）。",
                " Teammate name color (#RRGGBB, default #EDEDED).")
                .define("teamHudColorName", "#EDEDED");
        TEAM_HUD_COLOR_SUB = BUILDER.comment(
                " 护甲 / 饱食 / 计数等次要文字颜色（#RRGGBB，默认 #9AA5A0）。",
                " Secondary text (armor/food/counter) color (#RRGGBB, default #9AA5A0).")
                .define("teamHudColorSub", "#9AA5A0");
        TEAM_HUD_COLOR_DOWNED = BUILDER.comment(
                " 倒地队友名字与倒计时颜色（#RRGGBB，默认 #FF6B5B）。",
                " Downed teammate name / countdown color (#RRGGBB, default #FF6B5B).")
                .define("teamHudColorDowned", "#FF6B5B");
        TEAM_HUD_COLOR_HP_OK = BUILDER.comment(
                " 血条 >50% 的颜色（#RRGGBB，默认 #3FBF6F 绿）。",
                " Health bar color above 50% (#RRGGBB, default #3FBF6F green).")
                .define("teamHudColorHpOk", "#3FBF6F");
        TEAM_HUD_COLOR_HP_WARN = BUILDER.comment(
                " 血条 25%-50% 的颜色（#RRGGBB，默认 #E0A020 黄）。",
                " Health bar color between 25% and 50% (#RRGGBB, default #E0A020 amber).")
                .define("teamHudColorHpWarn", "#E0A020");
        TEAM_HUD_COLOR_HP_LOW = BUILDER.comment(
                " 血条 <25% 的颜色（#RRGGBB，默认 #E0533B 红）。",
                " Health bar color below 25% (#RRGGBB, default #E0533B red).")
                .define("teamHudColorHpLow", "#E0533B");
        TEAM_HUD_COLOR_TRACK = BUILDER.comment(
                " 血条底槽颜色（#RRGGBB，默认 #000000 黑，半透明绘制）。",
                " Health bar track / background color (#RRGGBB, default #000000 black, semi-transparent).")
                .define("teamHudColorTrack", "#000000");
        TEAM_MARKER_ENABLED = BUILDER.comment(
                " 队友头顶标记（名字 + 血条）：画在世界空间、贴着队友头顶，仅同队可见。默认开启。",
                " Teammate overhead marker (name + health bar) drawn in world space above each",
                " teammate. Only visible for your own team. Default on.")
                .define("teamMarkerEnabled", true);
        TEAM_MARKER_SCALE = BUILDER.comment(
                " 队友头顶标记的大小倍率（0.5-2.5，默认 1.0）。标记在屏幕上恒定大小，",
                " 所以这里只改「多大」，不改「远处会缩小」。",
                " Overhead marker size multiplier (0.5-2.5, default 1.0). The marker keeps a",
                " constant on-screen size, so this only changes how big it looks.")
                .defineInRange("teamMarkerScale", 1.0, 0.5, 2.5);
        // 0 is the no-limit value. teamMarkerMaxDistance clamps to 0..4096, so a reader can test
        // for 0 without checking for negatives.
        TEAM_MARKER_MAX_DISTANCE = BUILDER.comment(
                " 队友头顶标记的最大可见距离（格，0-4096，默认 0）。0 = 不限制距离。",
                " Max visible distance of the overhead marker in blocks (0-4096, default 0).",
                " 0 = no distance limit.")
                .defineInRange("teamMarkerMaxDistance", 0, 0, 4096);
        BUILDER.pop();

        BUILDER.comment(" 玩家自定义商店：跨存档目录、编辑权限与上限。 / Player-defined shop, global across worlds.").push("customShop");
        CUSTOM_SHOP_ENABLED = BUILDER.comment(
                " 玩家自定义商店总开关（关闭后第三页签隐藏，购买与编辑都被服务端拒绝）。默认开启。",
                " Master switch for the player-defined shop. Default on.")
                .define("customShopEnabled", true);
        // No validator. customShopEditPermission reduces any stored text to exactly "OP" or "ALL".
        CUSTOM_SHOP_EDIT_PERMISSION = BUILDER.comment(
                " 谁能编辑自定义商店：ALL = 所有玩家（默认），OP = 仅 OP / 权限等级 ≥ 2。",
                " Who may edit the shop: ALL (default) or OP (permission level >= 2).")
                .define("customShopEditPermission", "ALL");
        CUSTOM_SHOP_MAX_ENTRIES = BUILDER.comment(
                " 自定义商品（单品 + 物品组）数量上限（1-256，默认 64）。",
                " Max number of custom listings (1-256, default 64).")
                .defineInRange("customShopMaxEntries", 64, 1, 256);
        // 1..64 items per bundle, with a default of 27.
        CUSTOM_SHOP_MAX_ITEMS_PER_ENTRY = BUILDER.comment(
                " 一个物品组最多包含多少件物品（1-64，默认 27，正好一盒潜影箱）。",
                " Max items per bundle (1-64, default 27, one shulker box).")
                .defineInRange("customShopMaxItemsPerEntry", 27, 1, 64);
        CUSTOM_SHOP_MAX_PRICE = BUILDER.comment(
                " 单件商品允许设置的最高价格（0-1000000，默认 100000）。",
                " Max price a player may set on a listing (0-1000000, default 100000).")
                .defineInRange("customShopMaxPrice", 100000, 0, 1000000);
        BUILDER.pop();

        BUILDER.comment(" 队伍系统：创建 / 邀请 / 接受 / 退出，跨存档全局保存。 / Player teams.").push("team");
        TEAM_ENABLED = BUILDER.comment(
                " 队伍系统总开关（关闭后所有队伍操作被服务端拒绝，HUD 队伍列回退到原版计分板）。默认开启。",
                " Master switch for the player team system. Default on.")
                .define("teamEnabled", true);
        // teamMaxMembers clamps to 1..64 again when reading, matching these bounds.
        TEAM_MAX_MEMBERS = BUILDER.comment(
                " 一支队伍最多多少人（1-64，默认 8）。",
                " Max members per team (1-64, default 8).")
                .defineInRange("teamMaxMembers", 8, 1, 64);
        // teamInviteTtlSec clamps to 5..600 when reading, the same as the spec bounds.
        TEAM_INVITE_TTL_SEC = BUILDER.comment(
                " 组队邀请多少秒后过期（5-600，默认 60）；邀请只存在内存里，不写盘、不跨重启。",
                " Invite TTL in seconds (5-600, default 60); invites are memory-only.")
                .defineInRange("teamInviteTtlSec", 60, 5, 600);
        BUILDER.pop();

        // Opens the [nuke] table for the core strike settings; its pop follows after the version
        // key.
        BUILDER.comment(" 核打击·基础：载具、落点、音效、云高。 / Nuclear strike, core.").push("nuke");
        NUKE_ENABLED = BUILDER.comment(
                " 核打击载荷总开关。关闭后召唤手机只能投蜂群。默认开启。",
                " Master switch for the nuclear payload. Default on.")
                .define("nukeEnabled", true);
        NUKE_MAX_RANGE = BUILDER.comment(
                " 核打击最远瞄准距离（格，16-256，默认 120）。超过 128 会明显卡一下。",
                " Max aiming range in blocks (16-256, default 120). Values above 128 cause a visible hitch.")
                .defineInRange("nukeMaxRange", 120, 16, 256);
        NUKE_FALLBACK_RANGE = BUILDER.comment(
                " 看天（未命中方块）时的默认投掷距离（格，16-200，默认 60）。",
                " Default throw distance when nothing is hit (16-200, default 60).")
                .defineInRange("nukeFallbackRange", 60, 16, 200);
        NUKE_MIN_RANGE = BUILDER.comment(
                " 最小落点距离（格，4-64，默认 12）。瞄脚下也会被推到这么远，避免自爆。",
                " Minimum impact distance in blocks (4-64, default 12). Keeps you out of your own blast.")
                .defineInRange("nukeMinRange", 12, 4, 64);
        // 6..12 seconds, returned without an accessor in this class; readers go through the handle
        // directly.
        NUKE_FALL_SECONDS = BUILDER.comment(
                " 弹体下落时间（秒，6-12，默认 8）。必须与 nuke_dive.ogg 等长",
                "（默认 8.30s，pitch 会随此值缩放），否则破风声与下落不同步。",
                " Bomb fall time in seconds (6-12, default 8). Must match nuke_dive.ogg")
                .defineInRange("nukeFallSeconds", 8, 6, 12);
        NUKE_CLOUD_HEIGHT = BUILDER.comment(
                " 蘑菇云高度（格，40-90，默认 78）。",
                " Mushroom cloud height in blocks (40-90, default 78).")
                .defineInRange("nukeCloudHeight", 78, 40, 90);
        NUKE_SCREEN_FLASH = BUILDER.comment(
                " 起爆白闪强度（0-200，默认 100）。0 = 不闪。",
                " Screen flash strength on detonation (0-200, default 100). 0 = off.")
                .defineInRange("nukeScreenFlash", 100, 0, 200);
        NUKE_SIREN_ENABLED = BUILDER.comment(
                " 核打击防空警报（默认开启）。关闭后整段核打击静音。",
                " Air-raid siren for the nuclear strike. Default on.")
                .define("nukeSirenEnabled", true);
        NUKE_DIVE_ENABLED = BUILDER.comment(
                " 核弹破风声（投弹那一声 whoosh）。默认开。",
                " Nuke bomb dive/whoosh sound. Default on.")
                .define("nukeDiveEnabled", true);
        NUKE_AUDIO_VOLUME = BUILDER.comment(
                " 核打击音量（0-200，默认 100）。100 = 原音量。",
                " Nuclear payload volume (0-200, default 100). 100 = original.")
                .defineInRange("nukeAudioVolume", 100, 0, 200);
        // Defined without comment text and with range 0..100. The value starts at 0 in a new file,
        // so migrateNukeAudioConfig runs its copy once.
        NUKE_AUDIO_CONFIG_VERSION = BUILDER.defineInRange("nukeAudioConfigVersion", 0, 0, 100);
        BUILDER.pop();

        // push with a dotted path opens two levels, nuke and then damage, so these keys sit in the
        // [nuke.damage] table inside [nuke].
        BUILDER.comment(" 核打击·伤害：杀伤半径、衰减、击退与玩家保护。 / Nuclear strike, damage.").push("nuke.damage");
        // Kill radius (8..64) and falloff radius (30..128) are bounded separately; the comment
        // text describes damage falling linearly from the first radius to the second.
        NUKE_KILL_RADIUS = BUILDER.comment(
                " 必杀半径（格，8-64，默认 30）。圈内生存实体直接秒杀。",
                " Instant-kill radius in blocks (8-64, default 30).")
                .defineInRange("nukeKillRadius", 30.0, 8.0, 64.0);
        NUKE_FALLOFF_RADIUS = BUILDER.comment(
                " 伤害衰减外径（格，30-128，默认 45）。必杀半径到此处伤害线性衰减到 0。",
                " Damage falloff outer radius in blocks (30-128, default 45).")
                .defineInRange("nukeFalloffRadius", 45.0, 30.0, 128.0);
        NUKE_DAMAGE = BUILDER.comment(
                " 衰减区最大伤害（点，50-5000，默认 1000）。",
                " Peak falloff damage (50-5000, default 1000).")
                .defineInRange("nukeDamage", 1000.0, 50.0, 5000.0);
        // Bounded 0.5..10.0 health points, with a default of 1.0.
        NUKE_PLAYER_MIN_HEALTH = BUILDER.comment(
                " 玩家被核爆命中后至少保留的生命值（0.5-10，默认 1.0）。非友伤时也不会秒杀玩家。",
                " Minimum health a player keeps after the blast (0.5-10, default 1.0).")
                .defineInRange("nukePlayerMinHealth", 1.0, 0.5, 10.0);
        NUKE_PLAYER_IGNITE_SECONDS = BUILDER.comment(
                " 玩家被核爆点燃的秒数（0-20，默认 3）。0 = 不点燃。",
                " Seconds a player burns after the blast (0-20, default 3). 0 = never.")
                .defineInRange("nukePlayerIgniteSeconds", 3, 0, 20);
        NUKE_KNOCKBACK = BUILDER.comment(
                " 核爆击退强度（0-300，默认 100）。100 = 标准。",
                " Blast knockback strength (0-300, default 100). 100 = normal.")
                .defineInRange("nukeKnockback", 100, 0, 300);
        NUKE_FRIENDLY_FIRE = BUILDER.comment(
                " 核爆是否伤害释放者本人及其友军（默认关闭）。",
                " Whether the blast hurts the caster and allies. Default off.")
                .define("nukeFriendlyFire", false);
        // 0 is allowed, so nuke kills can be set to award no points.
        NUKE_POINT_CAP = BUILDER.comment(
                " 一发核弹最多结算多少点击杀点数（0-5000，默认 800）。防止刷分爆表。",
                " Max points awarded per nuke (0-5000, default 800).")
                .defineInRange("nukePointCap", 800, 0, 5000);
        // The dotted push added two path levels, so pop(2) is needed to return to the root. With a
        // single pop, the path would still be at nuke, and the following push("nuke.terrain")
        // would land at nuke.nuke.terrain.
        BUILDER.pop(2);

        // Same two-level push as the damage section, placing these keys in [nuke.terrain].
        BUILDER.comment(" 核打击·地形：弹坑半径、挖掘速度与燃烧。 / Nuclear strike, terrain.").push("nuke.terrain");
        NUKE_TERRAIN_DAMAGE = BUILDER.comment(
                " 核爆是否破坏地形（默认关闭，只炸生存实体）。开启后按 nukeCraterRadius 挖坑。",
                " Whether the blast damages terrain. Default off (entities only).")
                .define("nukeTerrainDamage", false);
        NUKE_CRATER_RADIUS = BUILDER.comment(
                " 弹坑半径（格，4-24，默认 12）。仅在开启地形破坏时生效。",
                " Crater radius in blocks (4-24, default 12). Only with terrain damage on.")
                .defineInRange("nukeCraterRadius", 12, 4, 24);
        // 100..4000 blocks per tick, with a default of 600.
        NUKE_CRATER_BLOCKS_PER_TICK = BUILDER.comment(
                " 弹坑挖掘速度（每刻最多处理多少方块，100-4000，默认 600）。越大越卡。",
                " Crater blocks carved per tick (100-4000, default 600). Higher = laggier.")
                .defineInRange("nukeCraterBlocksPerTick", 600, 100, 4000);
        NUKE_BLOCK_ENTITY_PROOF = BUILDER.comment(
                " 弹坑内方块实体（箱子/熔炉等）一并清除，不留浮空容器。默认开启。",
                " Clear block entities (chests, furnaces) inside the crater. Default on.")
                .define("nukeBlockEntityProof", true);
        NUKE_CRATER_SKIPS_FLUIDS = BUILDER.comment(
                " 挖坑时跳过流体（水/岩浆），避免把海床挖成空洞。默认开启。",
                " Skip fluids while carving the crater. Default on.")
                .define("nukeCraterSkipsFluids", true);
        NUKE_IGNITE_BLOCKS = BUILDER.comment(
                " 核爆在地表留下燃烧（默认关闭，防止把森林烧干净）。",
                " Leave fire on the surface after the blast. Default off.")
                .define("nukeIgniteBlocks", false);
        // Two levels again, matching the dotted push above.
        BUILDER.pop(2);

        // The comment takes two strings and is attached to the hardcoreRevive table opened by the
        // chained push.
        BUILDER.comment(
                " 硬核观战与队友付费复活：倒地被补刀 / 超时后转观战，队友可在补给终端花点数救回。",
                " Hardcore spectate & paid revive: after death you spectate until a teammate pays to revive you.")
                .push("hardcoreRevive");
        SPECTATOR_REVIVE_ENABLED = BUILDER.comment(
                " 普通模式下手动开启「观战 + 付费复活」。默认关闭；硬核模式下该功能强制开启，此开关拦不住。",
                " Enable spectate + paid revive in non-hardcore worlds. Default off;",
                " hardcore worlds always enable it regardless of this value.")
                .define("spectatorReviveEnabled", false);
        REVIVE_BASE_COST = BUILDER.comment(
                " 复活一名队友的固定基础点数（0-100000，默认 100）。",
                " Flat base cost in points to revive a teammate (0-100000, default 100).")
                .defineInRange("reviveBaseCost", 100, 0, 100000);
        // A fraction from 0.0 to 1.0. reviveCostRatio clamps it to [0, 1] when reading, and falls
        // back to 0.01.
        REVIVE_COST_RATIO = BUILDER.comment(
                " 复活费用的浮动比例（0.00-1.00，默认 0.01）：按被复活者当前点数的这一比例加价。",
                " Fraction of the dead player's own points added to the cost (0.00-1.00, default 0.01).")
                .defineInRange("reviveCostRatio", 0.01, 0.0, 1.0);
        REVIVE_MAX_WAIT_SEC = BUILDER.comment(
                " 最多观战多少秒（30-7200，默认 600 = 10 分钟）。超时未复活则真死。",
                " Max seconds spent spectating before dying for real (30-7200, default 600).")
                .defineInRange("reviveMaxWaitSec", 600, 30, 7200);
        BUILDER.pop();

        // Builds the spec from everything defined above. This must remain the last statement of
        // the block so SPEC covers every key.
        SPEC = BUILDER.build();
    }

    /**
     * Private so that only the static members are used.
     */
    private SwarmConfig() {
    }

    // 尽力把旧版平铺键迁移到新分区路径。
    // 非法 / 读写异常一律吞掉并记录，绝不阻断启动。返回是否移动过键。
    public static boolean migrateFlatToSections() {
        // CONFIG_FILE is a compile-time constant, so using it here, above its declaration, still
        // yields the file name even during class initialisation. The path is resolved inside the
        // Forge config directory.
        Path file = FMLPaths.CONFIGDIR.get().resolve(CONFIG_FILE);
        // No file means nothing to migrate, so the method returns false without logging or
        // creating anything.
        if (!Files.exists(file)) {
            return false;
        }
        // The logger is created only when a file exists.
        Logger log = LogManager.getLogger("swarm_drones/config");
        // Declared outside the try so the finally block can close it whether load, the loop or
        // save throws. It stays null if FileConfig.of itself fails.
        FileConfig cfg = null;
        try {
            // FileConfig.of chooses the format from the .toml extension, and load() reads the file
            // into memory. Nothing is written back unless save() is reached.
            cfg = FileConfig.of(file);
            cfg.load();
            // The map from ConfigCatalog gives, for each key name, the section path it now belongs
            // under. Only keys in this map are considered; any other top-level key is left where
            // it is.
            Map<String, String> sectionOf = ConfigCatalog.sectionOfKey();
            int moved = 0;
            for (Map.Entry<String, String> e : sectionOf.entrySet()) {
                String key = e.getKey();
                String section = e.getValue();
                // 旧平铺键在顶层、对应新分区路径不存在：搬运。
                if (!cfg.contains(key) || cfg.contains(section + "." + key)) {
                    continue;
                }
                // Get, remove, then set, in that order: the raw value is captured before the
                // top-level key is removed so it cannot be lost, and set builds any missing tables
                // along the dotted path.
                Object raw = cfg.get(key);
                cfg.remove(key);
                cfg.set(section + "." + key, raw);
                moved++;
            }
            // Saving only when something moved leaves an already-sectioned file untouched on every
            // later start; with moved at 0, the method returns false.
            if (moved > 0) {
                cfg.save();
                log.info("[SwarmDrones] 配置文件已迁移为分区结构，共搬动 {} 项。", moved);
            }
            return moved > 0;
        } catch (Throwable t) {
            log.warn("[SwarmDrones] 配置文件分区迁移失败，将按默认值读取：{}", t.toString());
            return false;
        } finally {
            // close() runs even after a failure. Its own exception is swallowed so it cannot
            // replace the value already being returned from the try or catch.
            if (cfg != null) {
                try {
                    cfg.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Reads droneCount directly, with no catch, within its 10..50 range.
     */
    public static int attackCount() {
        return DRONE_COUNT.get();
    }

    /**
     * Dividing by 100.0F keeps the division in floating point: 50 becomes 0.5F, whereas integer
     * division by 100 would give 0.
     */
    public static float droneVolume() {
        return DRONE_VOLUME.get() / 100.0F;
    }

    public static float carrierVolume() {
        return CARRIER_VOLUME.get() / 100.0F;
    }

    public static float explodeVolume() {
        return EXPLODE_VOLUME.get() / 100.0F;
    }

    // 下面的读取方法在读取失败时返回该项的默认值。
    public static boolean customFxEnabled() {
        try {
            return ENABLE_CUSTOM_FX.get();
        } catch (Exception e) {
            return true;
        }
    }

    public static int fxQuality() {
        try {
            return FX_QUALITY.get();
        } catch (Exception e) {
            return 2;
        }
    }

    /**
     * Percent to factor: 100 becomes 1.0F, and 0 becomes 0.0F, which turns shake off.
     */
    public static float cameraShakeStrength() {
        try {
            return CAMERA_SHAKE.get() / 100.0F;
        } catch (Exception e) {
            return 1.0F;
        }
    }

    public static int soundChannelBoost() {
        try {
            return SOUND_CHANNEL_BOOST.get();
        } catch (Exception e) {
            return 512;
        }
    }

    public static boolean pointsEnabled() {
        try {
            return ENABLE_POINTS.get();
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Example: the stored 200 becomes 2.0F, doubling points.
     */
    public static float pointsMultiplier() {
        try {
            return POINTS_MULTIPLIER.get() / 100.0F;
        } catch (Exception e) {
            return 1.0F;
        }
    }

    public static boolean pointsByDamage() {
        try {
            return POINTS_BY_DAMAGE.get();
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean pointsHudEnabled() {
        try {
            return ENABLE_POINTS_HUD.get();
        } catch (Exception e) {
            return true;
        }
    }

    public static boolean upgradesEnabled() {
        try {
            return ENABLE_UPGRADES.get();
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Example: 50 becomes 0.5F, halving listed prices.
     */
    public static float upgradeCostScale() {
        try {
            return UPGRADE_COST_SCALE.get() / 100.0F;
        } catch (Exception e) {
            return 1.0F;
        }
    }

    /**
     * Converts the Double handle to float with floatValue. Unlike miniMarkerSize, it has no catch
     * and no fallback.
     */
    public static float markerSize() {
        return MARKER_SCALE.get().floatValue();
    }

    public static boolean nukeEnabled() {
        try {
            return NUKE_ENABLED.get();
        } catch (Exception e) {
            return true;
        }
    }

    public static boolean nukeTerrainDamage() {
        try {
            return NUKE_TERRAIN_DAMAGE.get();
        } catch (Exception e) {
            return false;
        }
    }

    public static int nukeCaseCost() {
        try {
            return NUKE_CASE_COST.get();
        } catch (Exception e) {
            return 10000;
        }
    }

    /**
     * 100 becomes 1.0F, the original volume; 0 becomes 0.0F, which mutes the nuke.
     */
    public static float nukeAudioVolume() {
        try {
            return NUKE_AUDIO_VOLUME.get() / 100.0F;
        } catch (Exception e) {
            return 1.0F;
        }
    }

    public static boolean nukeDiveEnabled() {
        try {
            return NUKE_DIVE_ENABLED.get();
        } catch (Exception e) {
            return true;
        }
    }

    /** 一次性迁移：把 nukeDiveEnabled 设成 nukeSirenEnabled 的当前值。
     *  用版本标记保证只迁移一次，之后用户自己改的值不会被再覆盖。 */
    public static void migrateNukeAudioConfig() {
        try {
            if (NUKE_AUDIO_CONFIG_VERSION.get() < 1) {
                // Copies the siren value as it is at that moment, so a file with the siren off
                // also gets the dive sound off after the first run.
                NUKE_DIVE_ENABLED.set(NUKE_SIREN_ENABLED.get());
                // Marked after the copy, so if anything before this line throws, the version stays
                // below 1 and a later call tries again.
                NUKE_AUDIO_CONFIG_VERSION.set(1);
                // Writes both changed values to disk so the version marker persists across
                // restarts. Any exception from get, set or save is swallowed by the catch below.
                SPEC.save();
            }
        } catch (Exception ignored) {
        }
    }

    public static int nukeCloudHeight() {
        try {
            return NUKE_CLOUD_HEIGHT.get();
        } catch (Exception e) {
            return 78;
        }
    }

    public static int nukeScreenFlash() {
        try {
            return NUKE_SCREEN_FLASH.get();
        } catch (Exception e) {
            return 100;
        }
    }

    public static int nukeMaxRange() {
        try {
            return NUKE_MAX_RANGE.get();
        } catch (Exception e) {
            return 120;
        }
    }

    public static int nukeFallbackRange() {
        try {
            return NUKE_FALLBACK_RANGE.get();
        } catch (Exception e) {
            return 60;
        }
    }

    public static int nukeMinRange() {
        try {
            return NUKE_MIN_RANGE.get();
        } catch (Exception e) {
            return 12;
        }
    }

    /**
     * Converts the Double to float; 0.05F is both the fallback and the spec default.
     */
    public static float miniMarkerSize() {
        try {
            return MINI_MARKER_SCALE.get().floatValue();
        } catch (Exception e) {
            return 0.05F;
        }
    }

    /**
     * Locale.ROOT keeps upper-casing independent of the system language: under a Turkish locale
     * "white" would otherwise upper-case to a dotted-I form that matches no case label. trim comes
     * after upper-casing, so " red " becomes "RED".
     */
    public static int markerColor() {
        String mode = MARKER_COLOR_MODE.get().toUpperCase(Locale.ROOT).trim();
        // BLUE and any unknown mode share the default branch, so a mistyped mode draws blue
        // instead of failing.
        switch (mode) {
            case "RED":    return 0xFF5555;
            case "YELLOW": return 0xFFFF55;
            case "PURPLE": return 0xFF55FF;
            case "WHITE":  return 0xFFFFFF;
            // Only CUSTOM reads markerColor; 0x5555FF is the fallback for a null or invalid
            // string.
            case "CUSTOM": return parseHexColor(MARKER_COLOR.get(), 0x5555FF);
            case "BLUE":
            default:       return 0x5555FF;
        }
    }

    /**
     * Turns a #RRGGBB string into a 24-bit RGB int, or returns the fallback when the input is
     * null, the wrong length or not hex. It never throws for these cases.
     */
    private static int parseHexColor(String hex, int fallback) {
        if (hex == null) return fallback;
        // Trims first, then removes every '#', not just a leading one, so "  ##3FBF6F " still
        // reduces to "3FBF6F".
        String s = hex.trim().replace("#", "");
        // Exactly six characters are required: "#FFF" reduces to "FFF" and returns the fallback,
        // as does an eight-digit "#FF5555FF".
        if (s.length() != 6) return fallback;
        try {
            // Parses base 16: "5555FF" gives 0x5555FF. A string such as "ZZZZZZ" throws
            // NumberFormatException, which is caught and returns the fallback.
            return Integer.parseInt(s, 16);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * The tests run in a fixed order: blacklist, whitelistAll, autoHostile with isHostileMob, then
     * the whitelist. With defaults, a blacklisted creeper is rejected, a hostile mob missing from
     * the whitelist is accepted through autoHostile, and an id on neither list with no hostile
     * marking is rejected.
     */
    public static boolean isAllowedTarget(LivingEntity entity) {
        // The string built here is compared with list entries by exact, case-sensitive equality
        // through List.contains, so it has to match entries written in the form of the defaults,
        // such as "minecraft:zombie".
        String id = EntityType.m_20613_(entity.m_6095_()).toString();
        // Checked first, so the blacklist overrides both switches and the whitelist.
        if (TARGET_BLACKLIST.get().contains(id)) {
            return false;
        }
        if (WHITELIST_ALL.get()) {
            return true;
        }
        // The hostility test only runs when autoHostile is on; with it off, non-whitelisted
        // hostiles fall through to the whitelist lookup.
        if (AUTO_HOSTILE.get() && isHostileMob(entity)) {
            return true;
        }
        // The final fallback: an id counts only if the whitelist lists it exactly.
        return TARGET_WHITELIST.get().contains(id);
    }

    /**
     * Two independent tests: implementing the Enemy interface, or a type whose MobCategory from
     * m_20674_ equals MONSTER. Either one returning true is enough.
     */
    public static boolean isHostileMob(LivingEntity entity) {
        if (entity instanceof Enemy) {
            return true;
        }
        return entity.m_6095_().m_20674_() == MobCategory.MONSTER;
    }

    /**
     * Fallback true matches the spec default for autoHostile.
     */
    public static boolean autoHostile() {
        try {
            return AUTO_HOSTILE.get();
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Built with Arrays.asList, so the result is fixed-size; the spec uses it only as the default
     * value for targetWhitelist.
     */
    public static List<String> defaultWhitelist() {
        return Arrays.asList(
                "minecraft:zombie",
                "minecraft:husk",
                "minecraft:drowned",
                "minecraft:zombie_villager",
                "minecraft:skeleton",
                "minecraft:stray",
                "minecraft:creeper",
                "minecraft:spider",
                "minecraft:cave_spider",
                "minecraft:enderman",
                "minecraft:witch",
                "minecraft:zombified_piglin",
                "minecraft:piglin",
                "minecraft:piglin_brute",
                "minecraft:blaze",
                "minecraft:ghast",
                "minecraft:wither_skeleton",
                "minecraft:zoglin",
                "minecraft:hoglin",
                "minecraft:silverfish",
                "minecraft:phantom",
                "minecraft:vindicator",
                "minecraft:pillager",
                "minecraft:evoker",
                "minecraft:vex",
                "minecraft:ravager",
                "minecraft:illusioner",
                "minecraft:shulker",
                "minecraft:guardian",
                "minecraft:elder_guardian",
                "minecraft:slime",
                "minecraft:magma_cube",
                "minecraft:wither",
                "minecraft:ender_dragon",
                "minecraft:warden"
        );
    }

    /**
     * A static final String initialised with a literal is a constant variable, inlined where it is
     * used, so its position below migrateFlatToSections does not matter.
     */
    private static final String CONFIG_FILE = "swarm_drones-common.toml";

    /**
     * The one-line accessors from here down follow the same pattern: return the handle's value, or
     * the default declared in the spec if get() throws.
     */
    public static boolean downedEnabled() {
        try { return DOWNED_ENABLED.get(); } catch (Exception e) { return true; }
    }

    public static int downedDurationSec() {
        try { return DOWNED_DURATION_SEC.get(); } catch (Exception e) { return 60; }
    }

    public static int maxDefibrillators() {
        try { return MAX_DEFIBRILLATORS.get(); } catch (Exception e) { return 3; }
    }

    /**
     * The double is narrowed to float; the fallback is 0.15F.
     */
    public static float downedCrawlSpeed() {
        try { return DOWNED_CRAWL_SPEED.get().floatValue(); } catch (Exception e) { return 0.15F; }
    }

    public static boolean downedInvulnerable() {
        try { return DOWNED_INVULNERABLE.get(); } catch (Exception e) { return false; }
    }

    public static boolean downedMobsIgnore() {
        try { return DOWNED_MOBS_IGNORE.get(); } catch (Exception e) { return true; }
    }

    public static double rescueRange() {
        try { return RESCUE_RANGE.get(); } catch (Exception e) { return 3.0; }
    }

    public static double rescueHoldSec() {
        try { return RESCUE_HOLD_SEC.get(); } catch (Exception e) { return 3.0; }
    }

    public static boolean rescueRequireSameTeam() {
        try { return RESCUE_REQUIRE_SAME_TEAM.get(); } catch (Exception e) { return false; }
    }

    public static boolean rescuePromptEnabled() {
        try { return RESCUE_PROMPT_ENABLED.get(); } catch (Exception e) { return true; }
    }

    public static double selfReviveHoldSec() {
        try { return SELF_REVIVE_HOLD_SEC.get(); } catch (Exception e) { return 3.0; }
    }

    public static double giveUpHoldSec() {
        try { return GIVE_UP_HOLD_SEC.get(); } catch (Exception e) { return 2.0; }
    }

    public static int defibBasePrice() {
        try { return DEFIB_BASE_PRICE.get(); } catch (Exception e) { return 500; }
    }

    public static boolean teamHudEnabled() {
        try { return TEAM_HUD_ENABLED.get(); } catch (Exception e) { return true; }
    }

    public static int teamHudUpdateHz() {
        try { return TEAM_HUD_UPDATE_HZ.get(); } catch (Exception e) { return 2; }
    }

    public static int teamHudSide() {
        try { return TEAM_HUD_SIDE.get(); } catch (Exception e) { return 1; }
    }

    /**
     * The fallback returns from inside the catch, so the clamp only applies to a value that was
     * actually read.
     */
    public static int teamHudDisplayType() {
        int v;
        try { v = TEAM_HUD_DISPLAY_TYPE.get(); } catch (Exception e) { return 1; }
        // Clamps to 0..2: a stored 5 would become 2 and -1 would become 0.
        return Math.max(0, Math.min(2, v));
    }

    /**
     * The try only guards get(); bad colour text is handled inside parseHexColor, so either path
     * yields the fallback RGB.
     */
    private static int hudRgb(ForgeConfigSpec.ConfigValue<String> value, int fallbackRgb) {
        try { return parseHexColor(value.get(), fallbackRgb); } catch (Exception e) { return fallbackRgb; }
    }

    /**
     * OR-ing 0xFF000000 fills only the top byte, since parseHexColor results never exceed
     * 0xFFFFFF: "#3FBF6F" becomes 0xFF3FBF6F, a fully opaque colour. As a Java int that value is
     * negative, which is expected for packed colours.
     */
    private static int hudColor(ForgeConfigSpec.ConfigValue<String> value, int fallbackRgb) {
        return 0xFF000000 | hudRgb(value, fallbackRgb);
    }

    public static float downedHudScale() {
        try { return DOWNED_HUD_SCALE.get().floatValue(); } catch (Exception e) { return 1.0F; }
    }

    public static int downedHudBarWidth() {
        try { return DOWNED_HUD_BAR_WIDTH.get(); } catch (Exception e) { return 128; }
    }

    public static int downedHudBarHeight() {
        try { return DOWNED_HUD_BAR_HEIGHT.get(); } catch (Exception e) { return 5; }
    }

    public static int downedHudOffsetX() {
        try { return DOWNED_HUD_OFFSET_X.get(); } catch (Exception e) { return 0; }
    }

    public static int downedHudOffsetY() {
        try { return DOWNED_HUD_OFFSET_Y.get(); } catch (Exception e) { return 58; }
    }

    public static int downedHudColorSafe() {
        return hudColor(DOWNED_HUD_COLOR_SAFE, 0x3FBF6F);
    }

    public static int downedHudColorWarn() {
        return hudColor(DOWNED_HUD_COLOR_WARN, 0xE0A020);
    }

    public static int downedHudColorDanger() {
        return hudColor(DOWNED_HUD_COLOR_DANGER, 0xE0533B);
    }

    public static int downedHudColorRevive() {
        return hudColor(DOWNED_HUD_COLOR_REVIVE, 0x35D3C0);
    }

    public static int downedHudColorGiveUp() {
        return hudColor(DOWNED_HUD_COLOR_GIVE_UP, 0xE0533B);
    }

    /**
     * Uses a top byte of 0x99 instead of 0xFF, giving the partly transparent track the comment
     * text describes. The default black gives 0x99000000.
     */
    public static int downedHudColorTrack() {
        return 0x99000000 | hudRgb(DOWNED_HUD_COLOR_TRACK, 0x000000);
    }

    public static float teamHudScale() {
        try { return TEAM_HUD_SCALE.get().floatValue(); } catch (Exception e) { return 1.0F; }
    }

    public static int teamHudWidth() {
        try { return TEAM_HUD_WIDTH.get(); } catch (Exception e) { return 116; }
    }

    public static int teamHudRowHeight() {
        try { return TEAM_HUD_ROW_HEIGHT.get(); } catch (Exception e) { return 13; }
    }

    public static int teamHudMaxRows() {
        try { return TEAM_HUD_MAX_ROWS.get(); } catch (Exception e) { return 6; }
    }

    public static int teamHudOffsetX() {
        try { return TEAM_HUD_OFFSET_X.get(); } catch (Exception e) { return 4; }
    }

    public static int teamHudOffsetY() {
        try { return TEAM_HUD_OFFSET_Y.get(); } catch (Exception e) { return 8; }
    }

    public static int teamHudColorName() {
        return hudColor(TEAM_HUD_COLOR_NAME, 0xEDEDED);
    }

    public static int teamHudColorSub() {
        return hudColor(TEAM_HUD_COLOR_SUB, 0x9AA5A0);
    }

    public static int teamHudColorDowned() {
        return hudColor(TEAM_HUD_COLOR_DOWNED, 0xFF6B5B);
    }

    public static int teamHudColorHpOk() {
        return hudColor(TEAM_HUD_COLOR_HP_OK, 0x3FBF6F);
    }

    public static int teamHudColorHpWarn() {
        return hudColor(TEAM_HUD_COLOR_HP_WARN, 0xE0A020);
    }

    public static int teamHudColorHpLow() {
        return hudColor(TEAM_HUD_COLOR_HP_LOW, 0xE0533B);
    }

    /**
     * The team HUD track uses 0x88 in the top byte, so with default black it packs to 0x88000000,
     * slightly more transparent than the downed bar's 0x99.
     */
    public static int teamHudColorTrack() {
        return 0x88000000 | hudRgb(TEAM_HUD_COLOR_TRACK, 0x000000);
    }

    public static boolean teamMarkerEnabled() {
        try { return TEAM_MARKER_ENABLED.get(); } catch (Exception e) { return true; }
    }

    /**
     * The double is read first so the catch can return 1.0F directly; only a read value goes
     * through the clamp and the cast to float.
     */
    public static float teamMarkerScale() {
        double v;
        try { v = TEAM_MARKER_SCALE.get(); } catch (Exception e) { return 1.0F; }
        // 钳位到 [0.5, 2.5]。
        return (float) Math.max(0.5, Math.min(2.5, v));
    }

    /**
     * Clamped to 0..4096 so 0 keeps its no-limit meaning and a negative never reaches a reader.
     */
    public static int teamMarkerMaxDistance() {
        int v;
        try { v = TEAM_MARKER_MAX_DISTANCE.get(); } catch (Exception e) { return 0; }
        return Math.max(0, Math.min(4096, v));
    }

    public static boolean customShopEnabled() {
        try { return CUSTOM_SHOP_ENABLED.get(); } catch (Exception e) { return true; }
    }

    /**
     * Reduces any text to one of two exact strings: "op" or "Op" becomes "OP", and anything else,
     * including "admin", an empty string or null, becomes "ALL". equalsIgnoreCase returns false
     * for a null argument.
     */
    public static String customShopEditPermission() {
        try {
            String raw = CUSTOM_SHOP_EDIT_PERMISSION.get();
            return "OP".equalsIgnoreCase(raw) ? "OP" : "ALL";
        } catch (Exception e) {
            return "ALL";
        }
    }

    public static int customShopMaxEntries() {
        try { return CUSTOM_SHOP_MAX_ENTRIES.get(); } catch (Exception e) { return 64; }
    }

    public static int customShopMaxItemsPerEntry() {
        try { return CUSTOM_SHOP_MAX_ITEMS_PER_ENTRY.get(); } catch (Exception e) { return 27; }
    }

    public static int customShopMaxPrice() {
        try { return CUSTOM_SHOP_MAX_PRICE.get(); } catch (Exception e) { return 100000; }
    }

    public static boolean teamEnabled() {
        try { return TEAM_ENABLED.get(); } catch (Exception e) { return true; }
    }

    /**
     * Clamps to 1..64, so a team always allows at least one member.
     */
    public static int teamMaxMembers() {
        try { return Math.max(1, Math.min(64, TEAM_MAX_MEMBERS.get())); } catch (Exception e) { return 8; }
    }

    /**
     * Clamps to 5..600 seconds.
     */
    public static int teamInviteTtlSec() {
        try { return Math.max(5, Math.min(600, TEAM_INVITE_TTL_SEC.get())); } catch (Exception e) { return 60; }
    }

    public static boolean starterDefibEnabled() {
        try { return STARTER_DEFIB_ENABLED.get(); } catch (Exception e) { return true; }
    }

    public static boolean spectatorReviveEnabled() {
        try { return SPECTATOR_REVIVE_ENABLED.get(); } catch (Exception e) { return false; }
    }

    /**
     * Clamps to 0..100000, so a revive never has a negative base cost.
     */
    public static int reviveBaseCost() {
        try { return Math.max(0, Math.min(100000, REVIVE_BASE_COST.get())); } catch (Exception e) { return 100; }
    }

    /**
     * Example: a stored 1.5 reads as 1.0, and -0.2 as 0.0.
     */
    public static double reviveCostRatio() {
        try {
            double raw = REVIVE_COST_RATIO.get();
            // 钳位到 [0, 1]。
            return Math.max(0.0, Math.min(1.0, raw));
        } catch (Exception e) { return 0.01; }
    }

    /**
     * Clamps to 30..7200 seconds; 600 is used if the read throws.
     */
    public static int reviveMaxWaitSec() {
        try { return Math.max(30, Math.min(7200, REVIVE_MAX_WAIT_SEC.get())); } catch (Exception e) { return 600; }
    }
}
