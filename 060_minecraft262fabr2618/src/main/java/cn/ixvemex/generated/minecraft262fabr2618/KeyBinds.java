package cn.ixvemex.generated.minecraft262fabr2618;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.resources.Identifier;

import org.lwjgl.glfw.GLFW;

/**
 * Key bindings, all under the mod's "helper" category. Defaults are on the F-row.
 */
public final class KeyBinds {

    /**
     * All seven mappings share this category, so they are grouped together in the Controls screen.
     */
    private static final KeyMapping.Category CATEGORY = new KeyMapping.Category(
            Identifier.fromNamespaceAndPath("minecraft_26_2_fabr_2618", "helper"));

    /** F4 — toggle free-camera mode. */
    public static final KeyMapping FREECAM_TOGGLE = new KeyMapping(
            "key.helper.freecam", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_F4, CATEGORY);
    /** F6 — cycle free-camera mode (stay ↔ follow). */
    public static final KeyMapping FREECAM_MODE = new KeyMapping(
            "key.helper.freecam_mode", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_F6, CATEGORY);
    /** F7 — main-hand auto-restock. */
    public static final KeyMapping RESTOCK_MAIN = new KeyMapping(
            "key.helper.restock_main", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_F7, CATEGORY);
    /** F8 — off-hand auto-restock. */
    public static final KeyMapping RESTOCK_OFFHAND = new KeyMapping(
            "key.helper.restock_offhand", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_F8, CATEGORY);
    /** F9 — toggle gamma night vision. */
    public static final KeyMapping GAMMA_TOGGLE = new KeyMapping(
            "key.helper.gamma", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_F9, CATEGORY);
    /** F10 — toggle the auto-tool switch. */
    public static final KeyMapping AUTOTOOL_TOGGLE = new KeyMapping(
            "key.helper.autotool", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_F10, CATEGORY);
    /** F12 — open the in-game settings screen. */
    public static final KeyMapping SETTINGS = new KeyMapping(
            "key.helper.settings", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_F12, CATEGORY);

    /**
     * Holds only constants and init(); not instantiable.
     */
    private KeyBinds() {}

    /** Registers every binding with the keymapping registry. */
    public static void init() {
        KeyMappingHelper.registerKeyMapping(FREECAM_TOGGLE);
        KeyMappingHelper.registerKeyMapping(FREECAM_MODE);
        KeyMappingHelper.registerKeyMapping(RESTOCK_MAIN);
        KeyMappingHelper.registerKeyMapping(RESTOCK_OFFHAND);
        KeyMappingHelper.registerKeyMapping(GAMMA_TOGGLE);
        KeyMappingHelper.registerKeyMapping(AUTOTOOL_TOGGLE);
        KeyMappingHelper.registerKeyMapping(SETTINGS);
    }
}
