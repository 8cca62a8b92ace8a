/*
 * Client entry point: it registers the settings key (J by default), binds the storage menu type to
 * its screen constructor, and then hooks the client events. The key is kept in a static field so
 * the tick handler can poll it.
 */
package cn.ixvemex.generated.flaming;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_304;
import net.minecraft.class_3929;
import org.lwjgl.glfw.GLFW;

/**
 * Client 端初始化：注册设置面板按键和三熔炉储物 Screen 工厂。
 */
public final class FlamingClient implements ClientModInitializer {

    /** 设置面板按键 keybind（默认 J）。 */
    static final String CONFIG_KEY_NAME = "key.fl_flaming_remastered.settings";
    static class_304 configKey;

    @Override
    public void onInitializeClient() {
        configKey = KeyBindingHelper.registerKeyBinding(new class_304(
                CONFIG_KEY_NAME, GLFW.GLFW_KEY_J, "key.categories.misc"));

        // 三熔炉储物 Screen
        class_3929.method_17542(FlamingMenus.STORAGE, FlamingStorageScreen::new);
        FlamingClientEvents.register();
    }
}
