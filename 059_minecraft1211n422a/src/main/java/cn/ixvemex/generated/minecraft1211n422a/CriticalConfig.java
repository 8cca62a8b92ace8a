/*
 * Builds the config spec holding the switch for critical hits, which the critical damage handler
 * reads before acting.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import net.neoforged.neoforge.common.ModConfigSpec;

/** dimensional_mana-critical.toml: the switch for critical hits between living entities. */
public final class CriticalConfig {
    public static final ModConfigSpec SPEC;
    public static final ModConfigSpec.BooleanValue ENABLED;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        // Groups the key under a critical table, so it reads as critical.enabled with a default of
        // true.
        builder.push("critical");
        ENABLED = builder.comment("Critical hits by difficulty, and the risk bracelet's rerolls.").define("enabled", true);
        builder.pop();
        // The spec is built once, after every value is defined, during class initialisation.
        SPEC = builder.build();
    }

    private CriticalConfig() {}
}
