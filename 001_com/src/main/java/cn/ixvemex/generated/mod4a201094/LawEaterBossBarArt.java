/*
 * Paints a boss bar into a 360×66 frame using only rectangle fills and centred text calls on a
 * caller-supplied Canvas, so it holds no state and draws nothing itself. The render method clamps
 * its inputs, then draws in back-to-front order: backdrop and framed track, the trailing drain
 * segment, the gradient fill with drifting sparkles and hit flash, mirrored side ornaments and
 * eyes, title and percent text, then the shield bar and its labels. Time, age and flash strength
 * come from the caller. The private helpers handle mirroring, eyes, clamping and colour blending.
 */
package cn.ixvemex.generated.mod4a201094;

/** Procedural boss-bar painter drawn into a fixed 360×66 frame. */
public final class LawEaterBossBarArt {
    public static final int WIDTH = 360, HEIGHT = 66;

    private LawEaterBossBarArt() {}

    public interface Canvas {
        void fill(int x1, int y1, int x2, int y2, int color);

        void text(String value, int centerX, int y, int color);
    }

    /**
     * A health of 0.6 fails the 0.75 test and passes the 0.5 test, giving phase 1; NaN fails every
     * comparison and gives phase 3.
     */
    public static int phase(float health) {
        return health >= .75f ? 0 : health >= .5f ? 1 : health >= .25f ? 2 : 3;
    }

    /**
     * The health, delayed and shield values are fractions, with out-of-range values clamped. The
     * time value drives sparkle drift, age drives a 16-unit grow-in, and hitFlash sets the
     * strength of a white overlay.
     */
    public static void render(Canvas c, float health, float delayed, float time, float age, float hitFlash, String title, String status,
            String percent, float shield, String shieldLabel) {
        health = clamp(health);
        // Keeping the trail at or above health stops the drain segment from ever running
        // backwards.
        delayed = Math.max(health, clamp(delayed));
        int phase = phase(health), gold = 0xFFD7B768, bone = 0xFFE3E6D8;
        int accent = phase >= 2 ? 0xFFC592F2 : 0xFF85D4D2, shadow = 0xFF080D18;
        // Smoothstep easing over age 0 to 16. At age 8, e = 0.5 gives 0.5·0.5·(3−1) = 0.5, and
        // from age 16 on every bar is drawn at full length.
        float emergence = clamp(age / 16f); emergence = emergence * emergence * (3f - 2f * emergence);
        // Backdrop and framed health track.
        int left = 20, right = 340, top = 11, bottom = 31, trackX = 46, trackY = 17, trackH = 12, trackW = 268;
        c.fill(left + 13, 0, right - 13, 61, 0xA0080D18);
        c.fill(left, top, right, bottom, 0xBB080D18);
        c.fill(left + 24, top + 2, right - 24, top + 4, 0xFF515960);
        c.fill(trackX - 4, trackY - 2, trackX + trackW + 4, trackY + trackH, bone);
        c.fill(trackX - 2, trackY - 3, trackX + trackW + 2, trackY + trackH + 1, bone);
        c.fill(trackX - 2, trackY - 1, trackX + trackW + 2, trackY + trackH - 1, 0xFF202F31);
        c.fill(trackX, trackY, trackX + trackW, trackY + trackH - 2, shadow);
        c.fill(trackX + 2, trackY + 12, trackX + trackW - 2, trackY + 13, gold);
        for (int x = trackX + 8; x < trackX + trackW - 4; x += 12) {
            c.fill(x, trackY + 13, x + 5, trackY + 14, 0xFF756648);
            c.fill(x + 1, trackY + 14, x + 4, trackY + 15, 0xFF39382F);
        }
        // With health 0.5 and emergence 1, fill = 46 + round(268·0.5) = 180.
        int fill = trackX + Math.round(trackW * health * emergence);
        int drain = trackX + Math.round(trackW * delayed * emergence);
        if (drain > fill) c.fill(fill, trackY, drain, trackY + trackH - 2, 0xFFB89859);
        int a = phase >= 2 ? 0xFFB776E1 : 0xFF7597CD, b = phase >= 2 ? 0xFF382B58 : 0xFF164D4F;
        // The gradient covers the 10 filled rows. The factor (y−trackY)/9 runs from 0 (colour a)
        // on the top row to 1 (colour b) on the last row.
        for (int y = trackY; y < trackY + trackH - 2; y++) if (fill > trackX) c.fill(trackX, y, fill, y + 1, blend(a, b, (y - trackY) / (float)(trackH - 3)));
        for (int i = 0; i < 19; i++) {
            // The x value wraps modulo the track width, so the sparkles scroll and repeat. The y
            // value cycles through rows trackY+1 to trackY+8 via (i·7) mod 8.
            int x = trackX + (int)((i * 43 + time * .36f) % trackW), y = trackY + 1 + ((i * 7) % (trackH - 4));
            // Sparkles are drawn only inside the filled part.
            if (x + 1 < fill) c.fill(x, y, x + 1, y + 1, i % 3 == 0 ? bone : accent);
        }
        if (fill > trackX) {
            c.fill(trackX, trackY, fill, trackY + 1, blend(accent, bone, .35f));
            c.fill(Math.max(trackX, fill - 2), trackY + 1, fill, trackY + trackH - 2, accent);
            // The alpha byte is clamp(hitFlash)·110, so the white overlay is at most 110/255
            // opaque; a flash of 0.5 gives alpha 55.
            if (hitFlash > 0f) c.fill(trackX, trackY, fill, trackY + trackH - 2, ((int)(clamp(hitFlash) * 110f) << 24) | 0xFFFFFF);
        }
        // Quarter marks at 67-pixel steps fall at x = 113, 180 and 247.
        for (int i = 1; i <= 3; i++) { int x = trackX + i * (trackW / 4); c.fill(x, trackY - 2, x + 1, trackY + 1, gold); c.fill(x, trackY + trackH - 3, x + 1, trackY + trackH, gold); }
        // Each side draws three tiers of spikes with 4, 3 and 2 spikes, each tier shorter by one
        // pixel. Side −1 uses the given coordinates and side 1 mirrors them.
        for (int side : new int[]{-1, 1}) for (int b2 = 0; b2 < 3; b2++) {
            int base = 5 + b2 * 9;
            for (int i = 0; i < 4 - b2; i++) {
                int x = base + i * 5, y = top - 4 + b2 * 5 + i * 2, len = 9 - b2;
                mirrored(c, side, x, y, x + 3, y + len, 0xFF6E7A7F);
                mirrored(c, side, x + 1, y, x + 3, y + len - 2, bone);
                mirrored(c, side, x, y + len - 2, x + 3, y + len, i % 2 == 0 ? accent : 0xFF967ABF);
            }
            mirrored(c, side, base + 3, top + 9 + b2 * 3, base + 25, top + 11 + b2 * 3, bone);
        }
        eye(c, 38, top + 11, true, gold); eye(c, right - 18, top + 11, true, gold);
        // Lower eyes open one by one as health drops below 0.75, 0.5 and 0.25, in step with the
        // phase thresholds.
        for (int i = 0; i < 3; i++) { boolean open = health < .75f - i * .25f; eye(c, 70 + i * 14, top + 45, open, accent); eye(c, right - 50 - i * 14, top + 45, open, accent); }
        for (int side : new int[]{-1, 1}) { mirrored(c, side, 39, 3, 58, 4, gold); mirrored(c, side, 36, 1, 40, 4, bone); mirrored(c, side, 34, 0, 37, 2, bone); }
        c.text(title, WIDTH / 2, 2, 0xFFFFE6A7);
        c.text(percent, WIDTH / 2, 18, 0xFFF4F3ED);
        int sx = trackX + 10, sy = trackY + 19, sw = trackW - 20;
        c.fill(sx - 2, sy - 2, sx + sw + 2, sy + 6, 0xFF608493); c.fill(sx - 1, sy - 1, sx + sw + 1, sy + 5, shadow);
        // The shield bar is 248 pixels wide and grows in with the same emergence factor as the
        // health bar.
        int shieldEnd = sx + Math.round(sw * clamp(shield) * emergence);
        if (shieldEnd > sx) {
            c.fill(sx, sy, shieldEnd, sy + 4, 0xFF318AAE); c.fill(sx, sy, shieldEnd, sy + 1, 0xFFBAF5FA);
            c.fill(Math.max(sx, shieldEnd - 2), sy + 1, shieldEnd, sy + 4, 0xFF78ECFA);
        }
        for (int i = 1; i < 4; i++) c.fill(sx + (sw / 4) * i, sy - 1, sx + 1 + (sw / 4) * i, sy + 5, 0x884F6D7A);
        // The label is drawn in a brighter colour only while the shield value is above zero.
        c.text(shieldLabel, WIDTH / 2, sy + 7, shield > 0f ? 0xFF94E9F4 : 0xFF80929A);
        c.text(status, WIDTH / 2, top + 41, accent);
        int base = top + 52; c.fill(WIDTH / 2 - 60, base, WIDTH / 2 + 60, base + 1, 0x663C5963); c.fill(WIDTH / 2 - 12, base, WIDTH / 2 + 12, base + 1, gold); c.fill(WIDTH / 2 - 2, base - 1, WIDTH / 2 + 2, base + 2, bone);
    }
    /**
     * Reflecting x1..x2 to WIDTH−x2..WIDTH−x1 keeps the left edge smaller than the right.
     */
    private static void mirrored(Canvas c, int side, int x1, int y1, int x2, int y2, int color) { if (side < 0) c.fill(x1, y1, x2, y2, color); else c.fill(WIDTH - x2, y1, WIDTH - x1, y2, color); }
    /**
     * A closed eye is just the lid line. An open one adds a white outline, an iris in the given
     * colour and a dark one-pixel pupil slit.
     */
    private static void eye(Canvas c, int x, int y, boolean open, int color) { c.fill(x - 5, y, x + 6, y + 1, 0xFF756C54); if (open) { c.fill(x - 4, y - 1, x + 5, y + 2, 0xFFE3E6D8); c.fill(x - 2, y - 2, x + 3, y + 3, 0xFFE3E6D8); c.fill(x - 3, y - 1, x + 4, y + 2, color); c.fill(x, y - 2, x + 1, y + 3, 0xFF080D18); } }
    private static float clamp(float v) { return Math.max(0f, Math.min(1f, v)); }
    /**
     * Each colour channel is interpolated linearly and the result is always opaque. A t of 0
     * returns a's colour and a t of 1 returns b's.
     */
    private static int blend(int a, int b, float t) { int r = Math.round(((a >> 16) & 255) * (1f - t) + ((b >> 16) & 255) * t), g = Math.round(((a >> 8) & 255) * (1f - t) + ((b >> 8) & 255) * t), b2 = Math.round((a & 255) * (1f - t) + (b & 255) * t); return 0xFF000000 | (r << 16) | (g << 8) | b2; }
}
