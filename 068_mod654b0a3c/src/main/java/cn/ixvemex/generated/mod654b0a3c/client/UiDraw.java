/*
 * Static drawing helpers for the custom screens. They paint a button look through one lazily built
 * Button, shorten a label to a single line, and draw a tinted cover whose opacity falls as
 * alphaFrac rises. Outlines and corner marks are built from 1 px fill calls. Every alpha fraction
 * passes through clamp01 first.
 */
package cn.ixvemex.generated.mod654b0a3c.client;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * 自定义界面的绘制工具（原版风格按钮、淡入遮罩、线框与角标）。
 *
 * <p>按钮绘制委托给一个复用的原版 {@link Button}；淡入用 {@link #fadeOverlay} 以遮罩盖住。
 */
public final class UiDraw {
    /** 淡入遮罩的底色 RGB */
    public static final int FADE_RGB = 0x141c2c;

    /**
     * Created on the first paintButton and shared by every later call. Each call rewrites its
     * message, bounds, active, visible and alpha, so nothing carries over from an earlier paint.
     */
    private static Button previewWidget;

    private UiDraw() {
    }

    /**
     * 在任意位置绘制原版按钮外观的控件，借内部复用的 Button 渲染。
     * 按下状态在按钮上叠一层半透明暗色。
     */
    public static void paintButton(GuiGraphics g, Font font, int x, int y, int w, int h,
            Component msg, float alphaFrac, boolean hovered, boolean pressed, boolean active) {
        Button b = previewWidget;
        if (b == null) {
            // The widget is only rendered from here and never added to a screen, so its no-op
            // press handler never runs and the 20 x 20 bounds are overwritten straight away.
            b = previewWidget = Button.builder(Component.empty(), p -> {}).bounds(0, 0, 20, 20).build();
        }
        b.setMessage(msg);
        b.setX(x);
        b.setY(y);
        b.setWidth(w);
        b.setHeight(h);
        b.active = active;
        b.visible = true;
        b.setAlpha(clamp01(alphaFrac));
        /* 悬停时把鼠标坐标模拟在按钮中心，否则放到屏幕外 */
        b.render(g, hovered ? x + w / 2 : -1, hovered ? y + h / 2 : -1, 0f);
        if (pressed && active) {
            g.fill(x, y, x + w, y + h, 0x33000000);
        }
    }

    /**
     * 绘制居中标签，宽度不足时缩短为一行；始终带阴影。
     */
    public static void drawCenteredShort(GuiGraphics g, Font font, Component msg,
            int x, int y, int w, int h, int color) {
        if (w <= 4 || h <= 4) {
            return;
        }
        // w - 8 keeps 4 px clear at each side.
        FormattedCharSequence seq = shorten(font, msg, w - 8);
        if (seq == null) {
            return;
        }
        int tw = font.width(seq);
        int tx = x + (w - tw) / 2;
        int ty = y + (h - font.lineHeight) / 2;
        // Math.max stops the text from starting above the box when h is smaller than the line
        // height; h 6 with a 9 px line gives ty = y - 1, which is drawn at y.
        g.drawString(font, seq, tx, Math.max(y, ty), color, true);
    }

    /** 标签缩短，超宽裁到可放下的一行；放不下返回 null */
    public static FormattedCharSequence shorten(Font font, Component msg, int maxW) {
        if (maxW <= 2) {
            return null;
        }
        // A label that fits is split at one extra pixel of width and its first line is kept. A
        // label that is too wide keeps only its first wrapped line and drops the rest.
        if (font.width(msg) <= maxW) {
            return font.split(msg, maxW + 1).isEmpty() ? null : font.split(msg, maxW + 1).get(0);
        }
        List<FormattedCharSequence> lines = font.split(msg, maxW);
        return lines.isEmpty() ? null : lines.get(0);
    }

    /** 覆盖遮罩（alphaFrac 0=完全盖住，1=不盖），不透明度按 0..255 整数计算 */
    public static void fadeOverlay(GuiGraphics g, int x, int y, int w, int h, float alphaFrac) {
        // Example: alphaFrac 0.25 gives coverA = round(255 * 0.75) = 191. alphaFrac 0.995 gives 1,
        // which is skipped, as is any value up to 2.
        int coverA = mulAlpha(255, 1f - clamp01(alphaFrac));
        if (coverA <= 2) {
            return;
        }
        g.fill(x, y, x + w, y + h, (coverA << 24) | FADE_RGB);
    }

    /** baseA × frac，四舍五入并钳 0..255 */
    public static int mulAlpha(int baseA, float frac) {
        // clamp01 lets NaN through and Math.round(NaN) is 0, so a NaN fraction yields alpha 0.
        return Math.max(0, Math.min(255, Math.round(baseA * clamp01(frac))));
    }

    /** 四边线框 */
    public static void frame(GuiGraphics g, int x, int y, int w, int h, int color) {
        g.fill(x, y, x + w, y + 1, color);
        // The side strips skip the top and bottom rows, which are already filled, so no pixel is
        // drawn twice and translucent colors stay even at the corners.
        g.fill(x, y + 1, x + 1, y + h - 1, color);
        g.fill(x + w - 1, y + 1, x + w, y + h - 1, color);
        g.fill(x, y + h - 1, x + w, y + h, color);
    }

    /** 四角「⌐」外描角标（画在矩形外侧，不挤占标签） */
    public static void cornerMarks(GuiGraphics g, int x, int y, int w, int h, int color) {
        // Arm length is a third of the shorter side, bounded to 2..5. A 100 x 20 box gives 6, cut
        // to 5; a 4 px tall box gives 1, raised to 2. Each corner gets one horizontal and one
        // vertical 1 px arm, starting 2 px outside the rectangle.
        int len = Math.min(5, Math.max(2, Math.min(w, h) / 3));
        int o = 2;
        g.fill(x - o, y - o, x - o + len, y - o + 1, color);
        g.fill(x - o, y - o, x - o + 1, y - o + len, color);
        g.fill(x + w + o - len, y - o, x + w + o, y - o + 1, color);
        g.fill(x + w + o - 1, y - o, x + w + o, y - o + len, color);
        g.fill(x - o, y + h + o - 1, x - o + len, y + h + o, color);
        g.fill(x - o, y + h + o - len, x - o + 1, y + h + o, color);
        g.fill(x + w + o - len, y + h + o - 1, x + w + o, y + h + o, color);
        g.fill(x + w + o - 1, y + h + o - len, x + w + o, y + h + o, color);
    }

    private static float clamp01(float v) {
        return v < 0f ? 0f : (v > 1f ? 1f : v);
    }
}
