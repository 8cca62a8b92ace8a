package cn.ixvemex.generated.tacticalthrowing;

import net.fabricmc.api.ModInitializer;

/**
 * Common entrypoint for the throwing style mod.
 */
public final class GeneratedMod implements ModInitializer {

    /**
     * Namespace string shared by the mod's translation and key binding ids, which are written out
     * literally elsewhere.
     */
    public static final String MOD_ID = "tactical_throwing";

    @Override
    public void onInitialize() {
    }
}
