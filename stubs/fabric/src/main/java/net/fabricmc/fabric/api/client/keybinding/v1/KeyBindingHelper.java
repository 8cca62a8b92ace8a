// Stand-in for Fabric API's KeyBindingHelper: adds a mod's key mapping to the client's controls.
package net.fabricmc.fabric.api.client.keybinding.v1;

import net.minecraft.client.KeyMapping;

public final class KeyBindingHelper {
    private KeyBindingHelper() {
    }

    /** The key the player bound the mapping to (its default until changed). */
    public static com.mojang.blaze3d.platform.InputConstants.Key getBoundKeyOf(KeyMapping keyBinding) {
        return keyBinding.getKey();
    }

    /** The mapping is known by its name once made (KeyMapping keeps them all); the controls list it after vanilla's. */
    public static KeyMapping registerKeyBinding(KeyMapping keyBinding) {
        net.minecraft.client.Options options = net.minecraft.client.Minecraft.getInstance().options;
        // Not checked for duplicates: registering twice lists it twice, where Fabric throws.
        options.keyMappings = java.util.stream.Stream.concat(java.util.Arrays.stream(options.keyMappings), java.util.stream.Stream.of(keyBinding))
            .toArray(KeyMapping[]::new);
        return keyBinding;
    }
}
