/*
 * Draws the cast's screen overlay each frame from the elapsed cast time, and draws nothing when
 * there is no local cast. The overlay consists of letterbox bars that slide in and out, timed
 * full-screen colour flashes, at most one three-line subtitle cue, a title card in the later part,
 * and a cancel hint. Every opacity comes from the same clamped smoothstep, so all the fades share
 * one curve shape, and the bar factor also drives the hint. Drawing order fixes the layering:
 * later fills and text paint over earlier ones.
 */
package cn.ixvemex.generated.mod47ef859b.client;

import cn.ixvemex.generated.mod47ef859b.client.vfx.shader.AnimeShaderRegistry;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.util.Mth;

/**
 * <h3>「山脈震撼す明星の薪（アンガルタ・キガルシュ）」 HUD 覆盖层 / 字幕</h3>
 *
 * <p>黑边 → 闪光 → 字幕层 (Jp/Zh/En) → 宝具名标题 → 取消提示</p>
 */
public class IshtarVenusHudOverlay implements LayeredDraw.Layer
{
    /**
     * A single shared instance is enough because the class keeps no per-instance state.
     */
    public static final IshtarVenusHudOverlay INSTANCE = new IshtarVenusHudOverlay();

    /**
     * One timed subtitle: start and end are elapsed seconds, the three strings are separate lines,
     * and colorRgb tints only the first line, with its top byte ignored.
     */
    private static final class Cue
    {
        final double start;
        final double end;
        final String jp;
        final String zh;
        final String en;
        final int colorRgb;

        Cue(double s, double e, String jp, String zh, String en, int rgb)
        {
            this.start = s; this.end = e; this.jp = jp; this.zh = zh; this.en = en; this.colorRgb = rgb;
        }
    }

    /**
     * The cues are in time order and do not overlap; the render loop draws only the first active
     * one.
     */
    private static final Cue[] CUES = new Cue[]
    {
            new Cue( 0.25, 2.35, "「ゲート、オープン！」",                     "開啟大門！",                                      "Gate, Open!",                          0x80E4FF),
            new Cue( 4.30, 7.90, "「大いなる天より、大いなる地へ――」",         "由偉大的天，向偉大的地……",                              "From the great heavens, towards the great earth...", 0xFFE07A),
            new Cue( 8.25, 11.65,"「これが私の、全力全霊……！」",               "這就是我全部的力量……！",                                 "This is my absolute, all-out power...!", 0xFFF0B8),
            new Cue(20.80, 23.35,"「打ち砕け！『山脈震撼す明星の薪（アンガルタ・キガルシュ）』！！」","擊碎吧！《震撼山脈的明星之薪》！！", "Smash to pieces! An Gal Ta Ki Gal Šè!!", 0xFF7CE8)
    };

    @Override
    public void render(GuiGraphics g, DeltaTracker deltaTracker)
    {
        deltaTracker.getGameTimeDeltaPartialTick(false);
        int screenWidth = g.guiWidth();
        int screenHeight = g.guiHeight();

        ClientIshtarVenusState.CastInstance localCast = ClientIshtarVenusState.getLocalCast();
        if (localCast == null) return;
        double t = localCast.getElapsedSeconds();
        Minecraft mc = Minecraft.getInstance();
        Font font = mc.font;

        // Blending is enabled so the alpha bytes in the fill and text colours make them
        // translucent.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        // ── 黑边 / 进场-退场 ──
        float barFactor = smooth(t, 0.0, 0.55) * (1.0f - smooth(t, 33.10, 34.16));
        // The full bar height is 10.5 % of the GUI height, for example 50 pixels at a height of
        // 480. When this rounds to 0, the fills are skipped.
        int barH = Math.round(screenHeight * 0.105f * barFactor);
        if (barH > 0)
        {
            g.fill(0, 0, screenWidth, barH, 0xE6000000);
            g.fill(0, screenHeight - barH, screenWidth, screenHeight, 0xE6000000);
        }

        // ── 全屏闪光（后处理管线就绪时减弱）──
        boolean postOn = AnimeShaderRegistry.isPostPipelineReady();
        // When the post-processing pipeline reports ready, every flash drops to 26 % of its peak.
        float postK = postOn ? 0.26f : 1.0f;
        drawFlash(g, screenWidth, screenHeight, t, 14.76, 15.20, 0xFFF9D8, 0.80f * postK);
        drawFlash(g, screenWidth, screenHeight, t, 18.28, 18.70, 0xFFD2F5, 0.66f * postK);
        drawFlash(g, screenWidth, screenHeight, t, 23.20, 23.58, 0xFFAEF0, 0.72f * postK);
        drawFlash(g, screenWidth, screenHeight, t, 26.72, 27.18, 0xFFD8F8, 0.78f * postK);
        drawFlash(g, screenWidth, screenHeight, t, 27.76, 28.08, 0xFFFFFF, 0.78f * postK);
        drawFlash(g, screenWidth, screenHeight, t, 28.42, 29.15, 0xFFE49A, 0.86f * postK);
        // ── 字幕 ──
        for (Cue cue : CUES)
        {
            // A cue outside its window is skipped. Either drawing a cue or hitting alphaByte ≤ 8
            // ends the loop, so a nearly faded cue also stops any later cue from being checked.
            if (t < cue.start || t > cue.end) continue;
            float fadeIn  = smooth(t, cue.start, cue.start + 0.22);
            // The cue fades in over 0.22 s and fades out over its last 0.25 s.
            float fadeOut = 1.0f - smooth(t, cue.end - 0.25, cue.end);
            float alpha   = Mth.clamp(fadeIn * fadeOut, 0.0f, 1.0f);
            int alphaByte = Mth.clamp(Math.round(alpha * 255.0f), 0, 255);
            if (alphaByte <= 8) break;

            // The subtitle block sits at least 62 pixels above the bottom edge and at least 40
            // above the bar's inner edge.
            int baseY = screenHeight - Math.max(barH + 40, 62);
            // 日文主字幕
            int jpCol = (alphaByte << 24) | (cue.colorRgb & 0xFFFFFF);
            int subAlpha = Mth.clamp(Math.round(alpha * 230), 0, 255);
            int zhCol = (subAlpha << 24) | 0xFFF5E6;
            // The third line uses 82 % of the second line's alpha; both lower lines use fixed
            // colours.
            int enCol = (Math.round(subAlpha * 0.82f) << 24) | 0xD8D2E8;

            g.drawCenteredString(font, cue.jp,  screenWidth / 2, baseY,       jpCol);
            g.drawCenteredString(font, cue.zh,  screenWidth / 2, baseY + 13,  zhCol);
            g.drawCenteredString(font, cue.en,  screenWidth / 2, baseY + 25,  enCol);
            break;
        }

        // ── 宝具名 / 等级标题 ──
        if (t >= 23.22 && t <= 30.20)
        {
            // The title fades in over 0.53 s from 23.22 s and fades out between 29.20 s and 30.20
            // s.
            float keyA = smooth(t, 23.22, 23.75) * (1.0f - smooth(t, 29.20, 30.20));
            int alpha = Mth.clamp(Math.round(keyA * 255.0f), 0, 255);
            if (alpha > 8)
            {
                String title = "✦ 山脈震撼す明星の薪 — An Gal Ta Ki Gal Šè ✦";
                String rank  = "対山宝具  Rank A++  •  Goddess of Venus Ishtar";
                int topY = Math.max(barH + 10, 24);
                g.drawCenteredString(font, title, screenWidth / 2, topY, (alpha << 24) | 0xFF96EA);
                g.drawCenteredString(font, rank,  screenWidth / 2, topY + 13, (Math.round(alpha * 0.88f) << 24) | 0xFFE07A);
            }
        }

        // ── 取消提示 ──
        if (t > 0.6 && t < 33.20)
        {
            // The hint alpha follows the bar factor, reaching at most 135 when the bars are fully
            // shown.
            int hintA = Mth.clamp(Math.round(135 * barFactor), 0, 180);
            g.drawString(font, "[Backspace] 中止寶具動畫 / Cancel",
                    10, screenHeight - Math.max(barH - 8, 16),
                    (hintA << 24) | 0xE8D8F5, true);
        }
    }

    /**
     * Each flash peaks 16 % of the way into its window, rising by smoothstep up to mid and falling
     * by smoothstep to the end. For 14.76–15.20, mid is 14.76 + 0.44·0.16 ≈ 14.83 s. An alpha of 4
     * or less draws nothing.
     */
    private static void drawFlash(GuiGraphics g, int w, int h, double t,
                                  double start, double end, int rgb, float peakAlpha)
    {
        if (t < start || t > end) return;
        double mid = start + (end - start) * 0.16;
        float k = (t < mid) ? smooth(t, start, mid) : (1.0f - smooth(t, mid, end));
        int alpha = Mth.clamp(Math.round(k * peakAlpha * 255.0f), 0, 255);
        if (alpha <= 4) return;
        g.fill(0, 0, w, h, (alpha << 24) | (rgb & 0xFFFFFF));
    }

    /**
     * This is the same clamped smoothstep the camera controller uses; if b ≤ a it returns 1.
     */
    private static float smooth(double t, double a, double b)
    {
        if (b <= a) return 1.0f;
        float x = (float) Mth.clamp((t - a) / (b - a), 0.0, 1.0);
        return x * x * (3.0f - 2.0f * x);
    }
}
