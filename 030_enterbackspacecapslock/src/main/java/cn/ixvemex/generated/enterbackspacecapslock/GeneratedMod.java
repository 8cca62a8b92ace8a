/*
 * Mod entry class registered under MOD_ID; its constructor calls VehicleNetworking.init() when the
 * mod loader instantiates it.
 */
package cn.ixvemex.generated.enterbackspacecapslock;

import cn.ixvemex.generated.enterbackspacecapslock.network.VehicleNetworking;

import net.minecraftforge.fml.common.Mod;

@Mod(GeneratedMod.MOD_ID)
public final class GeneratedMod {
    public static final String MOD_ID = "enter_backspace_capslock";

    public GeneratedMod() {
        VehicleNetworking.init();
    }
}
