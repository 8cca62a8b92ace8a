/*
 * Draws the local player's cast overlay each frame from the cast's elapsed seconds. It renders
 * letterbox bars that ease in and out, a gold edge glow during one window, full-screen flashes and
 * at most one three-line subtitle. Nothing is drawn while there is no local cast. Its timings use
 * the same getElapsedSeconds clock that drives the camera controller.
 */
package cn.ixvemex.generated.mod47ef859b.client;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.util.Mth;

public class RhongomyniadHudOverlay implements LayeredDraw.Layer {
    /**
     * A single shared instance of this layer.
     */
    public static final RhongomyniadHudOverlay INSTANCE = new RhongomyniadHudOverlay();

    /**
     * Each entry holds a display window in seconds, three language lines and an ARGB color used
     * only for the first line.
     */
    private record SubtitleLine(double start, double end, String zhText, String jpText, String enText, int mainColor) { }

    /**
     * Entries are in time order. Where one line's end equals the next line's start, both have
     * near-zero alpha at that instant and are skipped.
     */
    private static final SubtitleLine[] SUBTITLES = new SubtitleLine[] {
            new SubtitleLine(7.30D, 9.00D, "「灰」", "「灰（グレイ）」", "Gray.", 0xFFFFE599),
            new SubtitleLine(9.00D, 10.60D, "「狂」", "「狂（レイヴ）」", "Rave.", 0xFFFFE599),
            new SubtitleLine(10.60D, 12.60D, "「渴」", "「渇（クレイヴ）」", "Crave.", 0xFFFFE599),
            new SubtitleLine(12.60D, 14.90D, "「墮」", "「堕（ディプレイヴ）」", "Deprave.", 0xFFFFE599),
            new SubtitleLine(19.60D, 21.60D, "「以吾為墓」", "「墓を、我に」", "Grave, me.", 0xFFFFFFFF),
            new SubtitleLine(22.60D, 26.80D, "「為汝築墳」", "「墓を、汝に」", "Grave for you.", 0xFFFFEA9E),
            new SubtitleLine(27.60D, 30.80D, "【亞德】魔力收集率突破規定值。", "【アッド】魔力収集率、規定値を突破。", "Mana yield exceeds regulation.", 0xFFFFD15C),
            new SubtitleLine(31.20D, 34.40D, "【亞德】第二階段，限定解除開始。", "【アッド】第二段階、限定解除開始。", "Second stage, restraint rescinded.", 0xFFFFC93B),
            new SubtitleLine(34.80D, 37.60D, "「聖槍，拔錨！」", "「聖槍、抜錨！」", "Sacred lance, removing restraints!", 0xFFFFE066),
            new SubtitleLine(48.30D, 52.00D, "「閃耀於終焉之槍——倫戈米尼亞德！」", "「最果てにて輝ける槍――ロンゴミニアド！」", "The Lance that Shines to the End of the World — Rhongomyniad!", 0xFFFFF0A8)
    };

    @Override
    public void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        deltaTracker.getGameTimeDeltaPartialTick(false);
        int screenWidth = graphics.guiWidth();
        int screenHeight = graphics.guiHeight();
        ClientRhongomyniadState.CastInstance cast = ClientRhongomyniadState.getLocalCast();
        if (cast == null) {
            return;
        }

        double t = cast.getElapsedSeconds();
        Minecraft mc = Minecraft.getInstance();
        Font font = mc.font;

        double barIn = smooth(t, 0.00D, 0.55D);
        double barOut = 1.0D - smooth(t, 58.50D, 59.05D);
        // Bar height peaks at 12.5% of the screen; at a height of 480 each bar reaches 60 px. The
        // bars ease in over the first 0.55 s and out between 58.5 and 59.05 s.
        int barHeight = (int)Math.round(screenHeight * 0.125D * barIn * barOut);
        if (barHeight > 0) {
            graphics.fill(0, 0, screenWidth, barHeight, 0xFF000000);
            graphics.fill(0, screenHeight - barHeight, screenWidth, screenHeight, 0xFF000000);

            // Redraw the cancel hint on top of the black bars.
            EaHudOverlay.drawCancelHint(graphics, font, screenWidth, screenHeight, barHeight);
        }

        if (t >= 31.0D && t < 34.5D) {
            // Intensity ramps up over 31–31.6 s and down over 34–34.5 s, so the glow alpha peaks
            // at round(36) = 36.
            double intensity = smooth(t, 31.0D, 31.6D) * (1.0D - smooth(t, 34.0D, 34.5D));
            int edgeAlpha = Mth.clamp((int)Math.round(intensity * 36.0D), 0, 56);
            if (edgeAlpha > 2) {
                // Each band is at least 12 px or one tenth of the screen tall. It sits against the
                // inner edge of a bar, opaque at the bar and fading to transparent toward the
                // middle.
                int band = Math.max(12, screenHeight / 10);
                graphics.fillGradient(0, barHeight, screenWidth, barHeight + band, (edgeAlpha << 24) | 0xFFE27A, 0x00FFE27A);
                graphics.fillGradient(0, screenHeight - barHeight - band, screenWidth, screenHeight - barHeight, 0x00FFE27A, (edgeAlpha << 24) | 0xFFE27A);
            }
        }

        // Each flash window contributes its peak times spike(). Max is used so overlapping flashes
        // do not add up, and the color comes from the last matching window in code order. At
        // t=37.65 the spike is 1, giving 0.52 and an alpha byte of round(132.6) = 133.
        double flashAlpha = 0.0D;
        int flashRgb = 0x00FFF8DC;
        if (t >= 14.95D && t < 15.75D) {
            flashAlpha = Math.max(flashAlpha, 0.44D * spike(t, 14.95D, 15.14D, 15.75D));
        }
        if (t >= 16.05D && t < 16.75D) {
            flashAlpha = Math.max(flashAlpha, 0.38D * spike(t, 16.05D, 16.24D, 16.75D));
        }
        if (t >= 37.35D && t < 38.35D) {
            flashAlpha = Math.max(flashAlpha, 0.52D * spike(t, 37.35D, 37.65D, 38.35D));
        }
        if (t >= 51.20D && t < 51.80D) {
            flashAlpha = Math.max(flashAlpha, 0.56D * spike(t, 51.20D, 51.45D, 51.80D));
            flashRgb = 0x00FFFFFF;
        }
        if (t >= 53.35D && t < 54.15D) {
            flashAlpha = Math.max(flashAlpha, 0.28D * spike(t, 53.35D, 53.68D, 54.15D));
            flashRgb = 0x00FFF6C8;
        }
        if (t >= 57.30D && t <= 59.05D) {
            // The whiteout falls to 0 at 58.95 and stays 0 through the rest of the closed window
            // up to 59.05.
            double whiteout = 0.72D * spike(t, 57.30D, 57.68D, 58.95D);
            flashAlpha = Math.max(flashAlpha, whiteout);
            flashRgb = 0x00FFFDF0;
        }
        if (flashAlpha > 0.01D) {
            int alphaByte = Mth.clamp((int)Math.round(flashAlpha * 255.0D), 0, 255);
            graphics.fill(0, 0, screenWidth, screenHeight, (alphaByte << 24) | flashRgb);
        }

        // At most one subtitle is drawn per frame, because render returns after drawing the first
        // visible line.
        for (SubtitleLine line : SUBTITLES) {
            if (t >= line.start && t <= line.end) {
                double fadeIn = smooth(t, line.start, line.start + 0.20D);
                double fadeOut = 1.0D - smooth(t, line.end - 0.25D, line.end);
                // Each line fades in over its first 0.20 s and out over its last 0.25 s. Near
                // either edge the product is at most 0.05, and the line is skipped.
                float alpha = (float)(fadeIn * fadeOut);
                if (alpha <= 0.05F) {
                    continue;
                }
                int alphaInt = Mth.clamp((int)(alpha * 255.0F), 10, 255);
                int zhCol = (alphaInt << 24) | (line.mainColor & 0x00FFFFFF);
                // The second and third lines use fixed tints at 90% and 76% of the main alpha,
                // each floored at 10.
                int jpCol = (Math.max(10, (int)(alphaInt * 0.90F)) << 24) | 0x00F2EAD8;
                int enCol = (Math.max(10, (int)(alphaInt * 0.76F)) << 24) | 0x00B8C0CC;

                int centerX = screenWidth / 2;
                // Keep subtitles inside the bottom letterbox bar, at least 34px tall.
                int areaH = Math.max(barHeight, 34);
                // This centers the 27 px three-line block (offsets 0, 11 and 20) within the bottom
                // area, leaving at least 2 px above it. With a 60 px bar on a 480 px screen, topY
                // = 480 − 60 + 16 = 436.
                int topY = screenHeight - areaH + Math.max(2, (areaH - 27) / 2);
                graphics.drawCenteredString(font, line.zhText, centerX, topY, zhCol);
                drawScaledCentered(graphics, font, line.jpText, centerX, topY + 11, 0.85F, jpCol);
                drawScaledCentered(graphics, font, line.enText, centerX, topY + 20, 0.75F, enCol);
                return;
            }
        }
    }

    /**
     * Translating before scaling keeps the text centered on (centerX, y) while shrinking it around
     * that point. The push/pop pair restores the pose for later draws.
     */
    private static void drawScaledCentered(GuiGraphics gg, Font font, String text, int centerX, int y, float scale, int color) {
        gg.pose().pushPose();
        gg.pose().translate(centerX, y, 0.0F);
        gg.pose().scale(scale, scale, 1.0F);
        gg.drawCenteredString(font, text, 0, 0, color);
        gg.pose().popPose();
    }

    private static double smooth(double t, double start, double end) {
        double x = Mth.clamp((t - start) / (end - start), 0.0D, 1.0D);
        return x * x * (3.0D - 2.0D * x);
    }

    /**
     * Rises with smoothstep from start to peak, then falls from peak to end, giving 0 outside
     * [start, end] and 1 at the peak.
     */
    private static double spike(double t, double start, double peak, double end) {
        if (t <= peak) {
            return smooth(t, start, peak);
        }
        return 1.0D - smooth(t, peak, end);
    }
}
