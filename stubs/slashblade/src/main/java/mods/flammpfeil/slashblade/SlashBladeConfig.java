// Stand-in for SlashBlade's SlashBladeConfig: the common settings add-ons read (PvP, damage scale).
package mods.flammpfeil.slashblade;

import net.minecraftforge.common.ForgeConfigSpec;

public class SlashBladeConfig {
    public static final ForgeConfigSpec COMMON_CONFIG;
    public static final ForgeConfigSpec.BooleanValue PVP_ENABLE;
    public static final ForgeConfigSpec.DoubleValue SLASHBLADE_DAMAGE_MULTIPLIER;

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        PVP_ENABLE = builder.define("pvp_enable", false);
        SLASHBLADE_DAMAGE_MULTIPLIER = builder.defineInRange("slashblade_damage_multiplier", 1.0D, 0.0D, 1024.0D);
        COMMON_CONFIG = builder.build();
    }
}
