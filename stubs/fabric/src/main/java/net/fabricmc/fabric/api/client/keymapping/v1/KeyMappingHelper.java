// Stand-in for Fabric API's KeyMappingHelper (the later name of KeyBindingHelper): adds a mod's key
// mapping to the client's controls.
package net.fabricmc.fabric.api.client.keymapping.v1;

import net.minecraft.client.KeyMapping;

public final class KeyMappingHelper {
    private KeyMappingHelper() {
    }

    /** The mapping is known by its name once made (KeyMapping keeps them all), so it is only handed back. */
    public static KeyMapping registerKeyMapping(KeyMapping keyMapping) {
        // Not added to the controls here, unlike Fabric.
        return keyMapping;
    }
}
