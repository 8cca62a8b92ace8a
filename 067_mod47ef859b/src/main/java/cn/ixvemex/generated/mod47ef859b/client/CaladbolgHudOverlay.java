/*
 * Draws the cinematic overlay only while the local player has an active cast, driven by that
 * cast's elapsed time. It draws letterbox bars that fade in and out, three brief full-screen
 * flashes, timed two-line subtitles, and a corner hint naming the cancel key. Later layers paint
 * over earlier ones, so flashes tint the bars and subtitles sit above the flashes.
 */
package cn.ixvemex.generated.mod47ef859b.client;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.util.Mth;

/**
 * 偽·螺旋剣 — 全屏过场 HUD
 * <p>
 * 黑边、字幕与闪光均由过场时间轴驱动：
 * <ul>
 *   <li>上下电影黑边</li>
 *   <li>分段日 / 中 / 英字幕</li>
 *   <li>关键帧全屏闪光</li>
 *   <li>右上角"取消过场"提示（与 {@link EaKeyBindings#CANCEL_CINEMATIC} 同键）</li>
 * </ul>
 */
public final class CaladbolgHudOverlay implements LayeredDraw.Layer {
    public static final CaladbolgHudOverlay INSTANCE = new CaladbolgHudOverlay();

    /** 字幕时间段与 RGB 颜色 */
    private record Cue(double start, double end, String jp, String zh, String en, int color) {}

    /**
     * Each cue shows only between its start and end seconds. color is plain RGB; render ORs a
     * computed alpha byte into it. The four windows do not overlap, so at most one cue draws at a
     * time.
     */
    private static final Cue[] CUES = {
        new Cue(0.30, 2.75, "「投影、開始（トレース・オン）\u2015\u2015」",
            "投影，開始……", "Trace, On...", 0x5CEEFF), // 青绿
        new Cue(5.50, 7.88, "「I am the bone of my sword.」",
            "此身為劍所天成。", "I am the bone of my sword.", 0xE8F4FF), // 淡蓝白
        new Cue(8.60, 11.25, "「幻想崩壊（ブロークン・ファンタズム）\u2015\u2015」",
            "幻想崩壊（Broken Phantasm）……", "Broken Phantasm...", 0xFF4266), // 绯红
        new Cue(11.5, 12.75, "「カラドボルグ！！」",
            "偽・螺旋劍（Caladbolg II）！！", "Caladbolg!!", 0x7AE6FF), // 浅蓝
    };

    private CaladbolgHudOverlay() {}

    @Override
    public void render(GuiGraphics g, DeltaTracker deltaTracker) {
        deltaTracker.getGameTimeDeltaPartialTick(false);
        int w = g.guiWidth();
        int h = g.guiHeight();

        // 仅本地玩家正在过场时绘制
        var cast = ClientCaladbolgState.getLocalCast();
        if (cast == null) {
            return;
        }
        double t = cast.getElapsedSeconds();
        Minecraft mc = Minecraft.getInstance();
        Font font = mc.font;

        // The bars, flashes and faded text all carry alpha, so blending must be enabled for them
        // to appear translucent.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        // ===== 上下黑边：0.45s 渐入，22–23s 渐出 =====
        float bar = smooth(t, 0.0, 0.45) * (1.0f - smooth(t, 22.0, 23.0));
        int barH = Math.round(h * 0.10f * bar);
        if (barH > 0) {
            g.fill(0, 0, w, barH, 0xE6000000);
            g.fill(0, h - barH, w, h, 0xE6000000);
        }

        // ===== 关键帧闪光 =====
        drawFlash(g, w, h, t, 12.62, 12.86, 0x80F0FF, 0.28f);  // 青白闪
        drawFlash(g, w, h, t, 15.65, 16.01, 0xC8FFFF, 0.32f);
        drawFlash(g, w, h, t, 16.01, 16.38, 0xFFE0E8, 0.36f);  // 暖白闪

        // ===== 字幕 cue =====
        for (Cue cue : CUES) {
            if (t < cue.start || t > cue.end) continue;
            // Text fades in over the first 0.16 s and out over the last 0.18 s. Alpha values of 10
            // out of 255 or lower are skipped.
            float a = Mth.clamp(
                smooth(t, cue.start, cue.start + 0.16) * (1.0f - smooth(t, cue.end - 0.18, cue.end)),
                0.0f, 1.0f);
            int ab = Mth.clamp(Math.round(a * 255), 0, 255);
            if (ab <= 10) continue;
            // 字幕置于下黑边上方
            int baseY = h - Math.max(barH + 38, 56);
            g.drawCenteredString(font, cue.jp, w / 2, baseY, (ab << 24) | cue.color);
            // The §7 formatting code switches the English half to gray. This line peaks at alpha
            // 225 rather than 255.
            g.drawCenteredString(font, cue.zh + "  §7" + cue.en, w / 2, baseY + 12,
                (Mth.clamp(Math.round(a * 225), 0, 255) << 24) | 0xFFF2E8);
        }

        // 取消提示：右上角，半透明灰
        String cancel = "[" + EaKeyBindings.CANCEL_CINEMATIC.getTranslatedKeyMessage().getString()
            + "] 取消過場";
        g.drawString(font, cancel, w - font.width(cancel) - 8, 6, 0x99CCCCCC, false);
    }

    private static void drawFlash(GuiGraphics g, int w, int h, double t, double start, double end, int rgb, float maxA) {
        if (t < start || t > end) return;
        double u = (t - start) / (end - start);
        // Linear envelope peaking a quarter of the way through the window. For example, the
        // 12.62–12.86 flash peaks at 12.68 with alpha about 71 (0.28 × 255).
        float env = u < 0.25 ? (float) (u / 0.25) : (float) (1.0 - (u - 0.25) / 0.75);
        int ab = Mth.clamp(Math.round(env * maxA * 255), 0, 255);
        if (ab > 2) g.fill(0, 0, w, h, (ab << 24) | (rgb & 0xFFFFFF));
    }

    private static float smooth(double t, double a, double b) {
        double x = Mth.clamp((t - a) / (b - a), 0.0, 1.0);
        return (float) (x * x * (3 - 2 * x));
    }
}
