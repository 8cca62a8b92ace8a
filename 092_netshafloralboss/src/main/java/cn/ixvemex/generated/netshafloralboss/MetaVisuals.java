/*
 * Draws client screen overlays for timed network effects. draw paints a tint and twelve jittered
 * rays, plus extras for one of three styles taken from the effect's variant. words paints the
 * effect's text as a wrapped, centred caption. Both fade through envelope from the duration and
 * ticks left, and build colours with color. Every stroke goes through line, which stamps clipped
 * 2x2 squares along the segment.
 */
package cn.ixvemex.generated.netshafloralboss;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.FormattedCharSequence;

final class MetaVisuals {
    /**
     * Fades in over the first 14 ticks and out over the last 20: with duration 100, left 93 gives
     * 7/14=0.5, left 10 gives 10/20=0.5, and the middle reaches 1.
     */
    private static float envelope(int duration, int left) {
        return Math.max(0.0F, Math.min(1.0F, Math.min((duration - left) / 14.0F, left / 20.0F)));
    }
    /**
     * ORs the scaled alpha into the top byte, so rgb must carry no alpha bits; alpha 160 at
     * strength 0.5 becomes 80.
     */
    private static int color(int rgb, int alpha, float strength) { return rgb | ((Math.max(0, Math.min(255, (int) (alpha * strength))) << 24)); }
    static void draw(GuiGraphics g, NightmareNetwork.Effect effect, int left) {
        // Strength is the fade times a client option value, and below 0.01 nothing is drawn.
        Minecraft mc = Minecraft.m_91087_(); float strength = envelope(effect.duration(), left) * mc.f_91066_.m_231924_().m_231551_().floatValue(); if (strength < 0.01F) return;
        int w = g.m_280182_(), h = g.m_280206_(), age = effect.duration() - left, style = Math.floorMod(effect.variant(), 3);
        g.m_280509_(0, 0, w, h, color(0x1C1038, 22, strength * 0.70F)); int cx = style == 0 ? w * 3 / 7 : w / 2, cy = h * 2 / 5; float growth = Math.min(1.0F, age / 24.0F);
        for (int ray = 0; ray < 12; ray++) {
            double a = ray * Math.PI / 6.0; int px = cx, py = cy;
            for (int step = 1; step <= 5; step++) {
                // Each of the five segments reaches step fifths of max(w, h) times growth, which
                // hits 1 after 24 ticks; x also gets up to 10 pixels of sine jitter.
                double distance = step * Math.max(w, h) / 5.0 * growth; int x = cx + (int)(Math.cos(a) * distance + Math.sin(ray * 5 + step) * 10.0), y = cy + (int)(Math.sin(a) * distance);
                line(g, px, py, x, y, color(0xDDCCF7, style == 0 ? 160 : 75, strength));
                if (step == 2 || step == 4) line(g, x, y, x + (int)(Math.cos(a + 0.7) * distance * 0.25), y + (int)(Math.sin(a + 0.7) * distance * 0.25), color(0x93BBC9, 110, strength));
                px = x; py = y;
            }
        }
        if (style == 1) for (int i = 0; i < 10; i++) {
            // Ten boxes start at spots spread by the multipliers 73 and 47 (i=0 gives x=31, y=13
            // on a large screen). They sway up to 10 pixels and fall quadratically at one of three
            // speeds set by i%3, wrapping vertically; Math.max(1, ...) prevents modulo by zero.
            int x = (i * 73 + 31) % Math.max(1, w), y = (i * 47 + 13) % Math.max(1, h); int dx = (int)(Math.sin(age * 0.045 + i) * 10.0), drop = (int)(age * age * 0.006 * (i % 3 + 1));
            int bw = Math.max(18, w / 7), bh = Math.max(12, h / 9); x += dx; y = Math.floorMod(y + drop, Math.max(1, h)); g.m_280509_(Math.max(0, x), y, Math.min(w, x + bw), Math.min(h, y + bh), color(0x52668C, 26, strength));
            line(g, x, y, x + bw, y + bh / 3, color(0xF197CF, 145, strength)); line(g, x + 3, y + 2, x + bw + 3, y + bh / 3 + 2, color(0x85DBDF, 125, strength)); line(g, x + bw, y + bh / 3, x + bw / 3, y + bh, color(0xE9DBFF, 120, strength));
        } else if (style == 2) {
            for (int side : new int[]{-1, 1}) {
                // Two mirrored figures sit 32% of the width either side of centre and sway by up
                // to 3.5% of it.
                int x = w / 2 + side * (int)(w * 0.32 + Math.sin(age * 0.04) * w * 0.035), y = h / 3, head = Math.max(8, h / 18), body = Math.max(18, h / 7);
                line(g, x - head, y, x, y - head, color(0xD8BAF0, 115, strength)); line(g, x, y - head, x + head, y, color(0xB4E3DB, 115, strength));
                line(g, x - head, y, x, y + head, color(0xB4E3DB, 100, strength)); line(g, x + head, y, x, y + head, color(0xD8BAF0, 100, strength));
                line(g, x, y + head, x - body, y + head + body * 3, color(0xC4A8DF, 110, strength)); line(g, x, y + head, x + body, y + head + body * 3, color(0xC4A8DF, 110, strength));
                line(g, x + side * body, y + head + body * 2, x + side * (body + head), y - head, color(0x9EDBD9, 135, strength));
                g.m_280137_(mc.f_91062_, "Netsha", x, y + body * 3 + head + 8, color(0xD2C3E9, 125, strength));
            }
            for (int i = 0; i < 5; i++) { int y = h * (i + 1) / 6; g.m_280509_(0, y, w, y + 1, color(0x8398B5, 35, strength)); }
        }
    }
    static void words(GuiGraphics g, NightmareNetwork.Effect effect, int left, boolean meta) {
        Minecraft mc = Minecraft.m_91087_(); int w = g.m_280182_(), h = g.m_280206_(); float fade = envelope(effect.duration(), left), visual = mc.f_91066_.m_231924_().m_231551_().floatValue();
        List<FormattedCharSequence> lines = mc.f_91062_.m_92923_(ModText.component(effect.text()), Math.max(60, Math.min(460, w - 32)));
        // Each wrapped line takes 12 pixels plus 18 of padding, so three lines make a 54-pixel
        // panel. Meta text is centred on a fifth of the height, other text is held 44 pixels above
        // the bottom, and neither goes above y=12.
        int height = lines.size() * 12 + 18, top = meta ? Math.max(12, h / 5 - height / 2) : Math.max(12, h - height - 44);
        g.m_280509_(8, top, w - 8, top + height, color(meta ? 0x1C0D2B : 0x07120E, meta ? 82 : 90, fade * 0.80F));
        int y = top + 9;
        for (FormattedCharSequence line : lines) {
            int x = (w - mc.f_91062_.m_92724_(line)) / 2;
            if (meta && visual > 0.01F) {
                // The two tinted copies shift sideways by 0 to 4 pixels as the sine moves.
                int offset = 2 + (int)(Math.sin((effect.duration() - left) * 0.05) * 2.0);
                g.m_280649_(mc.f_91062_, line, x - offset, y + 1, color(0xE073B6, 100, fade * visual), false);
                g.m_280649_(mc.f_91062_, line, x + offset, y - 1, color(0x78CAD8, 100, fade * visual), false);
            }
            // Alpha never goes below 0.03 of 255, which is 7, so the main text is still drawn
            // faintly at both ends of the fade.
            g.m_280649_(mc.f_91062_, line, x, y, color(meta ? 0xF4D9FF : 0xE8EDDA, 255, Math.max(0.03F, fade)), false); y += 12;
        }
    }
    private static void line(GuiGraphics g, int x0, int y0, int x1, int y1, int color) {
        // Places one point per 3 pixels of the longer axis, with at least one step: (0,0) to (9,3)
        // gives steps 3 and squares at x 0, 3, 6 and 9, and off-screen points are skipped.
        int steps = Math.max(1, Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0)) / 3);
        for (int i = 0; i <= steps; i++) {
            int x = x0 + (x1 - x0) * i / steps, y = y0 + (y1 - y0) * i / steps;
            if (x >= 0 && y >= 0 && x < g.m_280182_() && y < g.m_280206_()) g.m_280509_(x, y, Math.min(x + 2, g.m_280182_()), Math.min(y + 2, g.m_280206_()), color);
        }
    }
    private MetaVisuals() {}
}
