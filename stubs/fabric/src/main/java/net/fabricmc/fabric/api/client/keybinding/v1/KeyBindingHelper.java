// Stand-in for Fabric API's KeyBindingHelper: adds a mod's key mapping to the client's controls.
package net.fabricmc.fabric.api.client.keybinding.v1;

import net.minecraft.client.KeyMapping;

public final class KeyBindingHelper {
    private KeyBindingHelper() {
    }

    /** The mapping is known by its name once made (KeyMapping keeps them all), so it is only handed back. */
    public static KeyMapping registerKeyBinding(KeyMapping keyBinding) {
        return keyBinding;
    }
}
