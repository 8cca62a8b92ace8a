/*
 * Immutable settings for accessory effects, built from relative keys through ConfigFile helpers
 * that take a default and, for numbers, a range. current is a volatile snapshot that starts at all
 * defaults.
 */
package cn.ixvemex.generated.bossbossaibgmbossai;

import java.util.Properties;
import java.util.function.Consumer;

record EchoAccessoryConfig(
        boolean mobius,
        int hits,
        double critical,
        boolean sunstone,
        double sunDamage,
        boolean renewal,
        int renewalTicks,
        double healing,
        boolean avenger,
        double avengerDamage,
        int solarFragments) {

    static volatile EchoAccessoryConfig current = parse(new Properties(), ignored -> {
    });

    /**
     * Arguments are positional and must follow the component order. Swapping two same-typed
     * values, such as hits and solarFragments, would still compile but assign the wrong settings.
     */
    static EchoAccessoryConfig parse(Properties p, Consumer<String> w) {
        return new EchoAccessoryConfig(
                ConfigFile.bool(p, "mobiusEnabled", true, w),
                ConfigFile.integer(p, "mobiusHits", 5, 1, 10000, w),
                ConfigFile.number(p, "mobiusCriticalMultiplier", 2.0, 1.0, 1000000.0, w),
                ConfigFile.bool(p, "sunstoneEnabled", true, w),
                ConfigFile.number(p, "sunstoneDamageBonus", 0.15, 0.0, 1000000.0, w),
                ConfigFile.bool(p, "renewalEnabled", true, w),
                ConfigFile.integer(p, "renewalIntervalTicks", 100, 1, 72000, w),
                ConfigFile.number(p, "renewalHealing", 1.0, 0.0, 1000000.0, w),
                ConfigFile.bool(p, "avengerEnabled", true, w),
                ConfigFile.number(p, "avengerDamageBonus", 0.12, 0.0, 1000000.0, w),
                ConfigFile.integer(p, "solarFragmentDrops", 6, 0, 64, w));
    }
}
