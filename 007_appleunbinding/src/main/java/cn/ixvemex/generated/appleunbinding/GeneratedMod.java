/*
 * Declares a Fabric mod entry point whose initializer does nothing and which only holds two public
 * constants.
 */
package cn.ixvemex.generated.appleunbinding;

import net.fabricmc.api.ModInitializer;

public final class GeneratedMod implements ModInitializer {
    public static final String MOD_ID = "apple_unbinding";
    public static final int ENCHANTED_APPLE_EXPERIENCE = 100;

    /**
     * Fabric invokes this at startup, and the empty body registers nothing.
     */
    @Override
    public void onInitialize() {
    }
}
