/*
 * Draws the HUD layer for the local player's cinematic cast: a tinted gradient wash at the top and
 * bottom edges, a full-screen white flash, letterbox bars with a cancel hint, and one three-line
 * subtitle. Each effect is a function of the cast's elapsed seconds, read once per frame from
 * ClientExcaliburCinematicState, and nothing is drawn when there is no local cast. Envelopes come
 * from the private smooth helper, and overlapping time windows are merged with Math.max. Layers
 * are drawn in order (wash, flash, bars, subtitles), so later ones sit on top, and subtitle
 * placement reuses the bar height computed earlier in the same frame.
 */
package cn.ixvemex.generated.mod47ef859b.client;

import cn.ixvemex.generated.mod47ef859b.client.vfx.shader.AnimeShaderRegistry;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.util.Mth;

/**
 * 终战圣剑演出期间的 HUD 层：色调底层、全屏白闪、上下黑边与中/日/英三行字幕。
 * 所有效果都按本地施放者的演出时间（秒）计算。
 */
public class ExcaliburHudOverlay implements LayeredDraw.Layer {

    /** 单条字幕：起止秒、中/日/英三行与颜色。 */
    private record SubtitleLine(double start, double end, String zhText, String jpText, String enText, int mainColor) {}

    /** 按时间升序的字幕表；渲染时线性找第一条命中的。 */
    private static final SubtitleLine[] SUBTITLES = new SubtitleLine[] {
            new SubtitleLine(0.5, 3.9, "「集結於此的吐息，化為閃耀生命之奔流。」", "「集う星の息吹、輝く命の奔流。」", "The breath of the planet gathers, a torrent of shining life.", 0xFFFFEC84),
            new SubtitleLine(8.6, 11.8, "「受此一擊吧——Ex……」", "「受けるがいい――エクス……」", "Take this — Ex...", 0xFFFFF4B2),
            new SubtitleLine(15.8, 19.2, "「誓約勝利之劍（Excalibur）——！！」", "「約束された勝利の剣（エクスカリバー）――！！」", "The Sword of Promised Victory — EXCALIBUR!!", 0xFFFFE666),
            new SubtitleLine(34.9, 40.8, "—— 誓約勝利之劍 · 對城寶具 A++ ——", "―― 約束された勝利の剣・対城宝具 A++ ――", "— Sword of Promised Victory · Anti-Fortress Rank A++ —", 0xFFFFD8A8)
    };

    public static final ExcaliburHudOverlay INSTANCE = new ExcaliburHudOverlay();

    @Override
    public void render(GuiGraphics gg, DeltaTracker deltaTracker) {
        deltaTracker.getGameTimeDeltaPartialTick(false);
        int screenWidth = gg.guiWidth();
        int screenHeight = gg.guiHeight();

        ClientExcaliburCinematicState.CastInstance cast = ClientExcaliburCinematicState.getLocalCast();
        if (cast == null) return;

        double t = cast.getElapsedSeconds();
        Minecraft mc = Minecraft.getInstance();

        // ── 金色底层：三个时段（约 4s–7.2s / 18s–26.8s / 33.35s–39.8s）淡入淡出，取最大值 ──
        float goldWash = 0f;
        if (t >= 4.0 && t < 7.2) {
            // Example: at t=4.25, smooth(t,4.0,4.5)=0.5 and the fade-out factor is still 1, so
            // goldWash becomes 0.14*0.5=0.07.
            goldWash = Math.max(goldWash, 0.14F * (float)(smooth(t, 4.0, 4.5) * (1.0 - smooth(t, 5.8, 7.2))));
        }
        if (t >= 18.0 && t < 26.8) {
            goldWash = Math.max(goldWash, 0.11F * (float)(smooth(t, 18.0, 18.4) * (1.0 - smooth(t, 25.4, 26.8))));
        }
        // 终战段
        if (t >= 33.35 && t < 39.8) {
            goldWash = Math.max(goldWash, 0.20F * (float)(smooth(t, 33.35, 33.75) * (1.0 - smooth(t, 37.8, 39.8))));
        }
        if (goldWash > 0.01F) {
            // Alpha is capped at 74. The strongest window peaks at 0.20*255=51, so the cap only
            // bites if the strengths are raised.
            int ga = net.minecraft.util.Mth.clamp((int)(goldWash * 255.0F), 0, 74);
            // Each band is a seventh of the screen height, but never under 18 pixels.
            int band = Math.max(18, screenHeight / 7);
            // 37.5s–40s 间由金色渐变为粉紫色调
            float pinkShift = (float) smooth(t, 37.5, 40.0);
            int gCol = (int) net.minecraft.util.Mth.lerp(pinkShift, 0xE2, 0xB2);
            int bCol = (int) net.minecraft.util.Mth.lerp(pinkShift, 0x78, 0xD6);
            // Red stays 0xFF while green moves from 0xE2 to 0xB2 and blue from 0x78 to 0xD6. At
            // pinkShift 0.5 this gives 0xFFCAA7.
            int tintRgb = 0xFF0000 | (gCol << 8) | bCol;
            // tintRgb has no alpha byte, so each band fades from alpha ga at the screen edge to
            // fully transparent toward the centre. The bottom band mirrors the top.
            gg.fillGradient(0, 0, screenWidth, band, (ga << 24) | tintRgb, tintRgb);
            gg.fillGradient(0, screenHeight - band, screenWidth, screenHeight, tintRgb, (ga << 24) | tintRgb);
        }

        // ── 全屏白闪：各爆发时刻的正弦脉冲，后处理管线就绪时减弱 ──
        float whiteFlash = 0f;
        // Each pulse maps its window onto 0..π and takes the sine, so it peaks mid-window.
        // Example: at t=4.35, (0.4/0.8)*π gives sin=1, so the flash is 0.40.
        if (t >= 3.95 && t < 4.75)
            whiteFlash = Math.max(whiteFlash, 0.40F * (float)Math.sin(net.minecraft.util.Mth.clamp((t - 3.95) / 0.8, 0.0, 1.0) * Math.PI));
        if (t >= 17.95 && t < 18.9)
            whiteFlash = Math.max(whiteFlash, 0.56F * (float)Math.sin(net.minecraft.util.Mth.clamp((t - 17.95) / 0.95, 0.0, 1.0) * Math.PI));
        if (t >= 21.75 && t < 22.6)
            whiteFlash = Math.max(whiteFlash, 0.48F * (float)Math.sin(net.minecraft.util.Mth.clamp((t - 21.75) / 0.85, 0.0, 1.0) * Math.PI));
        if (t >= 33.32 && t < 34.25)
            whiteFlash = Math.max(whiteFlash, 0.72F * (float)Math.sin(net.minecraft.util.Mth.clamp((t - 33.32) / 0.93, 0.0, 1.0) * Math.PI));
        if (t >= 34.9 && t < 35.95)
            whiteFlash = Math.max(whiteFlash, 0.76F * (float)Math.sin(net.minecraft.util.Mth.clamp((t - 34.9) / 1.05, 0.0, 1.0) * Math.PI));
        if (whiteFlash > 0.01F) {
            // When the post-processing pipeline reports ready, the overlay flash drops to 28%
            // strength. The alpha is always capped at 218, so the screen is never fully whited
            // out.
            float postScale = AnimeShaderRegistry.isPostPipelineReady() ? 0.28F : 1.0F;
            int flashAlpha = net.minecraft.util.Mth.clamp((int)(whiteFlash * postScale * 255.0F), 0, 218);
            gg.fill(0, 0, screenWidth, screenHeight, (flashAlpha << 24) | 0xFFFCE6);
        }

        // 1. 绘制上下黑色电影宽屏边框（0–0.6s 拉开，结尾 42.8–44.1 收起）
        double barEnv = smooth(t, 0.0, 0.6) * (1.0 - smooth(t, 42.8, 44.1));
        // At full envelope the bars are 12.5% of the GUI height, e.g. 30 pixels on a
        // 240-pixel-high GUI. Rounding to 0 hides both the bars and the cancel hint.
        int blackBarHeight = (int) Math.round((screenHeight * 0.125) * barEnv);
        if (blackBarHeight > 0) {
            // 上方黑色区域
            gg.fill(0, 0, screenWidth, blackBarHeight, 0xFF000000);
            // 下方黑色区域 (Letterbox)
            gg.fill(0, screenHeight - blackBarHeight, screenWidth, screenHeight, 0xFF000000);

            EaHudOverlay.drawCancelHint(gg, mc.font, screenWidth, screenHeight, blackBarHeight);
        }

        // 2. 遍历并绘制当前时刻活跃的字幕（小淡入淡出）
        for (SubtitleLine sub : SUBTITLES) {
            // Bounds are inclusive. The break below stops after the first subtitle actually drawn,
            // so overlapping entries would show only the earlier one.
            if (t >= sub.start && t <= sub.end) {
                double fadeIn = smooth(t, sub.start, sub.start + 0.22);
                double fadeOut = 1.0 - smooth(t, sub.end - 0.28, sub.end);
                float alphaMult = (float) (fadeIn * fadeOut);

                // Near-transparent edge frames are skipped, and continue lets the loop try later
                // entries.
                if (alphaMult <= 0.05F) continue;

                int alphaInt = net.minecraft.util.Mth.clamp((int) (255 * alphaMult), 10, 255);
                int zhColor = (alphaInt << 24) | (sub.mainColor & 0xFFFFFF);
                int jpColor = (net.minecraft.util.Mth.clamp((int)(alphaInt * 0.9F), 10, 255) << 24) | 0xF2EAD8;
                int enColor = (net.minecraft.util.Mth.clamp((int)(alphaInt * 0.76F), 10, 255) << 24) | 0xB8C0CC;

                int centerX = screenWidth / 2;
                // Subtitles sit inside the bottom bar. When the bar is thinner than 34 pixels or
                // absent, as while it opens or closes, they use a 34-pixel strip instead.
                int areaH = Math.max(blackBarHeight, 34);
                int yBase = screenHeight - areaH;
                // 三行字幕块的总高度，用于在底部区域内垂直居中
                int blockH = 27;
                // Example: areaH 30 gives (30-27)/2=1, so the 2-pixel minimum is used and topY is
                // 2 pixels into the strip.
                int topY = yBase + Math.max(2, (areaH - blockH) / 2);

                gg.drawCenteredString(mc.font, sub.zhText, centerX, topY, zhColor);
                drawScaledCentered(gg, mc.font, sub.jpText, centerX, topY + 11, 0.85F, jpColor);
                drawScaledCentered(gg, mc.font, sub.enText, centerX, topY + 20, 0.75F, enColor);
                break;
            }
        }
    }

    /**
     * Translating before scaling keeps centerX and y in unscaled GUI coordinates, and only the
     * glyphs shrink. Push/pop restores the pose stack for later drawing.
     */
    private static void drawScaledCentered(GuiGraphics gg, Font font, String text, int centerX, int y, float scale, int color) {
        gg.pose().pushPose();
        gg.pose().translate(centerX, y, 0.0F);
        gg.pose().scale(scale, scale, 1.0F);
        gg.drawCenteredString(font, text, 0, 0, color);
        gg.pose().popPose();
    }

    /**
     * Clamped smoothstep from a to b: 0 at or before a, 1 at or after b, 0.5 at the midpoint, with
     * zero slope at both ends. a and b must differ.
     */
    private static double smooth(double t, double a, double b) {
        double x = net.minecraft.util.Mth.clamp((t - a) / (b - a), 0.0, 1.0);
        return x * x * (3.0 - 2.0 * x);
    }
}
