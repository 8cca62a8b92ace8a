/*
 * Paints a settings-screen area according to the BgSettings mode. It also draws a two-band preview
 * backdrop and a one-pixel animated rainbow border. Animated colours turn the clock into a hue
 * phase, which rainbowColor wraps into 0..1 and turns into opaque ARGB.
 */
package cn.ixvemex.generated.mod654b0a3c.client;

import cn.ixvemex.generated.mod654b0a3c.BgSettings;
import net.minecraft.client.gui.GuiGraphics;

/** 配置页面背景：按模式画透明 / 彩虹 / 纯色 / 图片，以及彩虹边框。 */
public final class BgRender {

    private BgRender() {
    }

    /** 按背景设置画满 (x, y, w, h)。 */
    public static void draw(GuiGraphics g, int x, int y, int w, int h, BgSettings s) {
        switch (s.mode) {
            case BgSettings.MODE_RAINBOW -> {
                // speed 1~100：越大色相流动越快
                float phase = (System.currentTimeMillis() % 100_000L) * s.speed / 100_000f;
                g.fillGradient(x, y, x + w, y + h, rainbowColor(phase), rainbowColor(phase + 0.5f));
            }
            case BgSettings.MODE_COLOR -> g.fill(x, y, x + w, y + h, 0xFF000000 | s.color);
            case BgSettings.MODE_IMAGE -> BgImage.draw(g, x, y, w, h, s.image);
            default -> {
                // 透明：什么都不画
            }
        }
    }

    /** 预览用的底场景：上天空、下草地，好看出背景透出多少。 */
    public static void drawPreviewScene(GuiGraphics g, int x, int y, int w, int h) {
        g.fill(x, y, x + w, y + h * 2 / 3, 0xFF78A7FF);
        g.fill(x, y + h * 2 / 3, x + w, y + h, 0xFF5D9B3A);
    }

    /** 1 像素宽的流动彩虹边框。 */
    public static void rainbowBorder(GuiGraphics g, int x, int y, int w, int h) {
        // One full hue loop every 4 s; the four edges sit a quarter turn apart.
        float phase = (System.nanoTime() % 4_000_000_000L) / 4_000_000_000f;
        g.fill(x, y, x + w, y + 1, rainbowColor(phase));
        g.fill(x + w - 1, y, x + w, y + h, rainbowColor(phase + 0.25f));
        g.fill(x, y + h - 1, x + w, y + h, rainbowColor(phase + 0.5f));
        g.fill(x, y, x + 1, y + h, rainbowColor(phase + 0.75f));
    }

    /** 色相（按 1 取模）→ 不透明 ARGB。 */
    public static int rainbowColor(float hue) {
        // Subtracting the floor wraps 1.25 to 0.25 and -0.25 to 0.75.
        return 0xFF000000 | java.awt.Color.HSBtoRGB(hue - (float) Math.floor(hue), 1.0f, 1.0f);
    }
}
