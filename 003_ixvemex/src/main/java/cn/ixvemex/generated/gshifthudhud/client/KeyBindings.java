/*
 * Defines the mod's input mappings as static constants. Each has a translation key for its name, a
 * default input, and the shared category that groups them together on the controls screen. Players
 * can rebind them, so the GLFW codes here are only defaults.
 */
package cn.ixvemex.generated.gshifthudhud.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;

import org.lwjgl.glfw.GLFW;

public final class KeyBindings {
    /**
     * Translation key for the category heading shared by every mapping below.
     */
    public static final String CATEGORY = "key.categories.g_shift_hud_hud";
    public static final KeyMapping ASCEND = new KeyMapping("key.g_shift_hud_hud.ascend", GLFW.GLFW_KEY_SPACE, CATEGORY);
    public static final KeyMapping MANEUVER = new KeyMapping("key.g_shift_hud_hud.maneuver", GLFW.GLFW_KEY_LEFT_SHIFT, CATEGORY);
    public static final KeyMapping BOOST = new KeyMapping("key.g_shift_hud_hud.boost", GLFW.GLFW_KEY_LEFT_CONTROL, CATEGORY);
    public static final KeyMapping TOGGLE_FLIGHT = new KeyMapping("key.g_shift_hud_hud.toggle_flight", GLFW.GLFW_KEY_G, CATEGORY);
    public static final KeyMapping TOGGLE_VIEW = new KeyMapping("key.g_shift_hud_hud.toggle_view", GLFW.GLFW_KEY_V, CATEGORY);
    public static final KeyMapping LOCK_ON = new KeyMapping("key.g_shift_hud_hud.lock_on", GLFW.GLFW_KEY_R, CATEGORY);
    public static final KeyMapping FULL_BURST = new KeyMapping("key.g_shift_hud_hud.full_burst", GLFW.GLFW_KEY_E, CATEGORY);
    public static final KeyMapping FUNNEL_MISSILES = new KeyMapping("key.g_shift_hud_hud.funnel_missiles", GLFW.GLFW_KEY_X, CATEGORY);
    public static final KeyMapping VULCAN = new KeyMapping("key.g_shift_hud_hud.vulcan", GLFW.GLFW_KEY_C, CATEGORY);
    public static final KeyMapping TOGGLE_WEAPON = new KeyMapping("key.g_shift_hud_hud.toggle_weapon", GLFW.GLFW_KEY_Q, CATEGORY);
    public static final KeyMapping CYCLE_SPEED = new KeyMapping("key.g_shift_hud_hud.cycle_speed", GLFW.GLFW_KEY_F, CATEGORY);
    public static final KeyMapping EXIT_GUNDAM = new KeyMapping("key.g_shift_hud_hud.exit_gundam", GLFW.GLFW_KEY_Z, CATEGORY);
    /**
     * Block and melee default to the right and left mouse buttons, so they are created with the
     * MOUSE input type instead of a keyboard code.
     */
    public static final KeyMapping BLOCK = new KeyMapping("key.g_shift_hud_hud.block", InputConstants.Type.MOUSE, GLFW.GLFW_MOUSE_BUTTON_RIGHT, CATEGORY);
    public static final KeyMapping MELEE = new KeyMapping("key.g_shift_hud_hud.melee", InputConstants.Type.MOUSE, GLFW.GLFW_MOUSE_BUTTON_LEFT, CATEGORY);
    public static final KeyMapping TOGGLE_UC_VISOR = new KeyMapping("key.g_shift_hud_hud.toggle_uc_visor", GLFW.GLFW_KEY_I, CATEGORY);

    /**
     * The private constructor keeps this constants-only class from being instantiated.
     */
    private KeyBindings() {}
}
