/*
 * Draws a fixed-layout boss health bar by issuing filled rectangles through the Canvas callback,
 * so it needs no rendering classes of its own. draw clamps its inputs and then paints, in order,
 * the frame, the health fill with a lagging trail segment, moving highlights, end ornaments built
 * from diamond, a pulsing low-health line and three phase markers. Later fills cover earlier ones.
 * Colours come from the per-phase ACCENT and DARK tables and are blended with mix.
 */
package cn.ixvemex.generated.bossboss5f6f;

/** 无加载器依赖的血条绘图。 */
public final class BossBarArt {
    /**
     * Overall drawn width in canvas units; the outermost ornament fills reach x = 295, and
     * BossBarClient scales and centres the bar by this value.
     */
    public static final int WIDTH = 296;
    private static final int[] ACCENT = {0xBA78F5, 0x83CDFF, 0xFFC17A};
    private static final int[] DARK = {0x65339B, 0x315EAA, 0xA84B38};

    @FunctionalInterface
    public interface Canvas { void fill(int x1, int y1, int x2, int y2, int argb); }

    public static int accent(int phase) { return ACCENT[Math.max(0, Math.min(2, phase))]; }
    private static int opaque(int rgb) { return 0xff000000 | rgb; }
    /**
     * Linear RGB blend with the factor clamped to 0..1 and each channel truncated, so mixing
     * 0x000000 and 0xFFFFFF at 0.5 gives 0x7F per channel; alpha bits of the inputs are dropped.
     */
    private static int mix(int a, int b, float f) {
        f = Math.max(0f, Math.min(1f, f));
        int r = (int)(((a >> 16) & 255) * (1f - f) + ((b >> 16) & 255) * f);
        int g = (int)(((a >> 8) & 255) * (1f - f) + ((b >> 8) & 255) * f);
        int v = (int)((a & 255) * (1f - f) + (b & 255) * f);
        return (r << 16) | (g << 8) | v;
    }
    /**
     * Fills one one-pixel row per dy, each 2*(r-|dy|)+1 wide, giving a diamond 2r+1 tall; r = 1
     * gives rows of width 1, 3, 1.
     */
    private static void diamond(Canvas c, int cx, int cy, int r, int rgb) {
        for (int dy = -r; dy <= r; dy++) {
            int w = r - Math.abs(dy);
            c.fill(cx - w, cy + dy, cx + w + 1, cy + dy + 1, opaque(rgb));
        }
    }

    public static void draw(Canvas c, int phase, float health, float trail, float now, float flash, float enter) {
        phase = Math.max(0, Math.min(2, phase));
        health = Math.max(0f, Math.min(1f, health));
        // Trail is kept at or above health, so the lag segment never has negative width.
        trail = Math.max(health, Math.min(1f, trail));
        int a = accent(phase);

        // 外框与内部底层。
        c.fill(12, -11, 284, 33, 0xA5090812);
        c.fill(24, -11, 272, -10, 0x885E436F);
        c.fill(24, 32, 272, 33, 0x664A345F);
        c.fill(18, 1, 278, 17, 0xFF0A0810);
        c.fill(20, 0, 276, 1, opaque(mix(0x382541, a, 0.45f + flash * 0.4f)));
        c.fill(20, 17, 276, 18, 0xFF3E2B4B);
        c.fill(20, 2, 276, 16, 0xFF49344F);
        c.fill(21, 3, 275, 15, 0xFF100D19);

        int x1 = 23, barW = 250;
        // enter scales both ends for the intro sweep; with health 0.5 and enter 1, x2 = 23 + 125 =
        // 148.
        int x2 = x1 + Math.round(barW * health * enter);
        int lag = x1 + Math.round(barW * trail * enter);
        if (lag > x2) c.fill(x2, 5, lag, 13, opaque(mix(0xBC689C, 0xFFE4F4, flash * 0.45f)));
        if (x2 > x1) {
            for (int i = 0; i < 8; i++) {
                float glow = i < 2 ? 0.62f : (i < 5 ? 0.23f : 0.05f);
                int col = mix(DARK[phase], a, glow);
                c.fill(x1, 5 + i, x2, 6 + i, opaque(mix(col, 0xFFF1FF, flash * 0.48f)));
            }
            c.fill(x1, 5, x2, 6, opaque(mix(a, 0xFFFFFF, 0.5f)));
            for (int i = 0; i < 3; i++) {
                // Three highlights 91 units apart wrap around the full bar width through floorMod
                // and are drawn only where they fall inside the filled part.
                int p = x1 + Math.floorMod((int)(now * 1.5f) + i * 91, barW);
                if (p < x2) c.fill(p, 7 + (i % 2), Math.min(x2, p + 9), 8 + (i % 2), 0x70E7BDFF);
            }
            c.fill(Math.max(x1, x2 - 1), 5, x2, 13, opaque(a));
        }
        for (int i = 1; i < 10; i++) c.fill(x1 + i * 25, 11, x1 + i * 25 + 1, 14, 0xA0140D20);

        // 两端的装饰星芒。
        for (int side = 0; side < 2; side++) {
            for (int i = 0; i < 18; i++) {
                int len = Math.min(5, i / 3);
                int x = side == 0 ? i : 295 - i;
                c.fill(x, 9 - len, x + 1, 10 + len, opaque(i % 3 == 0 ? a : 0x34223F));
            }
            int cx = side == 0 ? 17 : 279;
            diamond(c, cx, 9, 7, 0x09070E); diamond(c, cx, 9, 5, mix(0x46304E, a, 0.65f));
            diamond(c, cx, 9, 3, 0x1A1025); diamond(c, cx, 9, 1, a);
        }
        // Below a quarter of health, the alpha swings between 0 and 0.5 and gives a faint pulsing
        // line.
        float crack = health > 0f && health < .25f ? .25f + .25f * (float)Math.sin(now * .19f) : 0f;
        if (crack > 0f) c.fill(x1, 15, 273, 16, ((int)(crack * 255) << 24) | a);

        // 中央的三个阶段标记。
        c.fill(128, 23, 168, 24, 0xFF503957);
        for (int i = 0; i < 3; i++) {
            int cx = 132 + i * 16;
            diamond(c, cx, 23, 4, 0x09070F);
            diamond(c, cx, 23, 3, i <= phase ? a : 0x55465D);
            diamond(c, cx, 23, 1, i == phase ? 0xFFF0FF : 0x201429);
        }
        if (flash > 0.02f) c.fill(x1, 3, 273, 4, ((int)(flash * 200) << 24) | 0xFFF0FF);
    }
}
