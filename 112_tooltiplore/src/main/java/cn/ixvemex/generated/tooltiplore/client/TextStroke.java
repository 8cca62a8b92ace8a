package cn.ixvemex.generated.tooltiplore.client;

import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * Readable text for the overlay. When a text colour sits too close to the
 * panel underneath it, the colour is shifted toward black or white until it
 * separates enough; a colour that already reads is drawn untouched. On dark
 * panels a faint white ring may additionally be drawn under low-contrast text.
 */
public final class TextStroke {
    // ring offset
    private static final int DX = 1, DY = 1;
    // panels at or above this luma count as light
    private static final int LIGHT_BG = 128;
    /**
     * On a light panel, a luma gap under 70 triggers adjustment, which pushes toward a gap of 80.
     */
    private static final int PAPER_TRIGGER = 70;
    private static final int PAPER_TARGET = 80;
    /**
     * Dark panels trigger lower (45) but push further (105), so adjusted text clearly stands out.
     */
    private static final int DARK_TRIGGER = 45;
    private static final int DARK_TARGET = 105;
    // white ring gate
    private static final int SEP_SKIP = 80;
    private static final int SEP_FULL = 15;
    private static final int OVERSHOOT = 12;
    private static final int RING_VISIBLE = 18;
    private static final int WHITE_MIN = 8;
    private static final int WHITE_MAX = 24;

    private TextStroke() {}

    /**
     * Draw {@code text} at ({@code x},{@code y}) in its contrast-adjusted colour
     * over {@code bg}, with an optional white ring offset by ({@link #DX},{@link #DY}) underneath.
     */
    public static void draw(class_332 ctx, class_327 tr, String text,
                            int x, int y, int color, int bg) {
        // Alpha is stripped before adjustment; draw always paints the text fully opaque.
        int eff = readable(color & 0xFFFFFF, bg);
        int ring = ringFor(eff, bg);
        // The ring is drawn first so the text covers it, leaving it visible only at the offset.
        if (ring != 0) ctx.method_51433(tr, text, x + DX, y + DY, ring, false);
        ctx.method_51433(tr, text, x, y, 0xFF000000 | eff, false);
    }

    /** The contrast-adjusted colour {@link #draw} paints for {@code color}
     *  over {@code bg} — for consumers (the underline row) that must match
     *  the glyphs. */
    public static int effective(int color, int bg) {
        return readable(color & 0xFFFFFF, bg);
    }

    /** ITU-R BT.601 luma, 0..255. */
    private static int luma(int rgb) {
        int r = (rgb >> 16) & 0xFF, g = (rgb >> 8) & 0xFF, b = rgb & 0xFF;
        // For example, pure red 0xFF0000 gives 255*299/1000 = 76.
        return (r * 299 + g * 587 + b * 114) / 1000;
    }

    /** Largest per-channel difference between two RGB colours. */
    private static int channelDelta(int a, int b) {
        int dr = Math.abs(((a >> 16) & 0xFF) - ((b >> 16) & 0xFF));
        int dg = Math.abs(((a >> 8) & 0xFF) - ((b >> 8) & 0xFF));
        int db = Math.abs((a & 0xFF) - (b & 0xFF));
        return Math.max(dr, Math.max(dg, db));
    }

    /**
     * How readable {@code rgb} is on {@code bg}. On a light panel the luma
     * difference alone decides; on a dark panel two thirds of the largest
     * channel difference also counts, so a chromatic colour sharing the
     * panel's luma band can still read.
     */
    private static int separation(int rgb, int bg) {
        int byLuma = Math.abs(luma(rgb) - luma(bg));
        if (luma(bg) >= LIGHT_BG)
            return byLuma;
        // For example, 0xFF0000 on black has luma separation 76 but a channel separation of 170.
        return Math.max(byLuma, channelDelta(rgb, bg) * 2 / 3);
    }

    private static int mix(int a, int b, int alpha) {
        int ar = (a >> 16) & 0xFF, ag = (a >> 8) & 0xFF, ab = a & 0xFF;
        // alpha is a percentage from 0 to 100, not 0 to 255.
        int r = ar + (((b >> 16) & 0xFF) - ar) * alpha / 100;
        int g = ag + (((b >> 8) & 0xFF) - ag) * alpha / 100;
        int bl = ab + ((b & 0xFF) - ab) * alpha / 100;
        return (clamp(r) << 16) | (clamp(g) << 8) | clamp(bl);
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }
    private static int clamp01(int v) {
        return v < 0 ? 0 : (v > 100 ? 100 : v);
    }

    /**
     * Shift {@code rgb} step by step toward the contrast end (black over a
     * light panel, white over a dark one) until it separates enough. A colour
     * already readable over {@code bg} is returned unchanged.
     */
    private static int readable(int rgb, int bg) {
        int trig = luma(bg) >= LIGHT_BG ? PAPER_TRIGGER : DARK_TRIGGER;
        int targ = luma(bg) >= LIGHT_BG ? PAPER_TARGET : DARK_TARGET;
        // The trigger is lower than the target, so colours between the two stay untouched, while
        // pushed colours overshoot to the target.
        if (separation(rgb, bg) >= trig) return rgb;
        int push = luma(bg) >= LIGHT_BG ? 0x000000 : 0xFFFFFF;
        // Steps of 1%; if nothing reaches the target, pure black or white is returned.
        for (int k = 1; k <= 100; k++) {
            if (separation(mix(rgb, push, k), bg) >= targ) return mix(rgb, push, k);
        }
        return push;
    }

    /**
     * The ARGB white ring colour, or 0 for none. Skipped on light panels and
     * when the text already separates ≥ {@link #SEP_SKIP} from the panel; the
     * alpha scales between {@link #WHITE_MIN} and {@link #WHITE_MAX} as the
     * separation drops toward {@link #SEP_FULL}; and the ring must be at least
     * {@link #OVERSHOOT} brighter than the text AND ≥ {@link #RING_VISIBLE}
     * brighter than the panel.
     */
    private static int ringFor(int rgb, int bg) {
        int lb = luma(bg);
        if (lb >= LIGHT_BG) return 0;                 // light panels: no white ring
        int lt = luma(rgb);
        int sep = Math.abs(lt - lb);
        if (sep >= SEP_SKIP) return 0;                // already clear of the panel
        // For example, a separation of 40 gives need (80-40)*100/65 = 61, which gives alpha
        // 8+16*61/100 = 17.
        int need = clamp01((SEP_SKIP - sep) * 100 / (SEP_SKIP - SEP_FULL));
        int alpha = WHITE_MIN + (WHITE_MAX - WHITE_MIN) * need / 100;
        // alpha is converted from 0..255 to a percentage for mix; 17 becomes 6%.
        int lr = luma(mix(bg, 0xFFFFFF, alpha * 100 / 255));
        if (lr < lt + OVERSHOOT) return 0;            // not brighter than the text
        if (lr - lb < RING_VISIBLE) return 0;         // too faint to see on this panel
        return (alpha << 24) | 0xFFFFFF;
    }
}
