/*
 * Draws the local caster's on-screen effects each frame for a timed cast: a warm top and bottom
 * glow, full-screen flashes, black letterbox bars with a cancel hint, and one subtitle in three
 * languages. render reads the elapsed seconds of the cast from
 * ClientLionKingRhongomyniadState.getLocalCast, and each effect is computed from that time alone
 * through smooth ramps and sine pulses, so nothing carries over between frames. Layers are drawn
 * in order: glow, then flash, then bars, then subtitle, so each later layer paints over the
 * earlier ones.
 */
package cn.ixvemex.generated.mod47ef859b.client;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.util.Mth;

public class LionKingRhongomyniadHudOverlay implements LayeredDraw.Layer {

    /**
     * The overlay keeps no per-instance state, so this single shared instance is the one
     * registered as a layer.
     */
    public static final LionKingRhongomyniadHudOverlay INSTANCE = new LionKingRhongomyniadHudOverlay();

    @Override
    public void render(GuiGraphics gg, DeltaTracker deltaTracker) {
        // The returned partial tick is discarded; every timing below comes from the cast's elapsed
        // seconds.
        deltaTracker.getGameTimeDeltaPartialTick(false);
        int sw = gg.guiWidth();
        int sh = gg.guiHeight();
        ClientLionKingRhongomyniadState.CastInstance cast = ClientLionKingRhongomyniadState.getLocalCast();
        // With no local cast the layer draws nothing at all.
        if (cast == null) {
            return;
        }

        double t = cast.getElapsedSeconds();
        Minecraft mc = Minecraft.getInstance();

        float topGlow = 0f;
        // Each glow window ramps in and then out, and overlapping windows keep the larger value;
        // at t=5.0 the ramp gives x=0.3/0.45≈0.667, smooth≈0.741, so topGlow≈0.16×0.741≈0.119.
        if (t >= 4.7d && t < 7.8d) {
            topGlow = Math.max(topGlow, 0.16f * (float) (smooth(t, 4.7d, 5.15d) * (1.0d - smooth(t, 6.2d, 7.8d))));
        }
        if (t >= 23.38d && t < 30.8d) {
            topGlow = Math.max(topGlow, 0.24f * (float) (smooth(t, 23.38d, 23.75d) * (1.0d - smooth(t, 28.4d, 30.8d))));
        }
        if (topGlow > 0.01f) {
            // Both window factors are at most 1, so topGlow peaks at 0.24, which gives alpha 61
            // and stays under the cap of 82.
            int glowAlpha = Mth.clamp((int) (topGlow * 255.0f), 0, 82);
            // The glow band is one sixth of the screen height, but never less than 20 pixels.
            int glowHeight = Math.max(20, sh / 6);
            int glowColor = t < 10.0d ? 0xFFE0B4 : 0xFFF3C8;
            // The bare colour has alpha 0, so the top band fades from glowAlpha at the edge to
            // transparent, and the bottom band is the mirror image.
            gg.fillGradient(0, 0, sw, glowHeight, (glowAlpha << 24) | glowColor, glowColor);
            gg.fillGradient(0, sh - glowHeight, sw, sh, glowColor, (glowAlpha << 24) | glowColor);
        }

        // The flash windows do not overlap, so at most one of them sets flash and flashColor at
        // any t.
        float flash = 0f;
        int flashColor = 0xFFFCF0;
        if (t >= 4.7d && t < 5.55d) {
            // This is a half-sine pulse that peaks at the midpoint of its window: at t=5.125,
            // sin(π/2)=1 gives flash 0.44.
            flash = Math.max(flash, 0.44f * (float) Math.sin(Mth.clamp((t - 4.7d) / 0.85d, 0.0d, 1.0d) * Math.PI));
            flashColor = 0xFFE8C8;
        }
        if (t >= 22.78d && t < 23.76d) {
            // The rise and fall ramps overlap, which holds a plateau of 0.94 from 23.02 s to 23.4
            // s.
            float in = (float) smooth(t, 22.78d, 23.02d);
            float out = 1.0f - (float) smooth(t, 23.4d, 23.76d);
            flash = Math.max(flash, 0.94f * in * out);
            flashColor = 0xFFFFFF;
        }
        if (t >= 24.18d && t < 24.64d) {
            flash = Math.max(flash, 0.56f * (float) Math.sin(Mth.clamp((t - 24.18d) / 0.46d, 0.0d, 1.0d) * Math.PI));
            flashColor = 0xFFFCE2;
        }
        if (t >= 25.43d && t < 25.92d) {
            flash = Math.max(flash, 0.28f * (float) Math.sin(Mth.clamp((t - 25.43d) / 0.49d, 0.0d, 1.0d) * Math.PI));
            flashColor = 0xFFF6D2;
        }
        if (t >= 26.83d && t < 27.28d) {
            flash = Math.max(flash, 0.22f * (float) Math.sin(Mth.clamp((t - 26.83d) / 0.45d, 0.0d, 1.0d) * Math.PI));
            flashColor = 0xFFF3C4;
        }
        if (flash > 0.01f) {
            // The largest flash is 0.94, or 239 after scaling, so the 242 cap is not reached by
            // these windows.
            int flashAlpha = Mth.clamp((int) (flash * 255.0f), 0, 242);
            gg.fill(0, 0, sw, sh, (flashAlpha << 24) | flashColor);
        }

        // The bars grow over the first 0.55 s and shrink between 35.6 s and 36.85 s; at full
        // envelope on a 480-pixel-high GUI each bar is 60 pixels.
        double barEnvelope = smooth(t, 0.0d, 0.55d) * (1.0d - smooth(t, 35.6d, 36.85d));
        int barHeight = (int) Math.round(sh * 0.125d * barEnvelope);
        if (barHeight > 0) {
            gg.fill(0, 0, sw, barHeight, 0xFF000000);
            gg.fill(0, sh - barHeight, sw, sh, 0xFF000000);
            // The cancel hint is drawn only while the bars are visible, and it is given their
            // height to place itself.
            EaHudOverlay.drawCancelHint(gg, mc.font, sw, sh, barHeight);
        }

        // Only the first visible subtitle line is drawn.
        for (SubtitleLine line : SUBTITLES) {
            // Subtitle windows are inclusive at both ends.
            if (t < line.start || t > line.end) {
                continue;
            }
            // Each line fades in over 0.18 s and out over the last 0.22 s.
            double fadeIn = smooth(t, line.start, line.start + 0.18d);
            double fadeOut = 1.0d - smooth(t, line.end - 0.22d, line.end);
            float alpha = (float) (fadeIn * fadeOut);
            if (alpha <= 0.05f) {
                continue;
            }
            // Because alpha is above 0.05 here, a is already at least 12, so the floor of 10 only
            // guards the clamp.
            int a = Mth.clamp((int) (255.0f * alpha), 10, 255);
            // Only the RGB of mainColor is used; its own alpha byte is replaced by the fade.
            int zhCol = (a << 24) | (line.mainColor & 0xFFFFFF);
            int jpCol = (Math.max(10, (int) (a * 0.9f)) << 24) | 0xF5EFE0;
            int enCol = (Math.max(10, (int) (a * 0.76f)) << 24) | 0xC4C8D4;

            int cx = sw / 2;
            // The text band is at least 34 pixels tall, so subtitles stay at the bottom even while
            // the bars are thin; with sh=480 and barHeight=60, baseY=420+16=436, and the three
            // rows fall at 436, 447 and 456.
            int visibleBand = Math.max(barHeight, 34);
            int textBlockHeight = 27;
            int baseY = sh - visibleBand + Math.max(2, (visibleBand - textBlockHeight) / 2);
            gg.drawCenteredString(mc.font, line.zhText, cx, baseY, zhCol);
            drawScaledCentered(gg, mc.font, line.jpText, cx, baseY + 11, 0.85f, jpCol);
            drawScaledCentered(gg, mc.font, line.enText, cx, baseY + 20, 0.75f, enCol);
            return;
        }
    }

    /**
     * The method translates to (cx, y) first and then scales, so the text is centred on cx and
     * shrinks toward that point; push and pop keep the transform from reaching later draws.
     */
    private static void drawScaledCentered(GuiGraphics gg, Font font, String text, int cx, int y, float scale, int color) {
        gg.pose().pushPose();
        gg.pose().translate(cx, y, 0f);
        gg.pose().scale(scale, scale, 1.0f);
        gg.drawCenteredString(font, text, 0, 0, color);
        gg.pose().popPose();
    }

    /**
     * This is a cubic smoothstep that returns 0 at or before a, 1 at or after b, and 0.5 at the
     * midpoint.
     */
    private static double smooth(double t, double a, double b) {
        double x = Mth.clamp((t - a) / (b - a), 0.0d, 1.0d);
        return x * x * (3.0d - 2.0d * x);
    }

    /**
     * start and end are seconds of cast time, and the three strings are drawn as a stacked
     * primary, secondary and tertiary row.
     */
    private record SubtitleLine(double start, double end, String zhText, String jpText, String enText, int mainColor) {
    }

    /**
     * The entries are in time order and their windows do not overlap, so the first visible match
     * is also the only one.
     */
    private static final SubtitleLine[] SUBTITLES = new SubtitleLine[]{
            new SubtitleLine(0.12d, 2.05d,
                    "「那讓你們見識一下吧。」",
                    "「では見せてやろう。」",
                    "Then let me show you.",
                    0xFFFFF4D2),
            new SubtitleLine(2.15d, 6.20d,
                    "「剝開世界表皮後展露的真實。」",
                    "「世界の皮を剥がした下にある真実を。」",
                    "The truth that lies beneath the peeled skin of the world.",
                    0xFFFFEAB0),
            new SubtitleLine(6.60d, 10.65d,
                    "「聖槍，拔錨。」",
                    "「聖槍、抜錨。」",
                    "Holy Lance, removing restraints.",
                    0xFFFFF6C8),
            new SubtitleLine(11.45d, 17.65d,
                    "「其為撕裂天空、連接地面的風暴之錨……」",
                    "「そは空を裂き、地を繋ぐ、嵐の錨……」",
                    "It rends the sky and tethers the earth \u2014 the anchor of the storm...",
                    0xFFFFE088),
            new SubtitleLine(17.90d, 20.92d,
                    "「由終焉發射之光\u2500\u2500\u2500」",
                    "「最果てより光を放て\u2500\u2500\u2500」",
                    "Unleash the light from the ends of the world\u2014",
                    0xFFFFF8DC),
            new SubtitleLine(20.98d, 23.02d,
                    "「閃耀於終焉之槍（Rhongomyniad）！！」",
                    "「最果てにて輝ける槍（ロンゴミニアド）！！」",
                    "The Lance that Shines to the Ends of the World \u2014 RHONGOMYNIAD!!",
                    0xFFFFFFFF),
            new SubtitleLine(24.05d, 30.40d,
                    "\u2014\u2014 閃耀於終焉之槍 \u00b7 對城寶具 A++（EX） \u2014\u2014",
                    "\u2015\u2015 最果てにて輝ける槍・対城宝具 A++（EX） \u2015\u2015",
                    "\u2014 Rhongomyniad \u00b7 Anti-Fortress Noble Phantasm Rank A++ (EX) \u2014",
                    0xFFFFE496)
    };
}
