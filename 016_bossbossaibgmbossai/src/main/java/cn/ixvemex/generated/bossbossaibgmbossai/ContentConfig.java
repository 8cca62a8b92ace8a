/*
 * Holds parsed settings for the sigil, relic, lacewing, loot and crystal features as final fields.
 * The constructor reads each relative key from a Properties set through ConfigFile helpers, giving
 * a default and, for numbers, a minimum and maximum, with warnings sent to the callback. load has
 * ConfigFile.load read the file with template() as the default text, then parses the result.
 * current is a volatile snapshot that other code replaces as a whole.
 */
package cn.ixvemex.generated.bossbossaibgmbossai;

import java.nio.file.Path;
import java.util.Properties;
import java.util.function.Consumer;

public final class ContentConfig {
    /**
     * Starts as all defaults from an empty Properties set with warnings discarded, so readers see
     * usable values before any file is loaded.
     */
    public static volatile ContentConfig current = parse(new Properties(), ignored -> {
    });

    public final boolean sigilEnabled, relicEnabled, naturalSpawns, capture, summonOnDeath, playerKillOnly, relicDrop;
    public final int stepLifetime, stepMaximum, stepArrows, relicLights, relicRegen, relicPause;
    public final double stepRadius, stepDamage, relicRadius, relicTracking, relicDamage;
    public final int nightShards, dayShards, experience, weakTicks, weakMax;
    public final double lacewingHealth, lacewingSpeed, spawnChance, duplicateRadius, crystalHealth, pulseDamage;

    /**
     * Argument order per call is properties, key, default, then minimum and maximum for numbers,
     * then the warning callback; handling of bad or out-of-range input is left to ConfigFile.
     */
    private ContentConfig(Properties p, Consumer<String> w) {
        sigilEnabled = ConfigFile.bool(p, "sigil.enabled", true, w);
        stepLifetime = ConfigFile.integer(p, "sigil.stepLifetimeTicks", 160, 1, 12000, w);
        stepMaximum = ConfigFile.integer(p, "sigil.maxSteps", 4, 1, 128, w);
        stepRadius = ConfigFile.number(p, "sigil.stepRadius", 0.6, 0.3, 4.0, w);
        stepArrows = ConfigFile.integer(p, "sigil.arrowCount", 3, 1, 64, w);
        stepDamage = ConfigFile.number(p, "sigil.arrowDamage", 8.0, 0.0, 10000.0, w);

        relicEnabled = ConfigFile.bool(p, "relic.enabled", true, w);
        relicLights = ConfigFile.integer(p, "relic.maxLights", 8, 1, 64, w);
        relicRegen = ConfigFile.integer(p, "relic.regenerationTicks", 20, 1, 12000, w);
        relicRadius = ConfigFile.number(p, "relic.interceptRadius", 2.5, 0.5, 16.0, w);
        relicTracking = ConfigFile.number(p, "relic.trackingStrength", 0.12, 0.0, 1.0, w);
        // The pause default is the already-parsed regeneration interval, so relicRegen must be
        // read first. Setting only regenerationTicks to 40 also makes the pause default 40.
        relicPause = ConfigFile.integer(p, "relic.generationPauseTicks", relicRegen, 0, 12000, w);
        relicDamage = ConfigFile.number(p, "relic.volleyDamage", 8.0, 0.0, 10000.0, w);

        naturalSpawns = ConfigFile.bool(p, "lacewing.naturalSpawns", true, w);
        spawnChance = ConfigFile.number(p, "lacewing.spawnChance", 1.0, 0.0, 1.0, w);
        lacewingHealth = ConfigFile.number(p, "lacewing.health", 4.0, 1.0, 100.0, w);
        lacewingSpeed = ConfigFile.number(p, "lacewing.flightSpeed", 0.11, 0.02, 0.5, w);
        capture = ConfigFile.bool(p, "lacewing.capture", true, w);
        summonOnDeath = ConfigFile.bool(p, "lacewing.summonOnDeath", true, w);
        playerKillOnly = ConfigFile.bool(p, "lacewing.requirePlayerKill", false, w);
        duplicateRadius = ConfigFile.number(p, "lacewing.duplicateBossRadius", 160.0, 80.0, 512.0, w);

        nightShards = ConfigFile.integer(p, "loot.nightShards", 8, 0, 64, w);
        dayShards = ConfigFile.integer(p, "loot.dayShards", 16, 0, 64, w);
        relicDrop = ConfigFile.bool(p, "loot.dayRelic", true, w);
        experience = ConfigFile.integer(p, "loot.experience", 160, 0, 10000, w);
        crystalHealth = ConfigFile.number(p, "crystal.health", 24.0, 1.0, 1000.0, w);
        weakTicks = ConfigFile.integer(p, "crystal.weakenTicks", 240, 0, 2400, w);
        // weakTicks and weakMax are read independently; nothing here keeps weakTicks at or below
        // weakMax.
        weakMax = ConfigFile.integer(p, "crystal.maxWeakenTicks", 900, 0, 12000, w);
        pulseDamage = ConfigFile.number(p, "crystal.pulseDamage", 4.0, 0.0, 40.0, w);
    }

    static ContentConfig parse(Properties p, Consumer<String> w) {
        return new ContentConfig(p, w);
    }

    public static ContentConfig load(Path path, Consumer<String> w) {
        // The same callback receives warnings from both reading the file and parsing its values.
        return parse(ConfigFile.load(path, template(), w), w);
    }

    /**
     * Keys here are written without a section prefix, and each value matches the constructor's
     * default, so the two must change together.
     */
    public static String template() {
        return """
# 泰拉瑞亚：回响。此旧版相对键模板仅用于迁移与回归。
# 当前使用统一配置 config/terraria_echoes.toml 的 content 分类。
# 虹蝶徽记：只能放入 Curios 护符栏；新版物品不再有右键放置行为，旧墙饰仅保留回收兼容。
# 虹蝶之阶：无资源消耗；空中重新按键造出可站立台阶。20 tick = 1 秒。
# 按键配置位于统一文件的 client.sigilTriggerKey。
# 旧版药水和低血量配置键全部停用，保留在旧文件也不会产生效果。
sigil.enabled=true
sigil.stepLifetimeTicks=160
sigil.maxSteps=4
sigil.stepRadius=0.6
sigil.arrowCount=3
sigil.arrowDamage=8
# 夜辉环绕：拦截后每颗独立计时；齐射停产结束恢复第一颗，再按 regenerationTicks 逐颗补齐。
relic.enabled=true
relic.maxLights=8
relic.regenerationTicks=20
relic.interceptRadius=2.5
relic.trackingStrength=0.12
relic.generationPauseTicks=20
# 每颗圣物光弹的基础伤害；命中几颗就分别结算几颗，忽略原版受伤间隔，保留减伤与真正无敌。
relic.volleyDamage=8
# 草蛉自然生成总开关与通过原版检查后的概率（0–1）；群系和权重还可用数据包修改。
lacewing.naturalSpawns=true
lacewing.spawnChance=1.0
lacewing.health=4
lacewing.flightSpeed=0.11
lacewing.capture=true
lacewing.summonOnDeath=true
lacewing.requirePlayerKill=false
lacewing.duplicateBossRadius=160
# 击败奖励，晶片 0–64，经验 0–10000。
loot.nightShards=8
loot.dayShards=16
loot.dayRelic=true
loot.experience=160
# 光晶生命、新增削弱时长、累计上限、光爆伤害（仍不会单独致死）。
crystal.health=24
crystal.weakenTicks=240
crystal.maxWeakenTicks=900
crystal.pulseDamage=4
""";
    }
}
