/*
 * Builds animated, per-character coloured chat components for an item name and its tooltip lines,
 * recomputing every colour from the wall clock on each call so that repeated rendering shows
 * motion. animatedTooltipLine sorts a line by its shape into banner, chant, header, key-value stat
 * or prose, and hands it to the matching render helper. Each helper feeds sine waves over time and
 * character or line index through smoothstep, then mixes the fixed palette triples with blend or
 * blendRgb. The class holds no mutable state, so calls can come in any order.
 */
package cn.ixvemex.generated.mod47ef859b;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

public final class LionKingRhongomyniadDivineText {
    /**
     * RIGHT_SIGILS mirrors LEFT_SIGILS, and both are read with one index taken modulo
     * LEFT_SIGILS.length, so the right array must be at least as long as the left.
     */
    private static final String[] LEFT_SIGILS = {"♛", "✦", "❖", "✧"};
    private static final String[] RIGHT_SIGILS = {"✧", "❖", "✦", "♛"};

    /**
     * Palette entries are {red, green, blue} triples in 0..255; blend reads indices 0 to 2 and
     * packs them into 0xRRGGBB, so a channel outside that range would spill into its neighbour's
     * bits.
     */
    private static final int[] ALABASTER_WHITE = {255, 254, 250};
    private static final int[] SOLAR_GOLD = {255, 220, 98};
    private static final int[] IMPERIAL_AMBER = {255, 180, 56};
    private static final int[] SACRED_PALEGOLD = {255, 243, 196};
    private static final int[] CELESTIAL_ROSE = {255, 210, 184};
    private static final int[] STAR_CORE = {255, 255, 255};
    private static final int[] LORE_IVORY = {252, 246, 232};
    private static final int[] LORE_GOLD = {255, 220, 116};
    private static final int[] LORE_ROSE = {255, 214, 196};

    private LionKingRhongomyniadDivineText() {}

    public static Component animatedTitle(String text) {
        if (text == null || text.isEmpty()) {
            return Component.empty();
        }
        double nowSec = System.currentTimeMillis() / 1000.0;
        // The sigil advances 1.9 times per second. The count is taken as a long so it does not
        // saturate, and floorMod keeps the index valid.
        int sigilIdx = (int) Math.floorMod((long) (nowSec * 1.9), (long) LEFT_SIGILS.length);
        // sigilWave swings between 0 and 1 about every 2.24 s, and the two sigils blend in
        // opposite directions, so one is gold while the other is white.
        float sigilWave = (float) (0.5 + 0.5 * Math.sin(nowSec * 2.8));
        int leftCol = blend(SOLAR_GOLD, ALABASTER_WHITE, sigilWave);
        int rightCol = blend(ALABASTER_WHITE, SOLAR_GOLD, sigilWave);

        MutableComponent out = Component.literal(LEFT_SIGILS[sigilIdx] + " ")
                .setStyle(Style.EMPTY.withColor(leftCol).withBold(true));
        int len = text.length();
        double beamCycle = (nowSec * 0.45) % 1.0;
        // The beam sweeps from -4 to len+4 every 1/0.45 ≈ 2.2 s, so its glow fades in and out past
        // the text ends; for len 10 at mid-cycle, beamPos = 0.5*18-4 = 5.
        double beamPos = beamCycle * (len + 8.0) - 4.0;

        for (int i = 0; i < len; i++) {
            // Subtracting i*0.34 shifts each character's phase, which makes the colour wave travel
            // along the text.
            double raw = 0.5 + 0.5 * Math.sin(nowSec * 2.2 - i * 0.34);
            float wave = smoothstep(raw);
            int baseColor = sovereignPalette(wave);
            double dist = Math.abs(i - beamPos);
            float flash = (float) Math.max(0.0, 1.0 - dist / 2.4);
            // Squaring sharpens the falloff: at distance 1.2, flash is 0.5 before and 0.25 after.
            // Italics switch on only within about 0.57 characters of the beam centre.
            flash *= flash;
            int finalColor = blendRgb(baseColor, STAR_CORE, flash * 0.92f);
            out.append(Component.literal(String.valueOf(text.charAt(i)))
                    .setStyle(Style.EMPTY.withColor(finalColor).withBold(true).withItalic(flash > 0.58f)));
        }
        out.append(Component.literal(" " + RIGHT_SIGILS[sigilIdx])
                .setStyle(Style.EMPTY.withColor(rightCol).withBold(true)));
        return out;
    }

    /**
     * lineIndex offsets the wave phases, so neighbouring lines pulse out of step.
     */
    public static Component animatedTooltipLine(String line, int lineIndex) {
        if (line == null || line.isEmpty()) {
            return Component.empty();
        }
        double nowSec = System.currentTimeMillis() / 1000.0;
        // Order matters: a banner needs both its brackets, and a quote- or bracket-led line is
        // styled by its prefix even when it contains a colon.
        if (line.startsWith("『") && line.endsWith("』")) {
            return renderBannerLine(line, nowSec);
        }
        if (line.startsWith("「") || line.startsWith("\"")) {
            return renderChantLine(line, nowSec);
        }
        if (line.startsWith("【") || line.startsWith("[")) {
            return renderHeaderLine(line, nowSec, lineIndex);
        }
        // The full-width colon is tried before the ASCII one. The stat style applies only when the
        // colon sits at index 1..18; "Damage: 47" splits at index 6.
        int colonIdx = line.indexOf('：');
        if (colonIdx < 0) {
            colonIdx = line.indexOf(':');
        }
        if (colonIdx > 0 && colonIdx <= 18) {
            return renderStatLine(line, colonIdx, nowSec, lineIndex);
        }
        return renderLoreProse(line, nowSec, lineIndex);
    }

    private static Component renderBannerLine(String line, double nowSec) {
        MutableComponent out = Component.empty();
        int len = line.length();
        // The crest sweeps from -3 to len+3 about every 2.6 s.
        double crest = (nowSec * 0.38) % 1.0 * (len + 6.0) - 3.0;
        for (int i = 0; i < len; i++) {
            float wave = smoothstep(0.5 + 0.5 * Math.sin(nowSec * 2.1 - i * 0.28));
            int base = sovereignPalette(wave);
            float flash = (float) Math.max(0.0, 1.0 - Math.abs(i - crest) / 2.6);
            int col = blendRgb(base, STAR_CORE, flash * flash * 0.85f);
            out.append(Component.literal(String.valueOf(line.charAt(i)))
                    .setStyle(Style.EMPTY.withColor(col).withBold(true)));
        }
        return out;
    }

    private static Component renderChantLine(String line, double nowSec) {
        MutableComponent out = Component.empty();
        int len = line.length();
        for (int i = 0; i < len; i++) {
            float wave = smoothstep(0.5 + 0.5 * Math.sin(nowSec * 2.4 - i * 0.24));
            // Scaling by 0.72 keeps chant characters at most 72% of the way from white to gold.
            int col = blend(ALABASTER_WHITE, SOLAR_GOLD, wave * 0.72f);
            out.append(Component.literal(String.valueOf(line.charAt(i)))
                    .setStyle(Style.EMPTY.withColor(col).withItalic(true)));
        }
        return out;
    }

    private static Component renderHeaderLine(String line, double nowSec, int lineIndex) {
        // The whole header takes one colour, which varies only with time and lineIndex.
        float wave = smoothstep(0.5 + 0.5 * Math.sin(nowSec * 2.0 - lineIndex * 0.55));
        int col = blend(SOLAR_GOLD, SACRED_PALEGOLD, wave);
        return Component.literal(line).setStyle(Style.EMPTY.withColor(col).withBold(true));
    }

    private static Component renderStatLine(String line, int colonIdx, double nowSec, int lineIndex) {
        // The key keeps the colon, so "Damage: 47" becomes "Damage:" and " 47".
        String keyPart = line.substring(0, colonIdx + 1);
        String valPart = line.substring(colonIdx + 1);
        float wKey = smoothstep(0.5 + 0.5 * Math.sin(nowSec * 1.9 - lineIndex * 0.45));
        // The extra 1.1 radian offset and the different frequency keep the value colour out of
        // step with the key.
        float wVal = smoothstep(0.5 + 0.5 * Math.sin(nowSec * 2.2 - lineIndex * 0.45 + 1.1));
        int keyCol = blend(IMPERIAL_AMBER, SOLAR_GOLD, wKey);
        int valCol = blend(LORE_IVORY, SACRED_PALEGOLD, wVal);
        return Component.literal(keyPart).setStyle(Style.EMPTY.withColor(keyCol).withBold(true))
                .append(Component.literal(valPart).setStyle(Style.EMPTY.withColor(valCol)));
    }

    private static Component renderLoreProse(String line, double nowSec, int lineIndex) {
        MutableComponent out = Component.empty();
        int len = line.length();
        // verticalPulse is shared by every character in the line and lifts it toward white by at
        // most 16%.
        double verticalPulse = 0.5 + 0.5 * Math.sin(nowSec * 1.65 - lineIndex * 0.52);
        for (int i = 0; i < len; i++) {
            float wave = smoothstep(0.5 + 0.5 * Math.sin(nowSec * 1.75 - i * 0.12 - lineIndex * 0.4));
            int col;
            if (wave < 0.55f) {
                // For example, wave 0.275 gives a mix factor of 0.275/0.55*0.65 = 0.325 from ivory
                // toward gold.
                col = blend(LORE_IVORY, LORE_GOLD, wave / 0.55f * 0.65f);
            } else {
                col = blend(LORE_GOLD, LORE_ROSE, (wave - 0.55f) / 0.45f * 0.50f);
            }
            col = blendRgb(col, STAR_CORE, (float) (verticalPulse * 0.16));
            out.append(Component.literal(String.valueOf(line.charAt(i))).setStyle(Style.EMPTY.withColor(col)));
        }
        return out;
    }

    /**
     * The curve has three linear segments split at 0.38 and 0.74, and each segment's t is rescaled
     * to 0..1 by its width; t 0.56 gives 0.18/0.36 = 0.5, halfway from pale gold to solar gold.
     */
    private static int sovereignPalette(float t) {
        if (t < 0.38f) {
            return blend(ALABASTER_WHITE, SACRED_PALEGOLD, t / 0.38f);
        } else if (t < 0.74f) {
            return blend(SACRED_PALEGOLD, SOLAR_GOLD, (t - 0.38f) / 0.36f);
        }
        return blend(SOLAR_GOLD, CELESTIAL_ROSE, (t - 0.74f) / 0.26f);
    }

    /**
     * Clamps x to 0..1, then applies 3c²-2c³ to ease both ends; 0.25 maps to 0.15625.
     */
    private static float smoothstep(double x) {
        float c = (float) Math.max(0.0, Math.min(1.0, x));
        return c * c * (3.0f - 2.0f * c);
    }

    /**
     * Clamps t, then interpolates and rounds each channel. Solar gold to alabaster white at t 0.5
     * gives (255, 237, 174), which packs as 0xFFEDAE.
     */
    private static int blend(int[] a, int[] b, float t) {
        float u = Math.max(0.0f, Math.min(1.0f, t));
        int r = Math.round(a[0] + (b[0] - a[0]) * u);
        int g = Math.round(a[1] + (b[1] - a[1]) * u);
        int bl = Math.round(a[2] + (b[2] - a[2]) * u);
        return (r << 16) | (g << 8) | bl;
    }

    /**
     * Does the same as blend, but first unpacks the start colour from a 0xRRGGBB int with shifts
     * and 0xFF masks.
     */
    private static int blendRgb(int rgb, int[] target, float t) {
        float u = Math.max(0.0f, Math.min(1.0f, t));
        int r0 = (rgb >> 16) & 0xFF;
        int g0 = (rgb >> 8) & 0xFF;
        int b0 = rgb & 0xFF;
        int r = Math.round(r0 + (target[0] - r0) * u);
        int g = Math.round(g0 + (target[1] - g0) * u);
        int b = Math.round(b0 + (target[2] - b0) * u);
        return (r << 16) | (g << 8) | b;
    }
}
