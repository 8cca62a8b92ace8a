/*
 * Builds a chat component that animates by being rebuilt from the wall clock on every request: an
 * opening glyph, each character styled on its own, then a closing glyph. A crest sweeps across the
 * characters while a deterministic hash gives each one a flickering tone, bold and italic, and
 * bloodTremor turns each tone into a colour. The line index offsets crest and phase so stacked
 * lines move out of step.
 */
package cn.ixvemex.generated.mod47ef859b;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

public final class EaDivineText {
    private EaDivineText() {}

    public static Component animated(String raw, boolean active) {
        return animated(raw, active, 0);
    }

    /**
     * Empty text gives an empty component; otherwise phase advances every 47 ms when active or 61
     * ms when not, and the crest moves one character per 260 ms, five characters behind per line.
     */
    public static Component animated(String raw, boolean active, int line) {
        if (raw.isEmpty()) {
            return Component.empty();
        }

        long now = System.currentTimeMillis();
        long phase = now / (active ? 47 : 61) + line * 13L;
        int length = Math.max(1, raw.length());
        int crestIndex = Math.floorMod(now / 260 - line * 5L, length);
        String[] seals = {"✦", "✧", "❖", "✧"};
        int seal = Math.floorMod((int) (phase / 3) + line, seals.length);

        MutableComponent component = Component.literal(seals[seal] + " ")
            .withStyle(style -> style.withColor(bloodTremor(0.40F + jitter(phase * 7L + 5L) * 0.35F)).withBold(true));

        for (int i = 0; i < raw.length(); i++) {
            char character = raw.charAt(i);
            int linearDistance = Math.abs(i - crestIndex);
            // Distance wraps around the ends: in 10 characters with the crest at 0, index 9 is
            // distance 1. cycleBoost is 1 on the crest, 0.6 one away, 0.2 two away, 0 beyond.
            int distance = Math.min(linearDistance, length - linearDistance);
            float cycleBoost = Math.max(0.0F, 1.0F - distance / 2.50F);
            float flicker = jitter(phase * 31L + i * 97L + 3L);
            float fracture = jitter(phase * 53L + i * 29L + 11L);
            // Tone can reach 0.22 + 0.30 + 0.52 = 1.04 when active; bloodTremor clamps it.
            float tone = (active ? 0.22F : 0.16F) + cycleBoost * 0.30F + flicker * (0.24F + cycleBoost * 0.28F);
            boolean crest = distance == 0;
            Style style = Style.EMPTY
                .withColor(bloodTremor(tone))
                .withBold(crest || fracture > (active ? 0.18F : 0.68F))
                .withItalic(jitter(phase * 71L + i * 41L + 23L) > (active ? 0.66F : 0.50F));
            component.append(Component.literal(String.valueOf(character)).setStyle(style));
        }

        // The closing glyph sits two places after the opening one, modulo 4.
        int echo = Math.floorMod(seal + 2, seals.length);
        return component.append(Component.literal(" " + seals[echo])
            .withStyle(style -> style.withColor(bloodTremor(0.40F + jitter(phase * 17L + 59L) * 0.35F)).withBold(true)));
    }

    /**
     * Clamps to 0..1 and interpolates between adjacent RED_RAMP stops into 0xRRGGBB; 0.5 gives
     * position 1.5, halfway between stops 1 and 2, and 1.0 is capped at index 2 with fraction 1,
     * reaching the last stop.
     */
    private static int bloodTremor(float amount) {
        float clamped = Math.min(1.0F, Math.max(0.0F, amount));
        float position = clamped * (RED_RAMP.length - 1);
        int index = Math.min(RED_RAMP.length - 2, (int) position);
        float fraction = position - index;
        int[] left = RED_RAMP[index];
        int[] right = RED_RAMP[index + 1];
        int red = (int) (left[0] + (right[0] - left[0]) * fraction);
        int green = (int) (left[1] + (right[1] - left[1]) * fraction);
        int blue = (int) (left[2] + (right[2] - left[2]) * fraction);
        return (red << 16) | (green << 8) | blue;
    }

    /**
     * Same input always gives the same value, the fractional part of a scaled sine, in [0, 1).
     */
    private static float jitter(long value) {
        double raw = Math.sin(value * 12.9898D + 78.233D) * 43758.5453D;
        return (float) (raw - Math.floor(raw));
    }

    private static final int[][] RED_RAMP = {
        {0x1C, 0x03, 0x04},
        {0x4E, 0x08, 0x0A},
        {0x93, 0x12, 0x14},
        {0xD8, 0x2B, 0x26}
    };
}
