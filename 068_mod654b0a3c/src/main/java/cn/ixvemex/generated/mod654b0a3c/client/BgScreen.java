/*
 * Base screen whose background follows the settings from bgFor: with the preset on, it hands the
 * full screen to BgRender.draw; otherwise it releases the background texture and draws the default
 * background. isOpen reports whether such a screen is showing.
 */
package cn.ixvemex.generated.mod654b0a3c.client;

import cn.ixvemex.generated.mod654b0a3c.BgSettings;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * 玩家窗口的背景基类：预设开启时由 {@link BgRender} 画背景，
 * 否则释放背景纹理并走原版背景。
 */
public abstract class BgScreen extends Screen {

    protected BgScreen(Component title) { super(title); }

    /** 背景设置来源；子类可覆写。 */
    protected BgSettings bgFor() { return BgSettings.load(); }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        BgSettings s = bgFor();
        if (!s.presetOn) {
            // 本页无背景：释放可能驻留的纹理，画原版背景
            BgImage.releaseIdle();
            super.renderBackground(g, mouseX, mouseY, partialTick);
            return;
        }
        BgRender.draw(g, 0, 0, width, height, s);
    }

    /** 当前屏幕是否为 BgScreen。 */
    public static boolean isOpen(Minecraft mc) {
        return mc != null && mc.screen instanceof BgScreen;
    }
}
