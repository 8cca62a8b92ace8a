/*
 * Holds the guardian heart tuning as an immutable record parsed from properties, where threshold
 * comes from heartTriggerDamage, knockback from heartKnockbackReduction, and radius and damage
 * from the shatter keys.
 */
package cn.ixvemex.generated.bossbossaibgmbossai;

import java.util.Properties;
import java.util.function.Consumer;

public record GuardianHeartConfig(boolean enabled, int layers, double reduction, double threshold,
        double groundedReduction, double knockback, double radius, double damage) {
    /**
     * Parsing empty Properties with warnings dropped gives the defaults; volatile makes a later
     * reassignment visible to every thread.
     */
    public static volatile GuardianHeartConfig current = parse(new Properties(), message -> { });

    /**
     * Each call passes the key, its default and lower and upper bounds.
     */
    static GuardianHeartConfig parse(Properties p, Consumer<String> warnings) {
        return new GuardianHeartConfig(
                ConfigFile.bool(p, "heartEnabled", true, warnings),
                ConfigFile.integer(p, "heartLayers", 3, 1, 12, warnings),
                ConfigFile.number(p, "heartLayerReduction", 0.35, 0, 0.95, warnings),
                ConfigFile.number(p, "heartTriggerDamage", 2, 0, 1_000_000, warnings),
                ConfigFile.number(p, "heartGroundedReduction", 0.10, 0, 0.8, warnings),
                ConfigFile.number(p, "heartKnockbackReduction", 0.35, 0, 1, warnings),
                ConfigFile.number(p, "heartShatterRadius", 5, 0, 32, warnings),
                ConfigFile.number(p, "heartShatterDamage", 8, 0, 1_000_000, warnings));
    }
}
