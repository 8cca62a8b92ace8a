/*
 * Builds time-animated colored text components for item names and tooltip lines. Every call reads
 * the wall clock, so each re-render shifts the colors. Palette entries are RGB triples that blend
 * mixes into packed 0xRRGGBB ints. Titles wrap per-character colored text between rotating
 * symbols, choosing one of two palettes. Tooltip lines are styled by their leading characters or a
 * short colon label.
 */
package cn.ixvemex.generated.mod47ef859b;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

/**
 * Emiya 系列物品的动态名称与描述文字着色。
 *
 * <p>物品名：逐字渐变 + 扫过的高光 + 左右轮换的符印；描述：按行首符号分别着色。
 */
public final class EmiyaDivineText {
    /** 红宝石主题配色与左右符印。 */
    private static final int[] RUBY_DEEP = {0xD8, 0x1E, 0x2E};
    private static final int[] RUBY_AMBER = {0xFF, 0x7A, 0x26};
    private static final int[] RUBY_GOLD = {0xFF, 0xD2, 0x6A};
    private static final String[] RUBY_LEFT = {"◆", "✦", "❖", "✧"};
    private static final String[] RUBY_RIGHT = {"✧", "❖", "✦", "◆"};

    /** 投影主题配色：翠绿、青、银白高光。 */
    private static final int[] TRACE_EMERALD = {0x2E, 0xFF, 0xC8};
    private static final int[] TRACE_CYAN = {0x5C, 0xE1, 0xFF};
    private static final int[] SILVER_CORE = {0xF4, 0xFA, 0xFF};

    /** 描述文字：正文米白，冒号前标签浅红。 */
    private static final int[] LORE_CREAM = {0xF2, 0xEC, 0xE4};
    private static final int[] LORE_CRIMSON = {0xFF, 0x8A, 0x8A};

    private EmiyaDivineText() {
    }

    public static Component animatedPendantTitle(String label) {
        return animatedTitle(label, true);
    }

    public static Component animatedWeaponTitle(String label) {
        return animatedTitle(label, false);
    }

    private static Component animatedTitle(String label, boolean isPendant) {
        if (label == null || label.isEmpty()) {
            return Component.empty();
        }
        double seconds = System.currentTimeMillis() / 1000.0;
        // The symbol changes twice per second and cycles through 4 entries. floorMod keeps the
        // index non-negative, and both sides use the same index so the symbols stay paired.
        int sigilIndex = (int) Math.floorMod((long) (seconds * 2.0), (long) RUBY_LEFT.length);
        // Oscillates between 0 and 1 with a period of about 2.09 seconds.
        float pulse = (float) (0.5 + 0.5 * Math.sin(seconds * 3.0));

        int leftColor = isPendant
                ? blend(RUBY_DEEP, RUBY_AMBER, pulse)
                : blend(TRACE_EMERALD, TRACE_CYAN, pulse);
        int rightColor = isPendant
                ? blend(RUBY_AMBER, RUBY_GOLD, pulse)
                : blend(TRACE_CYAN, RUBY_DEEP, pulse);

        MutableComponent result = Component.literal(RUBY_LEFT[sigilIndex] + " ")
                .setStyle(Style.EMPTY.withColor(leftColor).withBold(true));

        int length = label.length();
        // waveHead sweeps from -4 to length + 4 every 2 seconds, so the highlight enters and
        // leaves fully off the text. A 6-character label gives a period of 14 and a head running
        // from -4 to 10.
        double wavePeriod = length + 8.0;
        double waveHead = (seconds * 0.5 % 1.0) * wavePeriod - 4.0;

        for (int index = 0; index < length; index++) {
            // The 0.34 phase step per character makes the gradient travel along the label.
            float wave = smoothstep(0.5 + 0.5 * Math.sin(seconds * 2.3 - index * 0.34));
            int glyphColor = isPendant ? rubyPalette(wave) : tracePalette(wave);

            double distance = Math.abs(index - waveHead);
            // The highlight fades to zero 2.2 characters from the head and is squared to sharpen
            // the peak. At distance 1 it is 0.545² ≈ 0.298, which becomes a blend of about 0.25
            // toward silver.
            float highlight = (float) Math.max(0.0, 1.0 - distance / 2.2);
            highlight *= highlight;
            int drawColor = blendRgb(glyphColor, SILVER_CORE, highlight * 0.85f);

            result.append(Component.literal(String.valueOf(label.charAt(index)))
                    .setStyle(Style.EMPTY.withColor(drawColor).withBold(true)));
        }

        result.append(Component.literal(" " + RUBY_RIGHT[sigilIndex])
                .setStyle(Style.EMPTY.withColor(rightColor).withBold(true)));
        return result;
    }

    /**
     * 描述分行着色：『…』逐字红宝石渐变，「或引号开头为青银斜体，【或 [ 开头为金色，
     * 短标签加冒号的行标签浅红、正文米白，其余米白。
     */
    public static Component animatedTooltipLine(String textLine, int lineIndex) {
        if (textLine == null || textLine.isEmpty()) {
            return Component.empty();
        }
        double seconds = System.currentTimeMillis() / 1000.0;

        // The checks run in order, so a line wrapped in these brackets wins over the quote,
        // square-bracket and colon rules below.
        if (textLine.startsWith("『") && textLine.endsWith("』")) {
            MutableComponent title = Component.empty();
            for (int i = 0; i < textLine.length(); i++) {
                float wave = smoothstep(0.5 + 0.5 * Math.sin(seconds * 2.1 - i * 0.28));
                title.append(Component.literal(String.valueOf(textLine.charAt(i)))
                        .setStyle(Style.EMPTY.withColor(rubyPalette(wave)).withBold(true)));
            }
            return title;
        }

        if (textLine.startsWith("「") || textLine.startsWith("\"")) {
            int cyan = blend(TRACE_CYAN, SILVER_CORE, (float) (0.5 + 0.5 * Math.sin(seconds * 2.0)));
            return Component.literal(textLine)
                    .setStyle(Style.EMPTY.withColor(cyan).withItalic(true));
        }
        if (textLine.startsWith("【") || textLine.startsWith("[")) {
            int gold = blend(RUBY_AMBER, RUBY_GOLD, (float) (0.5 + 0.5 * Math.sin(seconds * 1.8 + lineIndex)));
            return Component.literal(textLine)
                    .setStyle(Style.EMPTY.withColor(gold).withBold(true));
        }

        // The full-width colon is tried first, then the ASCII one. A position of 0 is rejected,
        // and labels longer than 18 characters are rejected too. For "Damage: 36", colonPos is 6,
        // so "Damage:" is bold crimson and " 36" is cream.
        int colonPos = textLine.indexOf('：');
        if (colonPos < 0) {
            colonPos = textLine.indexOf(':');
        }
        if (colonPos > 0 && colonPos <= 18) {
            MutableComponent styled = Component.literal(textLine.substring(0, colonPos + 1))
                    .setStyle(Style.EMPTY.withColor(rgb(LORE_CRIMSON)).withBold(true));
            styled.append(Component.literal(textLine.substring(colonPos + 1))
                    .setStyle(Style.EMPTY.withColor(rgb(LORE_CREAM))));
            return styled;
        }

        return Component.literal(textLine)
                .setStyle(Style.EMPTY.withColor(rgb(LORE_CREAM)));
    }

    /**
     * The first half of t blends deep to amber, and the second half blends amber to gold. For
     * example, t = 0.25 gives the deep–amber midpoint.
     */
    private static int rubyPalette(float t) {
        if (t < 0.5f) {
            return blend(RUBY_DEEP, RUBY_AMBER, t * 2.0f);
        }
        return blend(RUBY_AMBER, RUBY_GOLD, (t - 0.5f) * 2.0f);
    }

    private static int tracePalette(float t) {
        if (t < 0.5f) {
            return blend(TRACE_EMERALD, TRACE_CYAN, t * 2.0f);
        }
        return blend(TRACE_CYAN, SILVER_CORE, (t - 0.5f) * 2.0f);
    }

    private static float smoothstep(double value) {
        float clamped = (float) Math.max(0.0, Math.min(1.0, value));
        // Computes 3t² − 2t³, which eases near both ends. For example, 0.5 stays 0.5 and 0.25
        // becomes 0.15625.
        return clamped * clamped * (3.0f - 2.0f * clamped);
    }

    /**
     * t is clamped to 0–1 and each channel is rounded. For example, RUBY_DEEP to RUBY_AMBER at 0.5
     * gives red 235.5 → 236, green 76 and blue 42.
     */
    private static int blend(int[] start, int[] end, float t) {
        float clamped = Math.max(0.0f, Math.min(1.0f, t));
        int red = Math.round(start[0] + (end[0] - start[0]) * clamped);
        int green = Math.round(start[1] + (end[1] - start[1]) * clamped);
        int blue = Math.round(start[2] + (end[2] - start[2]) * clamped);
        return (red << 16) | (green << 8) | blue;
    }

    /**
     * Unpacks an already blended packed color so the title highlight can blend it further toward
     * SILVER_CORE.
     */
    private static int blendRgb(int rgbValue, int[] end, float t) {
        int[] start = {
                (rgbValue >> 16) & 0xFF,
                (rgbValue >> 8) & 0xFF,
                rgbValue & 0xFF,
        };
        return blend(start, end, t);
    }

    private static int rgb(int[] color) {
        return (color[0] << 16) | (color[1] << 8) | color[2];
    }
}
