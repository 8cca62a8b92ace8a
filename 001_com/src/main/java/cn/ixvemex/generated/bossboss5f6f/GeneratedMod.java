/*
 * Mod entry class registered under MOD_ID; its constructor calls TransitionNetwork.init when the
 * mod is constructed.
 */
package cn.ixvemex.generated.bossboss5f6f;

import net.minecraftforge.fml.common.Mod;

@Mod(GeneratedMod.MOD_ID)
public final class GeneratedMod {
    public static final String MOD_ID = "convergence_transition";

    public GeneratedMod() {
        TransitionNetwork.init();
    }
}
