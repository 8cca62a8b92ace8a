/*
 * Gathers every Colossus setting into one immutable record. parse reads each key from a Properties
 * table through ConfigFile, forwarding warnings to the consumer, and the result is published in
 * the volatile field current. Health, armor and damage are stored already multiplied: each pairs a
 * fixed base with the configured multiplier through BossNumbers.scaled. The instance methods
 * derive per-attack timings and speeds by handing stored fields to GolemRules, so callers get
 * tempo, warning and speed scaling without touching the raw values.
 */
package cn.ixvemex.generated.bossbossaibgmbossai;

import java.util.Properties;
import java.util.function.Consumer;

/** Validated Colossus settings. */
public record GolemConfig(boolean enabled, double bodyHealth, double headHealth, double fistHealth, double armor,
        double damage, double multiplayerBonus, double radius, int windup, int recovery,
        double projectileSpeed, double shockwaveRadius, boolean adaptive, boolean shockwaves,
        int abandonTicks, double volume, int particles, boolean rewards, int gold, int diamonds,
        int experience, int heartDuration, int heartCooldown, boolean fireballs, boolean lasers,
        boolean doubleSlam, double recoveryVulnerability, boolean geysers, boolean boulders, boolean combos,
        int intensity, int hazardWarning, double geyserHeight, double geyserRadius, double boulderSpeed,
        boolean hud, boolean ornateEffects, int aggression, boolean stoneRain, boolean soulVolley,
        boolean grasp,
        int rainWaves, int rainWarning, double rainRadius, double rainHeight, double soulSpeed,
        int graspSlowTicks, double speedMultiplier, double tempo, double warningScale, double graspRadius,
        double graspReach, double graspSpeed, double rainSpeed, double waveSpeed,
        boolean moduleRelay, boolean anchorArray, int supportInterval, int chainLimit,
        double animationStrength, boolean pincer, boolean piston, boolean triad) {
    /**
     * Recovery for a given phase: GolemRules.recovery combines the configured recovery ticks with
     * aggression and the phase. That result is then scaled by tempo, with 4 as the final argument
     * of scaledTicks.
     */
    public int combatRecovery(int phase) {
        return GolemRules.scaledTicks(GolemRules.recovery(recovery, aggression, phase), tempo, 4);
    }
    /**
     * Subtracts ramp before scaling; windup is at least 1, so a ramp equal to or above it hands
     * scaledTicks a zero or negative base.
     */
    public int combatWindup(int ramp) { return GolemRules.scaledTicks(windup - ramp, tempo, 4); }
    /**
     * Uses warningScale, not tempo, and passes 0 where the combat timings pass 4, so warning
     * lengths are tuned apart from attack pacing.
     */
    public int warning(int base) { return GolemRules.scaledTicks(base, warningScale, 0); }
    /**
     * The product is capped at 8.0 after all factors apply. With a speed factor of 1.0, the 0.65
     * projectile default becomes 0.65 × 1.65 = 1.0725 under the default multiplier.
     */
    public double speed(double base, boolean fast) {
        return Math.min(8.0, base * speedMultiplier * GolemRules.speedFactor(fast));
    }

    /**
     * Built from an empty table with a silent warning sink, so it holds ConfigFile's result for
     * every absent key until reassigned; volatile makes that reassignment visible to other
     * threads.
     */
    public static volatile GolemConfig current = parse(new java.util.Properties(), line -> {});

    /**
     * Some keys differ from the component they fill: golemBarrageSpeedMultiplier feeds
     * speedMultiplier, golemRainFallSpeed feeds rainSpeed, and golemCustomHud feeds hud.
     */
    static GolemConfig parse(java.util.Properties p, java.util.function.Consumer<String> w) {
        // Arguments bind by position to the record components, so a new setting must be inserted
        // at the matching place; many neighbours are booleans or doubles, and a swap compiles
        // without error. Health multipliers have a lower bound of 0.001 while armor and damage
        // allow 0.0. All five are bounded above only by Double.MAX_VALUE, so for example a body
        // base of 720.0 with multiplier 2.0 reaches BossNumbers.scaled with no upper limit from
        // ConfigFile.
        return new GolemConfig(ConfigFile.bool(p, "golemEnabled", true, w),
                BossNumbers.scaled(720.0,
                ConfigFile.number(p, "golemBodyHealthMultiplier", 1.0, 0.001, Double.MAX_VALUE, w)),
                BossNumbers.scaled(960.0,
                ConfigFile.number(p, "golemHeadHealthMultiplier", 1.0, 0.001, Double.MAX_VALUE, w)),
                BossNumbers.scaled(320.0,
                ConfigFile.number(p, "golemFistHealthMultiplier", 1.0, 0.001, Double.MAX_VALUE, w)),
                BossNumbers.scaled(20.0, ConfigFile.number(p, "golemArmorMultiplier", 1.0, 0.0, Double.MAX_VALUE, w)),
                BossNumbers.scaled(16.0, ConfigFile.number(p, "golemDamageMultiplier", 1.0, 0.0, Double.MAX_VALUE, w)),
                ConfigFile.number(p, "golemMultiplayerBonus", 0.45, 0.0, 100.0, w),
                ConfigFile.number(p, "golemArenaRadius", 40.0, 8.0, 256.0, w),
                ConfigFile.integer(p, "golemWindupTicks", 24, 1, 1200, w),
                ConfigFile.integer(p, "golemRecoveryTicks", 28, 1, 1200, w),
                ConfigFile.number(p, "golemProjectileSpeed", 0.65, 0.05, 8.0, w),
                ConfigFile.number(p, "golemShockwaveRadius", 13.0, 1.0, 128.0, w),
                ConfigFile.bool(p, "golemAdaptive", true, w), ConfigFile.bool(p, "golemShockwaves", true, w),
                ConfigFile.integer(p, "golemAbandonTicks", 1200, 20, 720000, w),
                ConfigFile.number(p, "golemSoundVolume", 1.2, 0.0, 8.0, w),
                ConfigFile.integer(p, "golemParticles", 36, 0, 256, w),
                ConfigFile.bool(p, "golemRewards", true, w),
                ConfigFile.integer(p, "golemGoldCount", 12, 0, 64, w),
                ConfigFile.integer(p, "golemDiamondCount", 4, 0, 64, w),
                ConfigFile.integer(p, "golemExperience", 120, 0, 1_000_000, w),
                ConfigFile.integer(p, "golemHeartDurationTicks", 120, 1, 72000, w),
                ConfigFile.integer(p, "golemHeartCooldownTicks", 600, 0, 72000, w),
                ConfigFile.bool(p, "golemFireballs", true, w), ConfigFile.bool(p, "golemLasers", true, w),
                ConfigFile.bool(p, "golemDoubleSlam", true, w),
                ConfigFile.number(p, "golemRecoveryVulnerability", 1.2, 0.1, 100.0, w),
                ConfigFile.bool(p, "golemGeysers", true, w), ConfigFile.bool(p, "golemBoulders", true, w),
                ConfigFile.bool(p, "golemCombos", true, w), ConfigFile.integer(p, "golemIntensity", 2, 1, 3, w),
                ConfigFile.integer(p, "golemHazardWarningTicks", 28, 0, 1200, w),
                ConfigFile.number(p, "golemGeyserHeight", 8.0, 1.0, 48.0, w),
                ConfigFile.number(p, "golemGeyserRadius", 0.85, 0.2, 8.0, w),
                ConfigFile.number(p, "golemBoulderSpeed", 0.42, 0.05, 8.0, w),
                ConfigFile.bool(p, "golemCustomHud", true, w),
                ConfigFile.bool(p, "golemOrnateEffects", true, w),
                ConfigFile.integer(p, "golemAggression", 2, 0, 3, w),
                ConfigFile.bool(p, "golemStoneRain", true, w),
                ConfigFile.bool(p, "golemSoulVolley", true, w),
                ConfigFile.bool(p, "golemGrasp", true, w),
                ConfigFile.integer(p, "golemRainWaves", 3, 1, 24, w),
                ConfigFile.integer(p, "golemRainWarningTicks", 30, 0, 1200, w),
                ConfigFile.number(p, "golemRainRadius", 0.70, 0.2, 4.0, w),
                ConfigFile.number(p, "golemRainHeight", 8.0, 1.0, 48.0, w),
                ConfigFile.number(p, "golemSoulSpeed", 0.38, 0.05, 8.0, w),
                ConfigFile.integer(p, "golemGraspSlowTicks", 30, 0, 1200, w),
                ConfigFile.number(p, "golemBarrageSpeedMultiplier", 1.65, 0.1, 16.0, w),
                ConfigFile.number(p, "golemTempoMultiplier", 0.55, 0.05, 10.0, w),
                ConfigFile.number(p, "golemWarningScale", 0.65, 0.0, 10.0, w),
                ConfigFile.number(p, "golemGraspRadius", 0.95, 0.2, 4.0, w),
                ConfigFile.number(p, "golemGraspReach", 8.5, 2.0, 64.0, w),
                ConfigFile.number(p, "golemGraspSpeed", 0.62, 0.05, 8.0, w),
                ConfigFile.number(p, "golemRainFallSpeed", 1.12, 0.05, 8.0, w),
                ConfigFile.number(p, "golemWaveSpeed", 0.64, 0.05, 8.0, w),
                ConfigFile.bool(p, "golemModuleRelay", true, w),
                ConfigFile.bool(p, "golemAnchorArray", true, w),
                ConfigFile.integer(p, "golemSupportIntervalTicks", 32, 1, 1200, w),
                ConfigFile.integer(p, "golemChainLimit", 2, 1, 12, w),
                ConfigFile.number(p, "golemAnimationStrength", 1.0, 0.0, 2.0, w),
                ConfigFile.bool(p, "golemPincer", true, w), ConfigFile.bool(p, "golemPiston", true, w),
                ConfigFile.bool(p, "golemTriad", true, w));
    }
}
