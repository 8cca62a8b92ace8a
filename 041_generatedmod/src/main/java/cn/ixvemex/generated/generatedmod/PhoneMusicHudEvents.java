/*
 * Draws a now-playing banner at the top of the screen after the normal HUD whenever PhoneClient
 * reports music playing, but not while the browser screen is open. The banner is up to 300 scaled
 * pixels wide, centred and kept at least 8 pixels from each edge. It has a coloured strip along
 * its bottom and shows a label with the current title in white with a shadow.
 */
package cn.ixvemex.generated.generatedmod;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

@EventBusSubscriber(modid = "generated_mod", value = Dist.CLIENT)
public final class PhoneMusicHudEvents {
    private PhoneMusicHudEvents() {
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        if (!PhoneClient.isMusicPlaying()) return;
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.screen instanceof PhoneChromiumBrowserScreen) return;
        GuiGraphics graphics = event.getGuiGraphics();
        int width = minecraft.getWindow().getGuiScaledWidth();
        // Example: a scaled width of 200 gives left = max(8, -50) = 8 and right = min(192, 250) =
        // 192.
        int left = Math.max(8, width / 2 - 150);
        int right = Math.min(width - 8, width / 2 + 150);
        graphics.fill(left, 8, right, 34, 0xE51B2638);
        // The 2-pixel strip covers rows 32-34, over the bottom of the background fill.
        graphics.fill(left, 32, right, 34, 0xFFEF4F7A);
        graphics.drawString(minecraft.font, Component.literal("♫  QQ音乐  ·  "
            + PhoneClient.musicTitle()), left + 12, 16, 0xFFFFFFFF, true);
    }
}
