/*
 * Holds the Colossus combat tuning as one immutable record, built by parse from a Properties table
 * and published through the volatile field current. The loss methods turn a count of losses into
 * linear multipliers from the per-loss bonus fields. ticks divides a base duration by the tempo
 * multiplier, so each loss shortens it down to a floor.
 */
package cn.ixvemex.generated.bossbossaibgmbossai;

import java.util.Properties;
import java.util.function.Consumer;

/** Validated Colossus tuning values for combat, area-denial and animation. */
public record GolemCombatConfig(double leapDistance, double leapVelocity, int hopInterval, double lossDamage,
        double lossReach, double lossTempo, double lossProjectile, double lossArmor, boolean spin, boolean vault,
        double spinRadius, double spinDegrees, double damageCap, double dps, double range,
        double percentDamage, double percentCap) {
    /**
     * Starts from an empty table and a sink that discards warnings, so the first value is whatever
     * ConfigFile yields for every absent key; volatile makes a later reassignment visible to other
     * threads.
     */
    public static volatile GolemCombatConfig current = parse(new java.util.Properties(), line -> {});

    /**
     * Arguments are positional and must follow the record's component order; many neighbours share
     * a type, so a swap would still compile.
     */
    static GolemCombatConfig parse(java.util.Properties p, java.util.function.Consumer<String> w) {
        return new GolemCombatConfig(
                ConfigFile.number(p, "golemLeapDistance", 14.0, 2.0, 64.0, w),
                ConfigFile.number(p, "golemLeapVelocity", 0.95, 0.35, 1.80, w),
                ConfigFile.integer(p, "golemHopIntervalTicks", 22, 4, 1200, w),
                ConfigFile.number(p, "golemLossDamageBonus", 0.14, 0.0, 10.0, w),
                ConfigFile.number(p, "golemLossReachBonus", 0.18, 0.0, 3.0, w),
                ConfigFile.number(p, "golemLossTempoBonus", 0.16, 0.0, 3.0, w),
                ConfigFile.number(p, "golemLossProjectileBonus", 0.08, 0.0, 3.0, w),
                ConfigFile.number(p, "golemLossArmorBonus", 1.5, 0.0, 30.0, w),
                ConfigFile.bool(p, "golemRotaryArms", true, w), ConfigFile.bool(p, "golemVaultCrusher", true, w),
                ConfigFile.number(p, "golemSpinRadius", 6.0, 3.0, 24.0, w),
                ConfigFile.number(p, "golemSpinDegreesPerTick", 13.0, 3.0, 30.0, w),
                ConfigFile.number(p, "golemDamageCap", 25.0, 0.0, 1_000_000.0, w),
                ConfigFile.number(p, "golemDamagePerSecond", 22.0, 0.0, 1_000_000.0, w),
                ConfigFile.number(p, "golemDamageRange", 32.0, 0.0, 256.0, w),
                ConfigFile.number(p, "golemHeavyHpDamage", 0.06, 0.0, 1.0, w),
                ConfigFile.number(p, "golemHeavyHpDamageCap", 12.0, 0.0, 1_000_000.0, w));
    }

    /**
     * Linear in losses: with the 0.14 default and 3 losses, 1.0 + 3 × 0.14 = 1.42.
     */
    public double damage(int losses) { return 1.0 + losses * lossDamage; }
    public double reach(int losses) { return 1.0 + losses * lossReach; }
    public double tempo(int losses) { return 1.0 + losses * lossTempo; }
    public double projectile(int losses) { return 1.0 + losses * lossProjectile; }
    public int ticks(int base, int losses, int minimum) {
        // With the 0.16 default, base 40 and 2 losses give tempo 1.32; 40 / 1.32 ≈ 30.3 rounds to
        // 30, which is then raised to minimum if smaller.
        return Math.max(minimum, (int) Math.round(base / tempo(losses)));
    }
}
