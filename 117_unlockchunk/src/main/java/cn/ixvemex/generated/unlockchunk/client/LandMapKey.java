/*
 * Checks the OPEN_MAP key mapping (default L) after every client tick. When it was pressed, it
 * opens the land map screen, but only if a player exists and no other screen is showing.
 */
package cn.ixvemex.generated.unlockchunk.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import org.lwjgl.glfw.GLFW;

@EventBusSubscriber(modid = "unlockchunk", value = Dist.CLIENT)
public final class LandMapKey {
    private LandMapKey() {}

    /** 默认键 L。 */
    public static final KeyMapping OPEN_MAP = new KeyMapping(
            "key.unlockchunk.map",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_L,
            "key.categories.unlockchunk");

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        boolean pressed = false;
        // Drains every queued click, so several presses in one tick open the map only once. Clicks
        // made while the check below fails are also thrown away rather than saved for later.
        while (OPEN_MAP.consumeClick()) {
            pressed = true;
        }
        if (!pressed) {
            return;
        }
        Minecraft client = Minecraft.getInstance();
        // 只在没有打开任何界面且玩家在世界里时响应
        if (client.player != null && client.screen == null) {
            LandMapScreen.open();
        }
    }
}
