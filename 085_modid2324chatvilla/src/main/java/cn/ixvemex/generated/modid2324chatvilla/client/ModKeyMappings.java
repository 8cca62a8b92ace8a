/*
 * Holds one static KeyMapping, bound by default to GLFW key V, with its name and category keys.
 * The class cannot be instantiated.
 */
package cn.ixvemex.generated.modid2324chatvilla.client;

import net.minecraft.client.KeyMapping;
import org.lwjgl.glfw.GLFW;

/**
 * 唯一一个热键：V = 打开命令菜单。
 */
public final class ModKeyMappings {

    public static final KeyMapping OPEN_MENU = new KeyMapping(
            "key.mod_id_2_3_24_chat_villa.command_menu",
            GLFW.GLFW_KEY_V,
            "key.categories.mod_id_2_3_24_chat_villa"
    );

    private ModKeyMappings() {}
}
