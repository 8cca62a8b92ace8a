package cn.ixvemex.generated.swarmdrones.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Shared drawing helpers for the mod's panels: rounded rects built from
 * scanline fills, scaled and vertically centred text, and end-ellipsis
 * truncation.
 */
public final class UiDraw {

    private UiDraw() {}

    /** Filled rounded rectangle built from scanlines (radius clamped to half the short side). */
    public static void rounded(GuiGraphics g, int x, int y, int w, int h, int radius, int argb) {
        if (w <= 0 || h <= 0) return;
        // The radius is clamped to half the shorter side. An 8 px tall rect asked for radius 10
        // uses 4.
        int r = Math.min(radius, Math.min(w, h) / 2);
        if (r <= 0) {
            g.m_280509_(x, y, x + w, y + h, argb);
            return;
        }
        for (int i = 0; i < r; i++) {
            // Inset for this scanline from the corner circle.
            double dy = r - i - 0.5;
            // Each corner scanline is inset to follow the circle, sampled at the row centre. With
            // r 4 and i 0, dy is 3.5 and sqrt(16 - 12.25) ≈ 1.94, which rounds to 2, so the inset
            // is 4 - 2 = 2.
            int inset = r - (int) Math.round(Math.sqrt(Math.max(0, (double) r * r - dy * dy)));
            g.m_280509_(x + inset, y + i, x + w - inset, y + i + 1, argb);
            g.m_280509_(x + inset, y + h - 1 - i, x + w - inset, y + h - i, argb);
        }
        // The middle band between the two corner strips is filled at full width in a single fill.
        g.m_280509_(x, y + r, x + w, y + h - r, argb);
    }

    /** A rounded rect with a 1 px border in {@code borderArgb} and the given {@code fillArgb}. */
    public static void bordered(GuiGraphics g, int x, int y, int w, int h, int radius,
                                int borderArgb, int fillArgb) {
        rounded(g, x, y, w, h, radius, borderArgb);
        // The fill sits 1 px inside the border, with a radius 1 smaller, so a 1 px ring of the
        // border colour shows around it.
        rounded(g, x + 1, y + 1, w - 2, h - 2, Math.max(0, radius - 1), fillArgb);
    }

    /** Vertical gradient fill from {@code top} to {@code bottom}. */
    public static void vGradient(GuiGraphics g, int x, int y, int w, int h, int top, int bottom) {
        g.m_280024_(x, y, x + w, y + h, top, bottom);
    }

    /** Text drawn at {@code scale}, anchored at (x, y), without disturbing layout. */
    public static void text(GuiGraphics g, Font font, String s, float x, float y, float scale,
                            int color, boolean shadow) {
        PoseStack ps = g.m_280168_();
        ps.m_85836_();
        ps.m_252880_(x, y, 0);
        ps.m_85841_(scale, scale, 1f);
        g.m_280056_(font, s, 0, 0, color, shadow);
        ps.m_85849_();
    }

    /** Text vertically centred in a band starting at {@code boxTop} of height {@code boxHeight}. */
    public static void textCenteredY(GuiGraphics g, Font font, String s, int x, int boxTop,
                                     int boxHeight, int color, boolean shadow) {
        int y = boxTop + (boxHeight - font.f_92710_) / 2 + 1;
        g.m_280056_(font, s, x, y, color, shadow);
    }

    /**
     * Copy of {@code s} cut at the end with "..." to fit {@code maxWidth} pixels;
     * empty for a null or empty string or a non-positive width.
     */
    public static String ellipsize(Font font, String s, int maxWidth) {
        if (s == null || s.isEmpty() || maxWidth <= 0) return "";
        // Text that already fits is returned unchanged, with no dots added.
        if (font.m_92895_(s) <= maxWidth) return s;
        String dots = "...";
        int room = maxWidth - font.m_92895_(dots);
        // When the width cannot even hold the dots, the text is cut to the width with no ellipsis.
        if (room <= 0) return font.m_92834_(s, maxWidth);
        return font.m_92834_(s, room) + dots;
    }
}
