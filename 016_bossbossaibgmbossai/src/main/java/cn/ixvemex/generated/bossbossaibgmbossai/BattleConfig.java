/*
 * Turns a Properties set into an immutable battle configuration: 28 per-pattern Attack records, AI
 * and rule records, global shot values and four sub-configurations, each read with a default, a
 * lower and upper bound and a warning consumer. The static parse builds the attack array and hands
 * it to the private constructor, which reads everything else. The tuning methods take a pattern
 * index, and optionally a phase, and scale the configured ticks and counts by CombatConfig factors
 * and then by the PressureConfig stage for that pattern and phase. The static template renders a
 * commented default file from the same defaults, and current holds the configuration in use.
 */
package cn.ixvemex.generated.bossbossaibgmbossai;

import java.nio.file.Path;
import java.util.Properties;
import java.util.function.Consumer;

public final class BattleConfig {
    /**
     * One Attack per pattern index, 28 in all when built by parse; reach it through attack(),
     * which clamps the index.
     */
    private final Attack[] attacks;

    /**
     * Several components take a different name from their key: gap is gapDegrees, curvature is
     * curveDegreesPerTick, weight is selectionWeight, range is formationRadius, density is
     * densityMultiplier and turnDegrees is turnDegreesPerTick.
     */
    public record Attack(boolean enabled, int count, int interval, int duration, int windup, int recovery,
                         int maxLayers, double speed, double damage, double gap, double curvature,
                         int returnAfter, int homingTicks, boolean lethalColumn, double speedSpread,
                         double weight, int cooldown, double range, double fanDegrees, int minPhase,
                         int density, double homingDistance, double turnDegrees, double releaseDistance,
                         double aimScatter, double waveRadius, double waveWidth, double waveHeight) {}

    /**
     * Filled from the ai.* keys in the constructor; aimLock comes from ai.aimLockTicks and feeds
     * the aimLock(pattern, phase) minimum.
     */
    public record Ai(boolean enabled, double near, double far, double height, double reaction, double prediction,
                     int repeatWindow, int targetInterval, boolean combos, double orbitRadius,
                     double movement, double dodgeChance, int dodgeCooldown,
                     double maxLead, int aimLock) {}

    /**
     * The health and armor fields hold the results of BossNumbers.scaled, not the raw multipliers;
     * boundaryDamage is always built as false.
     */
    public record Rules(double nightHealth, double dayHealth, double armor, double phaseTwo, double phaseThree,
                        double arenaRadius, double arenaHeight, boolean boundaryDamage, int idleTicks,
                        int grazeCount, int grazeCooldown, int grazeDuration, int shotLifetime,
                        double spawnProtection, int initialCooldown, int dayTransition,
                        int phaseTransition) {}

    public final int shotLimit;
    /**
     * Base shot speeds that shotSpeed multiplies by per-attack, per-pattern and stage factors.
     */
    public final double nightSpeed, daySpeed;
    /**
     * Built by passing base values 6 and 13 with the configured multipliers to BossNumbers.scaled.
     */
    public final double nightDamage, dayDamage;
    public final boolean grazing;
    public final Ai ai;
    public final Rules rules;
    public final InteractionConfig interaction;
    public final CombatConfig combat;
    public final PressureConfig pressure;
    public final EncounterConfig encounter;

    /**
     * The sub-configurations are parsed first, then the globals, AI and rules. Every warning goes
     * through the same consumer.
     */
    private BattleConfig(Attack[] attacks, Properties p, java.util.function.Consumer<String> warn) {
        this.attacks = attacks;
        interaction = InteractionConfig.parse(p, warn);
        combat = CombatConfig.parse(p, warn);
        pressure = PressureConfig.parse(p, warn);
        encounter = EncounterConfig.parse(p, warn);
        shotLimit = ConfigFile.integer(p, "global.shotLimit", 640, 96, 2400, warn);
        volleyMultiplier = ConfigFile.integer(p, "global.volleyMultiplier", 3, 1, 5, warn);
        nightSpeed = ConfigFile.number(p, "global.nightSpeed", 0.30, 0.12, 0.80, warn);
        daySpeed = ConfigFile.number(p, "global.daySpeed", 0.48, 0.16, 1.20, warn);
        nightDamage = BossNumbers.scaled(6, ConfigFile.number(p, "global.nightDamageMultiplier", 1, 0, Double.MAX_VALUE, warn));
        dayDamage = BossNumbers.scaled(13, ConfigFile.number(p, "global.dayDamageMultiplier", 1, 0, Double.MAX_VALUE, warn));
        grazing = ConfigFile.bool(p, "global.grazing", true, warn);
        double nearDistance = ConfigFile.number(p, "ai.nearDistance", 8, 3, 20, warn);
        double farDistance = ConfigFile.number(p, "ai.farDistance", 18, 6, 60, warn);
        // Keeps the far band above the near band; for example near 15 and far 12 gives far = 21.
        if (farDistance <= nearDistance) {
            warn.accept("ai.farDistance 必须大于 nearDistance，远距离阈值已调至近距离阈值 + 6。");
            farDistance = nearDistance + 6;
        }
        ai = new Ai(ConfigFile.bool(p, "ai.enabled", true, warn),
            nearDistance, farDistance,
            ConfigFile.number(p, "ai.heightDifference", 4, 1, 20, warn),
            ConfigFile.number(p, "ai.reactionStrength", 2.5, 0, 8, warn),
            ConfigFile.number(p, "ai.predictionTicks", 25, 0, 30, warn),
            ConfigFile.integer(p, "ai.repeatWindow", 3, 0, 8, warn),
            ConfigFile.integer(p, "ai.targetIntervalTicks", 60, 20, 400, warn),
            ConfigFile.bool(p, "ai.combos", true, warn),
            ConfigFile.number(p, "ai.orbitRadius", 10.5, 5, 24, warn),
            ConfigFile.number(p, "ai.movementMultiplier", 1.0, 0.2, 2.0, warn),
            ConfigFile.number(p, "ai.dodgeChance", 0.40, 0.0, 1.0, warn),
            ConfigFile.integer(p, "ai.dodgeCooldownTicks", 100, 30, 400, warn),
            ConfigFile.number(p, "ai.maxLeadDistance", 12, 0, 20, warn),
            ConfigFile.integer(p, "ai.aimLockTicks", 6, 3, 12, warn));
        // The two ratios are checked as a pair.
        double two = ConfigFile.number(p, "boss.phaseTwoHealthRatio", 0.70, 0.10, 0.95, warn);
        double three = ConfigFile.number(p, "boss.phaseThreeHealthRatio", 0.40, 0.05, 0.90, warn);
        // If the order is broken, both ratios fall back together; for example two = 0.3 and three
        // = 0.5 become 0.70 and 0.40.
        if (three >= two) {
            warn.accept("三阶段血量阈值必须低于二阶段，已改用 0.7 / 0.4。");
            two = 0.70;
            three = 0.40;
        }
        rules = new Rules(BossNumbers.scaled(600, ConfigFile.number(p, "boss.nightHealthMultiplier", 1, 1.0E-3, Double.MAX_VALUE, warn)),
            BossNumbers.scaled(800, ConfigFile.number(p, "boss.dayHealthMultiplier", 1, 1.0E-3, Double.MAX_VALUE, warn)),
            BossNumbers.scaled(16, ConfigFile.number(p, "boss.armorMultiplier", 1, 0, Double.MAX_VALUE, warn)),
            two, three,
            ConfigFile.number(p, "arena.radius", 48, 32, 64, warn),
            ConfigFile.number(p, "arena.verticalLimit", 40, 20, 64, warn), false,
            ConfigFile.integer(p, "boss.idleDespawnTicks", 600, 100, 12000, warn),
            ConfigFile.integer(p, "graze.required", 12, 1, 100, warn),
            ConfigFile.integer(p, "graze.cooldownTicks", 8, 1, 100, warn),
            ConfigFile.integer(p, "graze.buffTicks", 60, 20, 1200, warn),
            ConfigFile.integer(p, "global.shotLifetimeTicks", 150, 40, 400, warn),
            ConfigFile.number(p, "global.spawnProtectionRadius", 2.6, 2.0, 6.0, warn),
            ConfigFile.integer(p, "boss.initialCooldownTicks", 80, 20, 400, warn),
            ConfigFile.integer(p, "boss.dayTransitionTicks", 40, 20, 200, warn),
            ConfigFile.integer(p, "boss.phaseTransitionTicks", 50, 20, 200, warn));
    }

    /**
     * Candidate copies per volley with no phase scaling; with the defaults volleyMultiplier 3 and
     * density 2, this gives 6 times the combat barrageMultiplier.
     */
    public int copies(int pattern) { return volleyMultiplier * attack(pattern).density() * combat.barrageMultiplier(); }
    /**
     * For non-exempt patterns the result is scaled by the combat intervalScale with a floor of 6
     * ticks; for example 20 × 0.75 = 15, while 6 × 0.75 = 4.5 rounds to 5 and is raised to 6.
     */
    public int interval(int pattern) {
        int value = attack(pattern).interval();
        // Dashes, pattern 13 and the special patterns keep their configured interval unscaled.
        boolean dash = BattlePatterns.dash(pattern) || pattern == 13 || pattern >= 22 && pattern != 23;
        return dash ? value : Math.max(6, (int) Math.round(value * combat.intervalScale()));
    }
    /**
     * Pattern 24 has a higher floor of 16 ticks; the others are floored at 8 after scaling by
     * windupScale.
     */
    public int windup(int pattern) {
        int minimum = pattern == 24 ? 16 : 8;
        return Math.max(minimum, (int) Math.round(attack(pattern).windup() * combat.windupScale()));
    }
    /**
     * The base recovery is scaled by the combat recoveryScale and floored at 4 ticks.
     */
    public int rest(int base) { return Math.max(4, (int) Math.round(base * combat.recoveryScale())); }
    /**
     * Each two-argument overload below multiplies its one-argument result by a factor from this
     * stage, so the combat scaling and the stage scaling compound.
     */
    public PressureConfig.Stage stage(int pattern, int phase) { return pressure.stage(pattern, phase); }
    /**
     * Never below one copy, even when the stage density would round the count to zero.
     */
    public int copies(int pattern, int phase) { return Math.max(1, (int) Math.round(copies(pattern) * stage(pattern, phase).density())); }
    public int interval(int pattern, int phase) {
        // Phase-scaled floors are 14 ticks for dashes, 24 for pattern 13 and 4 for any other
        // pattern.
        int minimum = BattlePatterns.dash(pattern) ? 14 : pattern == 13 ? 24 : 4;
        return Math.max(minimum, (int) Math.round(interval(pattern) * stage(pattern, phase).interval()));
    }
    public int windup(int pattern, int phase) {
        int minimum = pattern == 24 ? 10 : 4;
        return Math.max(minimum, (int) Math.round(windup(pattern) * stage(pattern, phase).windup()));
    }
    /**
     * Recovery is scaled twice, by recoveryScale and then by the stage, floored at 4 and then at
     * 2.
     */
    public int rest(int base, int pattern, int phase) { return Math.max(2, (int) Math.round(rest(base) * stage(pattern, phase).recovery())); }
    /**
     * Aim lock is the smallest of the pressure cap, the AI cap and one tick less than both the
     * windup and the interval. Because those two are floored at 4 or more, their terms are at
     * least 3. For example, with interval 5, windup 12 and both caps at 6, the result is 4.
     */
    public int aimLock(int pattern, int phase) {
        return Math.min(pressure.aimLock, Math.min(ai.aimLock(), Math.min(windup(pattern, phase) - 1, interval(pattern, phase) - 1)));
    }
    /**
     * For example, a day shot with speedMultiplier 1.0 is 0.48 × BattlePatterns.speed(pattern) ×
     * the stage speed.
     */
    public double shotSpeed(int pattern, int phase, boolean day) {
        return (day ? daySpeed : nightSpeed) * attack(pattern).speed() * BattlePatterns.speed(pattern) * stage(pattern, phase).speed();
    }
    /**
     * A non-positive base means no constructs. Otherwise the result is at least 1 and then capped
     * by maximum, so a maximum below 1 wins; for example, base 3 with a stage factor of 1.5 gives
     * 4.5, which rounds to 5, then min(maximum, 5).
     */
    public int constructs(int pattern, int phase, int base, int maximum) {
        if (base <= 0) return 0;
        return Math.min(maximum, Math.max(1, (int) Math.round(base * stage(pattern, phase).constructs())));
    }
    /**
     * The shot capacity grows with the largest density among attacks that are enabled and have a
     * positive count, starting from 1 if there are none. For example, 640 × 3 × 2 ×
     * barrageMultiplier is capped by combat.maxActiveShots.
     */
    public int effectiveShotLimit() {
        int density = 1;
        for (Attack attack : attacks) if (attack.enabled() && attack.count() > 0) density = Math.max(density, attack.density());
        return Math.min(combat.maxActiveShots(), shotLimit * volleyMultiplier * density * combat.barrageMultiplier());
    }
    /**
     * Out-of-range indices clamp to the ends of the array: -1 reads attack 0 and 40 reads attack
     * 27.
     */
    public Attack attack(int pattern) { return attacks[Math.max(0, Math.min(attacks.length - 1, pattern))]; }
    /**
     * Walks at most mainCount main skills starting at counter and returns the first one that is
     * enabled with positive weight, or -1 when every candidate is disabled or has zero weight.
     */
    public int nextMain(int counter) {
        for (int i = 0; i < BattlePatterns.mainCount(); ++i) {
            int pattern = BattlePatterns.mainSkill(counter + i);
            if (attack(pattern).enabled() && attack(pattern).weight() > 0) return pattern;
        }
        return -1;
    }

    /**
     * Starts from an empty Properties with a consumer that drops warnings, so every value is its
     * default; being volatile, a replacement assigned here is seen by other threads.
     */
    public static volatile BattleConfig current = parse(new Properties(), ignored -> {});

    /**
     * Passes the rendered template and the consumer to ConfigFile.load and parses the result; it
     * returns the new configuration without assigning current.
     */
    public static BattleConfig load(Path path, java.util.function.Consumer<String> warn) {
        return parse(ConfigFile.load(path, template(), warn), warn);
    }

    /**
     * Per-attack keys have the form "attack." + BattlePatterns.KEYS[i] + "." + name. Many defaults
     * depend on the index; for example, windup defaults to 42 for index 24, 32 for index 21 and
     * up, and 24 otherwise.
     */
    static BattleConfig parse(Properties p, java.util.function.Consumer<String> warn) {
        Attack[] attacks = new Attack[28];
        for (int i = 0; i < attacks.length; ++i) {
            String k = "attack." + BattlePatterns.KEYS[i] + ".";
            attacks[i] = new Attack(ConfigFile.bool(p, k + "enabled", true, warn),
                ConfigFile.integer(p, k + "count", BattlePatterns.count(i), 0, 96, warn),
                ConfigFile.integer(p, k + "intervalTicks", BattlePatterns.interval(i), 6, 160, warn),
                ConfigFile.integer(p, k + "durationTicks", BattlePatterns.duration(i), 20, 240, warn),
                ConfigFile.integer(p, k + "windupTicks", i == 24 ? 42 : i >= 21 ? 32 : 24, 12, 100, warn),
                ConfigFile.integer(p, k + "recoveryTicks", i == 13 ? 46 : 32, 12, 200, warn),
                ConfigFile.integer(p, k + "maxLayers", (i == 0 || i == 2) ? 2 : 1, 1, 3, warn),
                ConfigFile.number(p, k + "speedMultiplier", 1.0, 0.25, 2.0, warn),
                ConfigFile.number(p, k + "damageMultiplier", 1.0, 0.0, Double.MAX_VALUE, warn),
                ConfigFile.number(p, k + "gapDegrees", i == 10 ? 22 : 38, 18, 110, warn),
                ConfigFile.number(p, k + "curveDegreesPerTick", i == 12 ? 2.2 : 0.85, -4.0, 4.0, warn),
                ConfigFile.integer(p, k + "returnAfterTicks", i == 13 ? 42 : 0, 0, 100, warn),
                ConfigFile.integer(p, k + "homingTicks", i == 21 ? 26 : i == 6 ? 20 : 12, 0, 60, warn),
                ConfigFile.bool(p, k + "lethalColumn", i == 2 || i == 3, warn),
                ConfigFile.number(p, k + "speedSpread", 0.24, 0.0, 0.55, warn),
                ConfigFile.number(p, k + "selectionWeight", 1.0, 0.0, Double.MAX_VALUE, warn),
                ConfigFile.integer(p, k + "cooldownAttacks", 2, 0, 10, warn),
                ConfigFile.number(p, k + "formationRadius", i == 20 ? 14.0 : 9.0, 5.0, 24.0, warn),
                ConfigFile.number(p, k + "fanDegrees", i == 15 ? 150.0 : 80.0, 30.0, 220.0, warn),
                ConfigFile.integer(p, k + "minPhase", 1, 1, 3, warn),
                ConfigFile.integer(p, k + "densityMultiplier", BattlePatterns.density(i), 1, 4, warn),
                ConfigFile.number(p, k + "homingDistance", 8.0, 2.0, 24.0, warn),
                ConfigFile.number(p, k + "turnDegreesPerTick", i == 21 ? 2.8 : 2.2, 0.5, 9.0, warn),
                ConfigFile.number(p, k + "releaseDistance", i == 21 ? 8.0 : 6.0, 4.0, 12.0, warn),
                ConfigFile.number(p, k + "aimScatter", i == 21 ? 4.2 : 1.2, 0.8, 6.0, warn),
                ConfigFile.number(p, k + "waveRadius", 18.0, 8.0, 40.0, warn),
                ConfigFile.number(p, k + "waveWidth", 0.28, 0.12, 0.65, warn),
                ConfigFile.number(p, k + "waveHeight", 0.42, 0.18, 0.70, warn));
        }
        // The constructor reads the non-attack keys from the same Properties.
        return new BattleConfig(attacks, p, warn);
    }

    /**
     * The header holds fixed global, AI, boss, arena and graze lines. After it come one block per
     * attack and then the four sub-configuration templates.
     */
    public static String template() {
        StringBuilder s = new StringBuilder("""
                # 光之女皇：战斗设置（UTF-8），单人/服务器目录 config；重新进入世界/重启生效。
                # 现有文件绝不覆盖；缺项使用新默认。旁边的 defaults 文件是最新参考，不直接生效。
                # 候选弹量 = 基础 count × global.volleyMultiplier × 逐招 densityMultiplier × global.barrageMultiplier。
                # r12 在 r11 上普通弹候选数再翻倍，波次间隔再乘 0.75；保留横向间距。
                # 受缺口、碰撞、削弱、近身保护与容量限制，实际存活弹数会减少。
                global.volleyMultiplier=3
                # 容量随两种全局倍率及最大逐招密度增长，受 global.maxActiveShots 限制，默认 9600。
                global.shotLimit=640
                global.nightSpeed=0.30
                global.daySpeed=0.48
                global.nightDamageMultiplier=1
                global.dayDamageMultiplier=1
                global.grazing=true
                global.shotLifetimeTicks=150
                global.spawnProtectionRadius=2.6
                # 根据当前距离、高低差、移动与停留倾向加权随机，关闭则恢复轮转（含新招）。
                ai.enabled=true
                ai.nearDistance=8
                ai.farDistance=18
                ai.heightDifference=4
                ai.reactionStrength=2.5
                ai.predictionTicks=25
                # 预判上限默认 1.25 秒：按距离、弹速和锁定延迟计算，近处不再一律前推。
                ai.maxLeadDistance=12
                ai.aimLockTicks=6
                ai.repeatWindow=3
                ai.targetIntervalTicks=60
                ai.combos=true
                ai.orbitRadius=10.5
                ai.movementMultiplier=1.0
                # 非执行期受击可侧移；不瞬移、不免疫伤害、不取消已锁定弹幕。
                ai.dodgeChance=0.4
                ai.dodgeCooldownTicks=100
                boss.nightHealthMultiplier=1
                boss.dayHealthMultiplier=1
                boss.armorMultiplier=1
                boss.phaseTwoHealthRatio=0.7
                boss.phaseThreeHealthRatio=0.4
                boss.initialCooldownTicks=80
                boss.dayTransitionTicks=40
                boss.phaseTransitionTicks=50
                boss.idleDespawnTicks=600
                # 旧 arena.radius 只保留给光晶破碎脉冲使用；旧高度/越界伤害开关已失效。
                arena.radius=48
                graze.required=12
                graze.cooldownTicks=8
                graze.buffTicks=60
                """);
        // Re-parses the defaults so each per-attack value written below matches what parse would
        // produce for a missing key; warnings are discarded.
        BattleConfig d = parse(new Properties(), ignored -> {});
        for (int i = 0; i < 28; ++i) {
            Attack a = d.attack(i);
            String k = "attack." + BattlePatterns.KEYS[i] + ".";
            s.append("\n# ").append(BattlePatterns.NAMES[i]).append("；专属基础速度系数 ")
                .append(BattlePatterns.speed(i)).append('\n');
            // Indices 24 and above get a different explanatory comment from the barrage patterns.
            s.append(i >= 24 ? "# 少量交互体不使用弹幕倍率/层数；破晓时长由 dashTicks+overloadTicks 决定，其余时长有安全下限。\n" :
                "# count 基础弹数；逐招 densityMultiplier 1–4 再乘全局倍率；设 1 恢复 r8 候选数。\n");
            s.append(k).append("enabled=true\n");
            s.append(k).append("densityMultiplier=").append(a.density()).append('\n');
            s.append(k).append("count=").append(a.count()).append('\n');
            s.append(k).append("intervalTicks=").append(a.interval()).append('\n');
            s.append(k).append("durationTicks=").append(a.duration()).append('\n');
            s.append(k).append("windupTicks=").append(a.windup()).append('\n');
            s.append(k).append("recoveryTicks=").append(a.recovery()).append('\n');
            s.append(k).append("maxLayers=").append(a.maxLayers()).append('\n');
            // These keys are written with fixed literal values rather than values read from the
            // default record.
            s.append(k).append("speedMultiplier=1.0\n").append(k).append("damageMultiplier=1.0\n");
            s.append("# speedSpread 单招弹速差幅度 0–0.55；0 关闭。selectionWeight 选招权重，0 不选。\n");
            s.append(k).append("speedSpread=0.24\n").append(k).append("selectionWeight=1.0\n");
            s.append(k).append("cooldownAttacks=2\n").append(k).append("minPhase=1\n");
            // gapDegrees is only written for the listed indices; the others still read the key in
            // parse but leave it out of the template.
            if (i == 1 || i == 3 || i == 7 || i == 8 || i == 10 || i >= 12 && i < 22 || i == 23) {
                s.append(k).append("gapDegrees=").append(a.gap()).append('\n');
            }
            if (i == 1 || i == 3 || i == 8 || i == 12 || i == 23) {
                s.append(k).append("curveDegreesPerTick=").append(a.curvature()).append('\n');
            }
            if (i == 13) s.append(k).append("returnAfterTicks=").append(a.returnAfter()).append('\n');
            // Guidance keys appear for pattern 6 and for any pattern that BarrageCoverage.guided
            // reports for 0.
            if (i == 6 || BarrageCoverage.guided(i, 0)) {
                s.append("# 追踪基础值乘 guidance 配置；时间、距离或近身阈值先到即永久转直线。\n");
                s.append(k).append("homingTicks=").append(a.homingTicks()).append('\n');
                s.append(k).append("homingDistance=").append(a.homingDistance()).append('\n');
                s.append(k).append("turnDegreesPerTick=").append(a.turnDegrees()).append('\n');
                s.append(k).append("releaseDistance=").append(a.releaseDistance()).append('\n');
                s.append(k).append("aimScatter=").append(a.aimScatter()).append('\n');
            }
            // The wave keys appear only for pattern 22.
            if (i == 22) {
                s.append("# 薄环交替内缩/外扩，间歇熄灭可穿越，也可跳过；无固定缺口，弹量倍率不参与。\n");
                s.append(k).append("waveRadius=").append(a.waveRadius()).append('\n');
                s.append(k).append("waveWidth=").append(a.waveWidth()).append('\n');
                s.append(k).append("waveHeight=").append(a.waveHeight()).append('\n');
            }
            // Only patterns 2 and 3 default lethalColumn to true, so only they list it.
            if (i == 2 || i == 3) s.append(k).append("lethalColumn=true\n");
            // Formation keys are written for indices 15 through 20 and 23, and fanDegrees is
            // omitted for 20.
            if (i >= 15 && i <= 20 || i == 23) {
                s.append("# formationRadius 阵列尺度/发射距离，fanDegrees 扇形总角（聚星回廊不使用总角）。\n");
                s.append(k).append("formationRadius=").append(a.range()).append('\n');
                if (i != 20) s.append(k).append("fanDegrees=").append(a.fanDegrees()).append('\n');
            }
        }
        return s.append('\n').append(InteractionConfig.template())
            .append('\n').append(CombatConfig.template())
            .append(PressureConfig.template())
            .append('\n').append(EncounterConfig.template())
            .toString();
    }

    /**
     * Assigned in the constructor after the sub-configurations; copies and effectiveShotLimit
     * multiply by it.
     */
    public final int volleyMultiplier;
}
