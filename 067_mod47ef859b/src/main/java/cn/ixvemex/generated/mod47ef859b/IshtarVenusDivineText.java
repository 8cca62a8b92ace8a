/*
 * Builds colored tooltip text whose colors follow the wall clock, so repeated calls with the same
 * string yield successive animation frames. animatedTitle frames a title with rotating sigils and
 * sweeps a white highlight across its characters. animatedTooltipLine picks a style from a line's
 * leading bracket or quote, or from a short key-and-colon prefix, and otherwise falls back to
 * prose. Every renderer feeds sine waves through smoothstep into blends of the fixed RGB triples,
 * and blend and blendRgb pack each result as a 0xRRGGBB int for Style.withColor.
 */
package cn.ixvemex.generated.mod47ef859b;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

/**
 * Animated tooltip typography for {@link IshtarVenusItem}: solar cream, Venus gold, magenta plasma and lapis tones.
 */
public final class IshtarVenusDivineText {
    /**
     * One index picks from both arrays, so they must stay the same length. The right array is the
     * left reversed, so the two sigils mirror each other.
     */
    private static final String[] LEFT_SIGILS = {"✶", "✦", "❂", "✧"};
    private static final String[] RIGHT_SIGILS = {"✧", "❂", "✦", "✶"};
    /**
     * Colors are {red, green, blue} triples in 0..255; blend and blendRgb read indexes 0 to 2.
     */
    private static final int[] VENUS_GOLD = {0xFF, 0xD8, 0x4A};
    private static final int[] SOLAR_CREAM = {0xFF, 0xF4, 0xB8};
    private static final int[] MAGENTA_PLASMA = {0xFF, 0x5C, 0xD8};
    private static final int[] COSMIC_CYAN = {0x6A, 0xD4, 0xFF};
    private static final int[] LAPIS_GLOW = {0x78, 0xA8, 0xFF};
    private static final int[] STAR_CORE = {0xFF, 0xFF, 0xFF};
    /** Body copy — softer cream with faint gold warmth. */
    private static final int[] LORE_CREAM = {0xFE, 0xF2, 0xDF};
    private static final int[] LORE_GOLD = {0xFF, 0xD8, 0x6A};
    private static final int[] LORE_ROSE = {0xFF, 0x9C, 0xE2};

    private IshtarVenusDivineText() {
    }

    public static Component animatedTitle(String plainTitle) {
        if (plainTitle == null || plainTitle.isEmpty()) {
            return Component.empty();
        }
        // Time is read on every call, so the animation advances only as often as the tooltip is
        // rebuilt.
        long ms = System.currentTimeMillis();
        double t = ms / 1000.0;
        // The sigil changes 2.1 times per second. The count is taken as a long so it does not
        // saturate, and floorMod keeps the index within 0..3.
        int sigilIdx = (int) Math.floorMod((long) (t * 2.1), (long) LEFT_SIGILS.length);
        // sigilPulse swings through 0..1 with a period of 2π/3, about 2.1 seconds, and drives both
        // sigil colors.
        float sigilPulse = (float) (0.5 + 0.5 * Math.sin(t * 3.0));
        int sigilL = blend(VENUS_GOLD, MAGENTA_PLASMA, sigilPulse);
        int sigilR = blend(MAGENTA_PLASMA, COSMIC_CYAN, sigilPulse);

        MutableComponent out = Component.literal(LEFT_SIGILS[sigilIdx] + " ")
                .setStyle(Style.EMPTY.withColor(sigilL).withBold(true));

        int n = plainTitle.length();
        // meteor is a 0..1 sawtooth that repeats about every 2.08 seconds. meteorX maps it to
        // -4..n+4 so the highlight enters and leaves beyond both ends; for n = 10 and meteor 0.5,
        // meteorX is 0.5 × 18 − 4 = 5.
        double meteor = t * 0.48 % 1.0;
        double meteorX = (meteor * (n + 8.0)) - 4.0;

        for (int i = 0; i < n; i++) {
            // Each character lags its left neighbour by 0.34 radians, so the color wave travels
            // along the title.
            double phase = t * 2.4 - i * 0.34;
            float w = smoothstep(0.5 + 0.5 * Math.sin(phase));
            int col = venusPalette(w);
            double dist = Math.abs(i - meteorX);
            // sparkle falls linearly from 1 at the meteor to 0 at 2.3 characters away, then is
            // squared. One character away gives 1 − 1/2.3 ≈ 0.565, squared ≈ 0.32, and the italic
            // threshold 0.55 is only passed within about 0.59 characters.
            float sparkle = (float) Math.max(0.0, 1.0 - dist / 2.3);
            sparkle *= sparkle;
            col = blendRgb(col, STAR_CORE, sparkle * 0.9f);
            out.append(Component.literal(String.valueOf(plainTitle.charAt(i)))
                    .setStyle(Style.EMPTY.withColor(col).withBold(true)
                            .withItalic(sparkle > 0.55f)));
        }

        out.append(Component.literal(" " + RIGHT_SIGILS[sigilIdx])
                .setStyle(Style.EMPTY.withColor(sigilR).withBold(true)));
        return out;
    }

    /**
     * The checks run in order, so a line wrapped in 『』 is a banner even if it holds a colon. row
     * shifts the phase so neighbouring lines pulse out of step.
     */
    public static Component animatedTooltipLine(String raw, int row) {
        if (raw == null || raw.isEmpty()) {
            return Component.empty();
        }
        long ms = System.currentTimeMillis();
        double t = ms / 1000.0;

        if (raw.startsWith("『") && raw.endsWith("』")) {
            return renderBannerLine(raw, t);
        }
        if (raw.startsWith("「") || raw.startsWith("\"")) {
            return renderChantLine(raw, t);
        }
        if (raw.startsWith("【") || raw.startsWith("[")) {
            return renderHeaderLine(raw, t, row);
        }

        // A full-width colon is taken first, and the ASCII colon is searched only when none
        // exists. A colon at index 0 or beyond 18 is not a key, so "Rank: A" is styled as a stat
        // while a long sentence with a late colon stays prose.
        int colon = raw.indexOf('：');
        if (colon < 0) {
            colon = raw.indexOf(':');
        }
        if (colon > 0 && colon <= 18) {
            return renderStatLine(raw, colon, t, row);
        }

        return renderLoreProse(raw, t, row);
    }

    private static Component renderBannerLine(String raw, double t) {
        MutableComponent line = Component.empty();
        int n = raw.length();
        // crest sweeps from -3 to n+3 about every 2.4 seconds, giving banners a white highlight
        // like the title's meteor.
        double crest = (t * 0.42 % 1.0) * (n + 6.0) - 3.0;
        for (int i = 0; i < n; i++) {
            float w = smoothstep(0.5 + 0.5 * Math.sin(t * 2.3 - i * 0.28));
            int base = venusPalette(w);
            float spark = (float) Math.max(0.0, 1.0 - Math.abs(i - crest) / 2.5);
            int col = blendRgb(base, STAR_CORE, spark * spark * 0.85f);
            line.append(Component.literal(String.valueOf(raw.charAt(i)))
                    .setStyle(Style.EMPTY.withColor(col).withBold(true)));
        }
        return line;
    }

    private static Component renderChantLine(String raw, double t) {
        MutableComponent line = Component.empty();
        int n = raw.length();
        for (int i = 0; i < n; i++) {
            float w = smoothstep(0.5 + 0.5 * Math.sin(t * 2.5 - i * 0.24));
            // Scaling w by 0.62 caps the shift at 62% magenta, so chant lines stay closer to
            // cream.
            int col = blend(SOLAR_CREAM, MAGENTA_PLASMA, w * 0.62f);
            line.append(Component.literal(String.valueOf(raw.charAt(i)))
                    .setStyle(Style.EMPTY.withColor(col).withItalic(true)));
        }
        return line;
    }

    private static Component renderHeaderLine(String raw, double t, int row) {
        // The color depends only on time and row, so a header's whole text changes as one.
        float w = smoothstep(0.5 + 0.5 * Math.sin(t * 2.1 - row * 0.55));
        int col = blend(VENUS_GOLD, LORE_ROSE, w);
        return Component.literal(raw).setStyle(Style.EMPTY.withColor(col).withBold(true));
    }

    private static Component renderStatLine(String raw, int colon, double t, int row) {
        // The key keeps its colon and the value starts right after it; a trailing colon gives an
        // empty value. The value's wave leads the key's by 1.2 radians, so the two halves peak at
        // different times.
        String key = raw.substring(0, colon + 1);
        String val = raw.substring(colon + 1);
        float wk = smoothstep(0.5 + 0.5 * Math.sin(t * 2.0 - row * 0.45));
        float wv = smoothstep(0.5 + 0.5 * Math.sin(t * 2.2 - row * 0.45 + 1.2));
        int keyCol = blend(VENUS_GOLD, MAGENTA_PLASMA, wk * 0.65f);
        int valCol = blend(LORE_CREAM, COSMIC_CYAN, wv * 0.45f);
        return Component.literal(key).setStyle(Style.EMPTY.withColor(keyCol).withBold(true))
                .append(Component.literal(val).setStyle(Style.EMPTY.withColor(valCol)));
    }

    /**
     * Story / flavor paragraphs: each glyph breathes cream → gold → rose.
     */
    private static Component renderLoreProse(String raw, double t, int row) {
        MutableComponent line = Component.empty();
        int n = raw.length();
        double breathe = 0.5 + 0.5 * Math.sin(t * 1.7 - row * 0.52);
        for (int i = 0; i < n; i++) {
            float w = smoothstep(0.5 + 0.5 * Math.sin(t * 1.85 - i * 0.13 - row * 0.4));
            int col;
            // w is split at 0.52 and each half is rescaled to 0..1. The lower half moves cream at
            // most 65% toward gold, the upper moves gold at most 58% toward rose.
            if (w < 0.52f) {
                float u = w / 0.52f;
                col = blend(LORE_CREAM, LORE_GOLD, u * 0.65f);
            } else {
                float u = (w - 0.52f) / 0.48f;
                col = blend(LORE_GOLD, LORE_ROSE, u * 0.58f);
            }
            // The whole line breathes toward white by at most 14%, at the same strength for every
            // character.
            float dim = (float) (breathe * 0.14);
            col = blendRgb(col, STAR_CORE, dim);
            line.append(Component.literal(String.valueOf(raw.charAt(i)))
                    .setStyle(Style.EMPTY.withColor(col)));
        }
        return line;
    }

    /**
     * Piecewise gradient over 0..1: cream to gold up to 0.36, gold to magenta up to 0.72, then
     * magenta to lapis. For example, x = 0.54 gives (0.54 − 0.36)/0.36 = 0.5, halfway from gold to
     * magenta.
     */
    private static int venusPalette(float x) {
        if (x < 0.36f) {
            return blend(SOLAR_CREAM, VENUS_GOLD, x / 0.36f);
        }
        if (x < 0.72f) {
            return blend(VENUS_GOLD, MAGENTA_PLASMA, (x - 0.36f) / 0.36f);
        }
        return blend(MAGENTA_PLASMA, LAPIS_GLOW, (x - 0.72f) / 0.28f);
    }

    /**
     * Clamps to 0..1, then applies 3c² − 2c³, which flattens the sine near its ends. 0.5 stays
     * 0.5, while 0.25 becomes 0.0625 × 2.5 = 0.15625.
     */
    private static float smoothstep(double v) {
        float c = (float) Math.max(0.0, Math.min(1.0, v));
        return c * c * (3f - 2f * c);
    }

    /**
     * The factor is clamped to 0..1 and each channel is rounded, so inputs in 0..255 stay within
     * one byte and the shifted channels never overlap.
     */
    private static int blend(int[] a, int[] b, float x) {
        float t = Math.max(0f, Math.min(1f, x));
        int r = Math.round(a[0] + (b[0] - a[0]) * t);
        int g = Math.round(a[1] + (b[1] - a[1]) * t);
        int bl = Math.round(a[2] + (b[2] - a[2]) * t);
        return (r << 16) | (g << 8) | bl;
    }

    /**
     * Unpacks an already packed color into channels first, so a palette result can be blended
     * again toward a triple.
     */
    private static int blendRgb(int rgb, int[] b, float x) {
        float t = Math.max(0f, Math.min(1f, x));
        int ar = (rgb >> 16) & 255;
        int ag = (rgb >> 8) & 255;
        int ab = rgb & 255;
        int r = Math.round(ar + (b[0] - ar) * t);
        int g = Math.round(ag + (b[1] - ag) * t);
        int bl = Math.round(ab + (b[2] - ab) * t);
        return (r << 16) | (g << 8) | bl;
    }
}
