/*
 * Holds the single key mapping for opening the terminal, bound by default to key code 71 in its
 * own key category.
 */
package cn.ixvemex.generated.maidbettergap.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;

/** 客户端按键注册。热键 G = 打开噬灭终端。 */
public final class ModKeys {
    public static final KeyMapping OPEN_TERMINAL = new KeyMapping(
            "key.maidgap.open_terminal",
            InputConstants.Type.KEYSYM,
            71, // G
            "key.categories.maidgap"
    );

    private ModKeys() {}
}
