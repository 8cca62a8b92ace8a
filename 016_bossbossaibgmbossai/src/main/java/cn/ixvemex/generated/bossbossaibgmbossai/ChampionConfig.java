/*
 * Holds the boss tuning values as one record built by parse from Properties. Each key is read
 * through ConfigFile.number with a default, lower and upper bounds, and the warnings consumer.
 * Because current is volatile, a replacement snapshot becomes visible whole, so readers should
 * fetch current once per use to get consistent values.
 */
package cn.ixvemex.generated.bossbossaibgmbossai;

import java.util.Properties;
import java.util.function.Consumer;

/** Empress difficulty constants loaded as one immutable, clamped snapshot. */
public record ChampionConfig(
        double denseScale,
        double damageCap,
        double dps,
        double range,
        double wardReduction,
        double openingBonus,
        double toughness,
        double damageScale) {
    /**
     * Starts from the defaults by parsing empty Properties and discarding the warnings.
     */
    public static volatile ChampionConfig current = parse(new Properties(), value -> {});

    static ChampionConfig parse(Properties props, Consumer<String> warnings) {
        // The argument order must match the record component order, because every component is a
        // double and a swap would still compile.
        return new ChampionConfig(
                ConfigFile.number(props, "boss.denseBarrageScale", 0.82, 0.1, 2.0, warnings),
                ConfigFile.number(props, "boss.empressDamageCap", 24.0, 0.0, 1_000_000.0, warnings),
                ConfigFile.number(props, "boss.empressDamagePerSecond", 26.0, 0.0, 1_000_000.0, warnings),
                ConfigFile.number(props, "boss.empressDamageRange", 48.0, 0.0, 256.0, warnings),
                ConfigFile.number(props, "boss.empressWardReduction", 0.35, 0.0, 0.95, warnings),
                ConfigFile.number(props, "boss.empressOpeningBonus", 1.35, 1.0, 10.0, warnings),
                ConfigFile.number(props, "boss.empressToughness", 6.0, 0.0, 20.0, warnings),
                ConfigFile.number(props, "boss.empressDamageScale", 1.25, 0.0, Double.MAX_VALUE, warnings));
    }
}
