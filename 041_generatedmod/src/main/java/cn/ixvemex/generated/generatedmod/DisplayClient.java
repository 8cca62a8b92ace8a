/*
 * Client-side entry points for the display: opening the browser screen for a block, sending
 * actions to the server, and showing incoming state.
 */
package cn.ixvemex.generated.generatedmod;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

public final class DisplayClient {
    private DisplayClient() {
    }

    public static void open(BlockPos pos) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null) {
            return;
        }
        // Fallback URL, used when the block entity is not loaded or is not a display.
        String url = "https://www.bing.com/";
        if (minecraft.level != null && minecraft.level.getBlockEntity(pos) instanceof DisplayBlockEntity display) {
            url = display.url();
        }
        minecraft.setScreen(new PhoneChromiumBrowserScreen(pos, url, "网页显示器"));
    }

    public static void sendAction(String action, long pos, int x, int y, int button, int keyCode, long scanCode, int modifiers, String text) {
        // Null text is sent as an empty string because the payload codec cannot write null.
        PacketDistributor.sendToServer(new DisplayActionPayload(action, pos, x, y, button, keyCode, scanCode, modifiers, text == null ? "" : text));
    }

    /**
     * A notice with a non-blank message appears on the action bar. Every payload, notices
     * included, is then handed to the browser screen.
     */
    public static void handleState(DisplayStatePayload payload) {
        if (payload.event().equals("notice")) {
            Minecraft minecraft = Minecraft.getInstance();
            if (minecraft.player != null && !payload.message().isBlank()) {
                minecraft.player.displayClientMessage(Component.literal(payload.message()), true);
            }
        }
        PhoneChromiumBrowserScreen.acceptDisplayState(payload);
    }
}
