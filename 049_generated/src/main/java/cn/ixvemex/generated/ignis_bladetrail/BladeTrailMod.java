/*
 * Loads the saved config when the mod is constructed, then initializes the client-side parts only
 * on the physical client.
 */
package cn.ixvemex.generated.ignis_bladetrail;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;

@Mod("ignis_bladetrail")
public final class BladeTrailMod {
    public static final String MOD_ID = "ignis_bladetrail";

    public BladeTrailMod() {
        BladeTrailConfig.load();
        if (FMLEnvironment.dist == Dist.CLIENT) BladeTrailClient.init();
    }
}
