/*
 * Builds Minecraft chat components whose per-character colours depend on the wall-clock time, so
 * each call yields one animation frame and the text must be rebuilt to appear to move. Each
 * renderer walks the string one char at a time, turns a sine wave offset by the character index
 * into a 0..1 weight, maps that weight through a palette with blend, then pushes characters near a
 * sweeping beam position toward white with blendRgb. animatedTooltipLine picks a renderer from the
 * line's leading bracket or from a short label ending in a colon. Nothing is kept between calls
 * except the constant colour arrays.
 */
package cn.ixvemex.generated.mod47ef859b;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

/**
 * 骑枪「龙牙枪」专属神力文本表现层：变色/放光。
 */
public final class RhongomyniadDivineText {
    /**
     * Cycled at both ends of animatedTitle; the index arithmetic there follows this array's
     * length.
     */
    private static final String[] TITLE_SIGILS = {"◈", "✦", "❖", "✧"};

    /**
     * Colours as {r, g, b} in 0..255; blend and blendRgb read indices 0 to 2, so each array must
     * hold three entries.
     */
    private static final int[] PEARL_WHITE = {0xFF, 0xFC, 0xEE};
    private static final int[] IMPERIAL_GOLD = {0xFF, 0xD8, 0x5A};
    private static final int[] DEEP_GOLD = {0xE8, 0xAE, 0x2E};
    private static final int[] CELESTIAL_AZURE = {0x90, 0xE6, 0xFF};
    private static final int[] STARLIGHT_PURE = {0xFF, 0xFF, 0xFF};

    /**
     * Softer colours used only by renderLoreBodyLine.
     */
    private static final int[] LORE_IVORY = {0xFA, 0xF3, 0xDF};
    private static final int[] LORE_GOLD = {0xF8, 0xDA, 0x7A};
    private static final int[] LORE_AZURE = {0xB8, 0xEE, 0xFF};

    private RhongomyniadDivineText() {
    }

    public static Component animatedTitle(String text) {
        if (text == null || text.isEmpty()) {
            return Component.empty();
        }
        // Seconds as a double; every phase below derives from it, so the frame depends only on
        // when the call is made.
        final double t = System.currentTimeMillis() / 1000.0;
        // The count is taken as a long so it does not saturate, and floorMod keeps the index in
        // 0..3; the tail sigil is always two steps ahead of the lead one.
        final int sigilIndex = (int) Math.floorMod((long) (t * 2.2), (long) TITLE_SIGILS.length);
        final int sigilTailIndex = Math.floorMod(sigilIndex + 2, TITLE_SIGILS.length);
        // The pulse runs 0..1 with a period of about 2.09 s; the lead and tail sigils blend in
        // opposite directions, so when one is gold the other is azure.
        final float sigilPulse = (float) (0.5 + 0.5 * Math.sin(t * 3.0));
        final int leadSigilColor = blend(IMPERIAL_GOLD, CELESTIAL_AZURE, sigilPulse);
        final int tailSigilColor = blend(CELESTIAL_AZURE, IMPERIAL_GOLD, sigilPulse);

        MutableComponent root = Component.literal(TITLE_SIGILS[sigilIndex] + " ")
                .setStyle(Style.EMPTY.withColor(leadSigilColor).withBold(true));

        final int length = text.length();
        // The sweep repeats about every 2.38 s and spans -3.5 to length+3.5, so the beam enters
        // and leaves off the text; for length 6 at progress 0.5 it sits on char 3.
        final double beamProgress = (t * 0.42) % 1.0;
        final double beamPos = beamProgress * (length + 7.0) - 3.5;
        for (int i = 0; i < length; i++) {
            // The phase falls as i rises, so the colour crest travels toward later characters as
            // time passes.
            final double wave = 0.5 + 0.5 * Math.sin(t * 2.35 - i * 0.36);
            final float w = smoothstep(wave);
            final int baseColor = towerPalette(w);
            final double dist = Math.abs(i - beamPos);
            // The glow falls linearly from 1 at the beam centre to 0 at distance 2.2 and is then
            // squared; at distance 1.1 it is 0.25, which gives 22% white.
            float beam = (float) Math.max(0.0, 1.0 - dist / 2.2);
            beam *= beam;
            final int color = blendRgb(baseColor, STARLIGHT_PURE, beam * 0.88f);
            final boolean bold = true;
            // The squared beam exceeds 0.62 only within about 0.47 of the centre, so at most one
            // character is italic.
            final boolean italic = beam > 0.62f;

            root.append(Component.literal(String.valueOf(text.charAt(i)))
                    .setStyle(Style.EMPTY.withColor(color).withBold(bold).withItalic(italic)));
        }

        root.append(Component.literal(" " + TITLE_SIGILS[sigilTailIndex])
                .setStyle(Style.EMPTY.withColor(tailSigilColor).withBold(true)));
        return root;
    }

    public static Component animatedScytheTitle(String text) {
        if (text == null || text.isEmpty()) {
            return Component.empty();
        }
        final double t = System.currentTimeMillis() / 1000.0;
        // Blue and cyan used only by this title's palette.
        final int[] reaperBlue = {0x48, 0x9C, 0xFF};
        final int[] reaperCyan = {0x98, 0xF4, 0xFF};
        final float pulse = (float) (0.5 + 0.5 * Math.sin(t * 3.4));
        final int frameA = blend(reaperCyan, IMPERIAL_GOLD, pulse);
        final int frameB = blend(IMPERIAL_GOLD, reaperCyan, pulse);
        MutableComponent out = Component.literal("☾ ").setStyle(Style.EMPTY.withColor(frameA).withBold(true));
        final int n = text.length();
        // Uses the same sweep scheme as animatedTitle's beam, with a period of about 1.92 s.
        final double slash = (t * 0.52 % 1.0) * (n + 7.0) - 3.5;
        for (int i = 0; i < n; i++) {
            final float w = smoothstep(0.5 + 0.5 * Math.sin(t * 2.6 - i * 0.38));
            // Two halves: w 0..0.5 runs blue to cyan and 0.5..1 runs cyan to gold; w = 0.75 gives
            // the midpoint of cyan and gold.
            final int base = w < 0.5f
                    ? blend(reaperBlue, reaperCyan, w * 2f)
                    : blend(reaperCyan, IMPERIAL_GOLD, (w - 0.5f) * 2f);
            final double dist = Math.abs(i - slash);
            final float edge = (float) Math.max(0.0, 1.0 - dist / 2.1);
            // The edge is squared and capped at 90% white; italic applies within about 0.88 of the
            // slash.
            final int c = blendRgb(base, STARLIGHT_PURE, edge * edge * 0.9f);
            out.append(Component.literal(String.valueOf(text.charAt(i)))
                    .setStyle(Style.EMPTY.withColor(c).withBold(true).withItalic(edge > 0.58f)));
        }
        out.append(Component.literal(" ☽").setStyle(Style.EMPTY.withColor(frameB).withBold(true)));
        return out;
    }

    /** 描述行逐字变色与放光 */
    public static Component animatedTooltipLine(String line, int lineIndex) {
        if (line == null || line.isEmpty()) {
            return Component.empty();
        }
        final double t = System.currentTimeMillis() / 1000.0;
        // A banner needs both 『 and 』; a line that only opens with 『 falls through to the later
        // checks, and the colon test runs only after the bracket forms.
        if (line.startsWith("『") && line.endsWith("』")) {
            return renderBannerLine(line, t);
        }
        if (line.startsWith("「") || line.startsWith("\"")) {
            return renderChantLine(line, lineIndex, t);
        }
        if (line.startsWith("【") || line.startsWith("[")) {
            return renderControlLine(line, t);
        }
        final int colonAt = findParamColon(line);
        // Colon labels count only on the first nine lines (index 0 to 8); later lines that have a
        // colon render as body text.
        if (colonAt > 0 && lineIndex <= 8) {
            return renderParameterLine(line, colonAt, lineIndex, t);
        }
        return renderLoreBodyLine(line, lineIndex, t);
    }

    /** 描述正文：缓柔流光 + 周期微光扫过，不刺眼 */
    private static MutableComponent renderLoreBodyLine(String line, int lineIndex, double t) {
        MutableComponent out = Component.empty();
        final int n = line.length();
        // The per-line offset puts adjacent lines out of step, so the waves cascade down the
        // tooltip.
        final double phase = t * 1.1 - lineIndex * 0.28;
        // Breath stays in 0.93..1.0 and is applied through scaleRgb, so it only ever dims the line
        // slightly.
        final float breath = (float) (0.93 + 0.07 * Math.sin(t * 0.95 - lineIndex * 0.15));
        // Java's % keeps the sign, so the +1.0 and second % bring negative phases into 0..1. The
        // shimmer spans -7 to n+7 and repeats about every 4.5 s.
        final double shimmer = ((t * 0.22 - lineIndex * 0.06) % 1.0 + 1.0) % 1.0 * (n + 14.0) - 7.0;
        for (int i = 0; i < n; i++) {
            final float w = smoothstep(0.5 + 0.5 * Math.sin(phase - i * 0.13));
            final int base;
            // The split at 0.52 means w = 0.26 is halfway from ivory to gold and w = 0.76 is
            // halfway from gold to azure.
            if (w < 0.52f) {
                base = blend(LORE_IVORY, LORE_GOLD, w / 0.52f);
            } else {
                base = blend(LORE_GOLD, LORE_AZURE, (w - 0.52f) / 0.48f);
            }
            final double dist = Math.abs(i - shimmer);
            final float gleam = (float) Math.max(0.0, 1.0 - dist / 3.2);
            // The gleam peaks at 42% white, gentler than the title beams.
            final int lit = blendRgb(base, STARLIGHT_PURE, gleam * gleam * 0.42f);
            out.append(Component.literal(String.valueOf(line.charAt(i)))
                    .setStyle(Style.EMPTY.withColor(scaleRgb(lit, breath))));
        }
        return out;
    }

    private static int findParamColon(String line) {
        // A full-width colon is accepted at index 1..8 and is checked first; if it sits too late,
        // an ASCII colon at index 1..16 can still qualify. Index 0 is excluded, and -1 means no
        // label.
        final int zh = line.indexOf('：');
        if (zh > 0 && zh <= 8) {
            return zh;
        }
        final int en = line.indexOf(':');
        if (en > 0 && en <= 16) {
            return en;
        }
        return -1;
    }

    private static MutableComponent renderBannerLine(String line, double t) {
        final int n = line.length();
        // The +0.25 shifts this sweep's phase; it spans -4 to n+4 with a 2.6 falloff.
        final double beam = ((t * 0.36 + 0.25) % 1.0) * (n + 8.0) - 4.0;
        MutableComponent out = Component.literal("✦ ").setStyle(Style.EMPTY
                .withColor(blend(IMPERIAL_GOLD, PEARL_WHITE, (float) (0.5 + 0.5 * Math.sin(t * 2.8))))
                .withBold(true));
        for (int i = 0; i < n; i++) {
            final float w = smoothstep(0.5 + 0.5 * Math.sin(t * 1.9 - i * 0.24));
            final int base = towerPalette(w);
            final double dist = Math.abs(i - beam);
            final float hit = (float) Math.max(0.0, 1.0 - dist / 2.6);
            final int c = blendRgb(base, STARLIGHT_PURE, hit * hit * 0.8f);
            out.append(Component.literal(String.valueOf(line.charAt(i)))
                    .setStyle(Style.EMPTY.withColor(c).withBold(true).withItalic(true)));
        }
        // The closing sigil uses cos where the opening one uses sin, so the two ends pulse a
        // quarter-cycle apart.
        out.append(Component.literal(" ✦").setStyle(Style.EMPTY
                .withColor(blend(CELESTIAL_AZURE, PEARL_WHITE, (float) (0.5 + 0.5 * Math.cos(t * 2.8))))
                .withBold(true)));
        return out;
    }

    private static MutableComponent renderParameterLine(String line, int colonAt, int lineIndex, double t) {
        MutableComponent out = Component.empty();
        final int n = line.length();
        for (int i = 0; i < n; i++) {
            final float w = smoothstep(0.5 + 0.5 * Math.sin(t * 1.55 - lineIndex * 0.35 - i * 0.16));
            // The colon itself belongs to the bold gold label, which goes at most 55% toward pearl
            // white; the value after it is not bold and goes at most 72% toward azure.
            if (i <= colonAt) {
                final int c = blend(IMPERIAL_GOLD, PEARL_WHITE, w * 0.55f);
                out.append(Component.literal(String.valueOf(line.charAt(i)))
                        .setStyle(Style.EMPTY.withColor(c).withBold(true)));
            } else {
                final int c = blend(PEARL_WHITE, CELESTIAL_AZURE, w * 0.72f);
                out.append(Component.literal(String.valueOf(line.charAt(i)))
                        .setStyle(Style.EMPTY.withColor(c)));
            }
        }
        return out;
    }

    private static MutableComponent renderChantLine(String line, int lineIndex, double t) {
        MutableComponent out = Component.empty();
        final int n = line.length();
        // The lineIndex offset staggers the beam from line to line; the sweep spans -5 to n+5.
        final double beam = ((t * 0.30 + lineIndex * 0.11) % 1.0) * (n + 10.0) - 5.0;
        for (int i = 0; i < n; i++) {
            final float w = smoothstep(0.5 + 0.5 * Math.sin(t * 1.75 - i * 0.20));
            final int base = blend(CELESTIAL_AZURE, PEARL_WHITE, w);
            final double dist = Math.abs(i - beam);
            final float hit = (float) Math.max(0.0, 1.0 - dist / 2.8);
            final int c = blendRgb(base, STARLIGHT_PURE, hit * hit * 0.75f);
            out.append(Component.literal(String.valueOf(line.charAt(i)))
                    .setStyle(Style.EMPTY.withColor(c).withItalic(true).withBold(hit > 0.65f)));
        }
        return out;
    }

    private static MutableComponent renderControlLine(String line, double t) {
        MutableComponent out = Component.empty();
        // The max picks whichever closing bracket appears later, so a 【 line closed by ] still
        // works; -1 only when neither appears.
        final int bracketEnd = Math.max(line.indexOf('】'), line.indexOf(']'));
        for (int i = 0; i < line.length(); i++) {
            final float w = smoothstep(0.5 + 0.5 * Math.sin(t * 2.1 - i * 0.18));
            final int base = blend(IMPERIAL_GOLD, PEARL_WHITE, w * 0.68f);
            // Without a closing bracket, the first four characters are bold.
            final boolean glow = bracketEnd < 0 ? i < 4 : i <= bracketEnd;
            out.append(Component.literal(String.valueOf(line.charAt(i)))
                    .setStyle(Style.EMPTY.withColor(base).withBold(glow)));
        }
        return out;
    }

    /**
     * Three segments meet at 0.34 and 0.67; t = 0.5 gives a weight of about 0.485 from gold to
     * deep gold.
     */
    private static int towerPalette(float t) {
        if (t < 0.34f) {
            return blend(PEARL_WHITE, IMPERIAL_GOLD, t / 0.34f);
        }
        if (t < 0.67f) {
            return blend(IMPERIAL_GOLD, DEEP_GOLD, (t - 0.34f) / 0.33f);
        }
        return blend(DEEP_GOLD, CELESTIAL_AZURE, (t - 0.67f) / 0.33f);
    }

    /**
     * Clamps to 0..1, then applies 3c² − 2c³, which flattens both ends; x = 0.25 gives 0.15625.
     */
    private static float smoothstep(double x) {
        final double c = Math.max(0.0, Math.min(1.0, x));
        return (float) (c * c * (3.0 - 2.0 * c));
    }

    /**
     * Clamping t makes out-of-range weights snap to an endpoint; the result is packed 0xRRGGBB
     * with no alpha bits.
     */
    private static int blend(int[] a, int[] b, float t) {
        final float c = Math.max(0f, Math.min(1f, t));
        final int r = Math.round(a[0] + (b[0] - a[0]) * c);
        final int g = Math.round(a[1] + (b[1] - a[1]) * c);
        final int bl = Math.round(a[2] + (b[2] - a[2]) * c);
        return (r << 16) | (g << 8) | bl;
    }

    /**
     * Same interpolation as blend, but it starts from an already packed colour, so a blended
     * result can be lit further.
     */
    private static int blendRgb(int rgb, int[] target, float t) {
        final float c = Math.max(0f, Math.min(1f, t));
        final int r0 = (rgb >> 16) & 0xFF;
        final int g0 = (rgb >> 8) & 0xFF;
        final int b0 = rgb & 0xFF;
        final int r = Math.round(r0 + (target[0] - r0) * c);
        final int g = Math.round(g0 + (target[1] - g0) * c);
        final int b = Math.round(b0 + (target[2] - b0) * c);
        return (r << 16) | (g << 8) | b;
    }

    /**
     * Each channel is scaled, and the min caps factors above 1 at 255; the breath factors used
     * here stay below 1.
     */
    private static int scaleRgb(int rgb, float factor) {
        final int r = Math.min(255, Math.round(((rgb >> 16) & 0xFF) * factor));
        final int g = Math.min(255, Math.round(((rgb >> 8) & 0xFF) * factor));
        final int b = Math.min(255, Math.round((rgb & 0xFF) * factor));
        return (r << 16) | (g << 8) | b;
    }

}
