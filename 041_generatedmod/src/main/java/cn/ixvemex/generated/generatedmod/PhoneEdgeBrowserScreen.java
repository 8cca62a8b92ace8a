package cn.ixvemex.generated.generatedmod;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The browser's lightweight compatibility mode, opened from the Rinku notice: without the web engine no
 * page is loaded, so it shows the address it was given and leads back to the phone.
 */
public class PhoneEdgeBrowserScreen extends Screen {
    private final PhoneClient.PhoneScreen phoneScreen;
    private final String url;

    public PhoneEdgeBrowserScreen(PhoneClient.PhoneScreen phoneScreen, String url) {
        super(Component.literal("轻量兼容模式"));
        this.phoneScreen = phoneScreen;
        this.url = url;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The base render runs first, so the three text lines are drawn on top of whatever it
        // paints.
        super.render(graphics, mouseX, mouseY, partialTick);
        // The lines sit at y 20, 40 and 60, centred on the screen. The colours are opaque ARGB.
        graphics.drawCenteredString(this.font, this.title, this.width / 2, 20, 0xFFFFFFFF);
        graphics.drawCenteredString(this.font, Component.literal(url), this.width / 2, 40, 0xFFB8C7D9);
        graphics.drawCenteredString(this.font, Component.literal("安装 Rinku 前置可启用完整网页浏览"), this.width / 2, 60, 0xFFB8C7D9);
    }

    @Override
    public void onClose() {
        // The phone is restored before it is shown again, so the player returns to the phone
        // rather than to the game.
        phoneScreen.restoreAfterBrowser();
        this.minecraft.setScreen(phoneScreen);
    }
}
