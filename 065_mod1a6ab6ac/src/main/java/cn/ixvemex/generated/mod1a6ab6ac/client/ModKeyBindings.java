/*
 * Declares ten key mappings in one controls category and registers them when
 * RegisterKeyMappingsEvent fires. ModClientEvents polls these same static instances every tick, so
 * each key needs both the registration here and polling there to do anything. The defaults are V,
 * B, N, F, G, R, X, C and the up and down arrows. Translation keys supply the names shown in the
 * controls screen.
 */
package cn.ixvemex.generated.mod1a6ab6ac.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

import org.lwjgl.glfw.GLFW;

/**
 * 按键注册（UI 名取自 lang）。
 * <ul>
 *   <li>V 斩击    B 吸收    N chibaku    F 投掷    G 释放    R 爆发    X Gaster    C Gaster 模式</li>
 *   <li>上 / 下箭头  切换风格（上=下一个，下=上一个）</li>
 * </ul>
 */
public final class ModKeyBindings {

    /**
     * Category translation key that groups all ten mappings together in the controls screen.
     */
    private static final String CATEGORY = "key.categories.mod_1a6ab6ac";

    /**
     * KEYSYM binds the default by key symbol through its GLFW key code. The translation key is the
     * mapping's identifier, so renaming it orphans any saved user binding.
     */
    public static final KeyMapping KEY_SLASH = new KeyMapping(
            "key.mod_1a6ab6ac.slash", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_V, CATEGORY);
    public static final KeyMapping KEY_ABSORB = new KeyMapping(
            "key.mod_1a6ab6ac.absorb", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_B, CATEGORY);
    public static final KeyMapping KEY_CHIBAKU = new KeyMapping(
            "key.mod_1a6ab6ac.chibaku", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_N, CATEGORY);
    public static final KeyMapping KEY_THROW = new KeyMapping(
            "key.mod_1a6ab6ac.throw", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_F, CATEGORY);
    public static final KeyMapping KEY_RELEASE = new KeyMapping(
            "key.mod_1a6ab6ac.release", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_G, CATEGORY);
    public static final KeyMapping KEY_BURST = new KeyMapping(
            "key.mod_1a6ab6ac.burst", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_R, CATEGORY);
    public static final KeyMapping KEY_GASTER = new KeyMapping(
            "key.mod_1a6ab6ac.gaster", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_X, CATEGORY);
    /** C 切换 Gaster 模式（发 GasterModePayload）。 */
    public static final KeyMapping KEY_GASTER_MODE = new KeyMapping(
            "key.mod_1a6ab6ac.gaster_mode", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_C, CATEGORY);
    /**
     * ModClientEvents steps the style by +1 for this key and by -1 for the down arrow.
     */
    public static final KeyMapping KEY_STYLE_UP = new KeyMapping(
            "key.mod_1a6ab6ac.style_up", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_UP, CATEGORY);
    public static final KeyMapping KEY_STYLE_DOWN = new KeyMapping(
            "key.mod_1a6ab6ac.style_down", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_DOWN, CATEGORY);

    private ModKeyBindings() {
    }

    /**
     * Each of the ten fields is passed here exactly once; a new mapping must be added to this list
     * as well as to the polling in ModClientEvents.
     */
    @SubscribeEvent
    public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(KEY_SLASH);
        event.register(KEY_ABSORB);
        event.register(KEY_CHIBAKU);
        event.register(KEY_THROW);
        event.register(KEY_RELEASE);
        event.register(KEY_BURST);
        event.register(KEY_GASTER);
        event.register(KEY_GASTER_MODE);
        event.register(KEY_STYLE_UP);
        event.register(KEY_STYLE_DOWN);
    }
}
