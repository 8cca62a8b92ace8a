/*
 * Declares the mod's key bindings, each with a default GLFW key and one shared category;
 * ClientInputHandlers polls them every tick.
 */
package cn.ixvemex.generated.wasd323232.client;

import net.minecraft.client.KeyMapping;

import org.lwjgl.glfw.GLFW;

public final class ModKeyMappings {
    public static final String CATEGORY = "key.categories.villager_vehicle";

    /**
     * Previous and next only cycle the assembly mode while the player is sneaking and no screen is
     * open.
     */
    public static final KeyMapping PREVIOUS_ASSEMBLY_MODE = new KeyMapping(
            "key.villager_vehicle.previous_assembly_mode",
            GLFW.GLFW_KEY_PAGE_UP,
            CATEGORY);
    public static final KeyMapping NEXT_ASSEMBLY_MODE = new KeyMapping(
            "key.villager_vehicle.next_assembly_mode",
            GLFW.GLFW_KEY_PAGE_DOWN,
            CATEGORY);
    public static final KeyMapping OPERATE_WEAPON = new KeyMapping(
            "key.villager_vehicle.operate_weapon",
            GLFW.GLFW_KEY_J,
            CATEGORY);
    /**
     * ClientInputHandlers also treats Right Alt as dismount, regardless of this binding.
     */
    public static final KeyMapping DISMOUNT_VEHICLE = new KeyMapping(
            "key.villager_vehicle.dismount_vehicle",
            GLFW.GLFW_KEY_LEFT_ALT,
            CATEGORY);
    /**
     * Read as a one-tick flag inside the driver input packet.
     */
    public static final KeyMapping TOGGLE_HOVER = new KeyMapping(
            "key.villager_vehicle.toggle_hover",
            GLFW.GLFW_KEY_COMMA,
            CATEGORY);
    public static final KeyMapping STOP_PROPELLER = new KeyMapping(
            "key.villager_vehicle.stop_propeller",
            GLFW.GLFW_KEY_PERIOD,
            CATEGORY);
    /**
     * Toggle is sent while riding a vehicle, carrying the configured beam amplifier.
     */
    public static final KeyMapping TOGGLE_UFO_BEAM = new KeyMapping(
            "key.villager_vehicle.toggle_ufo_beam",
            GLFW.GLFW_KEY_RIGHT_CONTROL,
            CATEGORY);

    private ModKeyMappings() {
    }
}
