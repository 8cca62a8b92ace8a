/*
 * Renders the full-screen cast cinematic layer while ClientRemoteVictoryCinematicState has a local
 * cast, driven by that cast's elapsed seconds. Each frame draws, in order, a tinted wash, short
 * flashes, letterbox bars with a cancel hint and a badge, and at most one subtitle block. Fades
 * use smoothstep windows and flashes follow half a sine wave, so effects rise and fall without
 * jumps. Wash and flash strength scale with the cast's vfxScale, and flashes are weakened when the
 * post-processing pipeline is ready.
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
 * 客户端 HUD 覆盖层：全幅整体调色与短闪 + 上下黑边 + 顶部徽记 + 出场字幕。
 *
 * <ul>
 *   <li>上下黑边高度为屏幕高度的 <b>12.5%</b>；</li>
 *   <li>徽记按 0.8 缩放绘制（{@link #drawScaledCentered}）；</li>
 *   <li>字幕位置跟随黑边高度。</li>
 * </ul>
 *
 * <p>仅当本地玩家正在施放时显示。
 */
public class RemoteVictoryHudOverlay implements LayeredDraw.Layer {
    /**
     * This single shared layer holds no per-cast state; every value it draws comes from the
     * current cast.
     */
    public static final RemoteVictoryHudOverlay INSTANCE = new RemoteVictoryHudOverlay();

    /**
     * 字幕条目，每条含中文主行 + 日文副行 + 英文副行。
     * @param start 出现起始秒
     * @param end   消失秒
     * @param zhText 中文主行
     * @param jpText 日文副行
     * @param enText 英文副行
     * @param mainColor 中文主行颜色（取 RGB 部分）
     */
    private record SubtitleLine(double start, double end, String zhText, String jpText,
            String enText, int mainColor) {}

    /**
     * Entries are sorted by start time and their windows never overlap, so at most one can match
     * any t. render draws the first match and then stops.
     */
    private static final SubtitleLine[] SUBTITLES = {
        new SubtitleLine(0.30, 3.00, "「這把劍正是——」", "「この剣こそは――」", "This sword is...",
                0xFFFFE57F),
        new SubtitleLine(3.10, 6.80, "「追尋奇蹟、邁向榮耀的唯一道路！」",
                "「奇跡を追い求めた、栄光への一筋！」",
                "a road to glory, seeking a miracle!", 0xFFFFDA66),
        new SubtitleLine(7.00, 11.40, "「仰望那份意志的信義結晶！」",
                "「その意志を仰ぐ、信義の結晶である！」",
                "A crystallization of faith honoring that will!", 0xFFFFEA8A),
        new SubtitleLine(11.80, 15.60, "「悲哀卻又崇高的夢想……」", "「悲しくも尊き夢は――」",
                "Sadly enough, the noble dream...", 0xFFFFE294),
        new SubtitleLine(15.80, 19.80, "「必將抵達無人能阻的彼方！」",
                "「決して何者にも阻まれぬ果てへ至る！」",
                "leads to the ends unhindered by anyone!", 0xFFFFC852),
        new SubtitleLine(24.60, 27.20, "「在此再次銘刻！」", "「今ひとたび刻む！」",
                "Engraved once again...", 0xFFFFE470),
        new SubtitleLine(27.30, 30.80, "「那把劍、那正是——」", "「その剣、それこそは――」",
                "this sword is the one and only...", 0xFFFFEE96),
        new SubtitleLine(31.20, 33.40, "「Ex……！」", "「エクス……！」", "Ex...",
                0xFFFFF4B8),
        new SubtitleLine(33.50, 36.40, "「誓約勝利之劍（CALIBUR）——！！」",
                "「カリバー――！！」", "CALIBUR!!", 0xFFFFD840),
        new SubtitleLine(41.80, 45.60, "—— 永久·遙遠的勝利之劍 · 對軍寶具 ——",
                "―― 永久に遠き勝利の剣・対軍宝具 ――",
                "— Forever Distant Golden Sword · Anti-Army NP —", 0xFFFFDF90),
    };

    /** smoothstep 缓动。 */
    private static double smooth(double t, double start, double end) {
        // Maps t linearly from [start, end] to [0, 1] with clamping, then applies 3x² − 2x³. For
        // example, the halfway point gives 0.5 and the quarter point gives 0.15625.
        double x = Mth.clamp((t - start) / (end - start), 0.0, 1.0);
        return x * x * (3.0 - 2.0 * x);
    }

    @Override
    public void render(GuiGraphics gg, DeltaTracker deltaTracker) {
        deltaTracker.getGameTimeDeltaPartialTick(false);

        int screenWidth = gg.guiWidth();
        int screenHeight = gg.guiHeight();
        ClientRemoteVictoryCinematicState.CastInstance cast =
                ClientRemoteVictoryCinematicState.getLocalCast();

        // With no local cast the method returns before drawing anything, so this layer is inert
        // outside a cast.
        if (cast == null) return;

        double t = cast.getElapsedSeconds();
        Font font = Minecraft.getInstance().font;

        // === 1. 全幅整体调色（琥珀金）===
        float powerBoost = Mth.clamp(0.62F + 0.45F * ((cast.vfxScale - 0.32F) / 0.50F), 0.62F, 1.0F);
        // powerBoost maps vfxScale linearly and clamps the result to [0.62, 1]. For example,
        // vfxScale 0.32 gives 0.62, and 0.82 gives 1.07, which clamps to 1.
        float wash = 0.0F;
        // 淡色、低 alpha
        if (t >= 23.0 && t < 29.8) {
            // Each window multiplies a quick fade-in by a slower fade-out, so this wash holds its
            // peak of 0.09 × powerBoost from 23.4 to 28.4 seconds.
            wash = Math.max(wash, 0.09F * powerBoost * (float) (smooth(t, 23.0, 23.4) * (1.0 - smooth(t, 28.4, 29.8))));
        }
        if (t >= 33.4 && t < 41.2) {
            wash = Math.max(wash, 0.11F * powerBoost * (float) (smooth(t, 33.4, 33.75) * (1.0 - smooth(t, 39.6, 41.2))));
        }
        if (wash > 0.01F) {
            // Alpha is capped at 72 of 255 and packed into the top byte over a fixed RGB; for
            // example, wash 0.11 gives alpha 28.
            int wa = Mth.clamp((int) (wash * 255), 0, 72);
            gg.fill(0, 0, screenWidth, screenHeight, (wa << 24) | 0xFFBE38);
        }

        // 全幅短闪
        float flash = 0.0F;
        if (t >= 23.22 && t < 23.95) {
            // Half a sine over the window is zero at both ends and peaks at the midpoint; for
            // example, this flash reaches 0.58 × powerBoost near 23.585 seconds.
            flash = Math.max(flash, 0.58F * powerBoost * (float) Math.sin(
                    Mth.clamp((t - 23.22) / 0.73, 0.0, 1.0) * Math.PI));
        }
        if (t >= 33.48 && t < 34.18) {
            flash = Math.max(flash, 0.64F * powerBoost * (float) Math.sin(
                    Mth.clamp((t - 33.48) / 0.70, 0.0, 1.0) * Math.PI));
        }
        if (t >= 36.32 && t < 37.25) {
            flash = Math.max(flash, 0.72F * powerBoost * (float) Math.sin(
                    Mth.clamp((t - 36.32) / 0.93, 0.0, 1.0) * Math.PI));
        }
        if (flash > 0.01F) {
            // 后处理管线就绪时 HUD 只保留低强度补充，避免过曝。
            float postScale = AnimeShaderRegistry.isPostPipelineReady() ? 0.28F : 1.0F;
            // With the pipeline ready, a 0.72 peak drops to about 0.2, giving alpha 51 instead of
            // 183.
            int fa = Mth.clamp((int) (flash * postScale * 255), 0, 200);
            gg.fill(0, 0, screenWidth, screenHeight, (fa << 24) | 0xFFF8DE);
        }

        // === 2. 上下黑边（屏幕高 12.5%） ===
        double barEnv = smooth(t, 0.00, 0.55) * (1.0 - smooth(t, 45.10, 46.35));
        // barEnv ramps from 0 to 1 over the first 0.55 seconds and back to 0 between 45.10 and
        // 46.35 seconds. For example, a screen 480 high gets full bars 60 pixels tall.
        int barH = (int) Math.round(screenHeight * 0.125 * barEnv);
        // The cancel hint and badge are drawn only while the bars exist, so they disappear once
        // barH rounds down to 0.
        if (barH > 0) {
            gg.fill(0, 0, screenWidth, barH, 0xFF000000);
            gg.fill(0, screenHeight - barH, screenWidth, screenHeight, 0xFF000000);
            EaHudOverlay.drawCancelHint(gg, font, screenWidth, screenHeight, barH);

            // 徽记：淡入淡出，位于上黑边中央，按 0.8 缩放。
            float badgeA = (float) (smooth(t, 0.40, 1.10) * (1.0 - smooth(t, 44.50, 45.80)));
            if (badgeA > 0.05F) {
                String affinity = cast.isSword ? "劍類親和▲" : "一般媒介";
                String fate = cast.destroysOnCast ? "過載碎裂" : "大量耗損耐久";
                String badge = String.format("【擬劍品級：%s %d%%（真劍100%%）｜%s｜%s】",
                        cast.tierName, Math.round(cast.score * 100), affinity, fate);
                // Badge alpha is kept between 10 and 220. The badge y centres a roughly 7-pixel
                // line inside the top bar but never goes above 4.
                int ba = Mth.clamp((int) (badgeA * 220), 10, 220);
                int bCol = (ba << 24) | (cast.isSword ? 0xFFD966 : 0xE6B87A);
                drawScaledCentered(gg, font, badge, screenWidth / 2, Math.max(4, (barH - 7) / 2), 0.8F, bCol);
            }
        }

        // === 3. 出场字幕（淡入淡出；zh/jp/en 三行）===
        for (SubtitleLine line : SUBTITLES) {
            // Lines outside their window are skipped. Inside the window, alpha is the product of a
            // 0.18 s fade-in and a 0.22 s fade-out.
            if (t < line.start || t > line.end) continue;
            double fadeIn = smooth(t, line.start, line.start + 0.18);
            double fadeOut = 1.0 - smooth(t, line.end - 0.22, line.end);
            float alpha = (float) (fadeIn * fadeOut);
            if (alpha <= 0.05F) continue;
            // The secondary lines use the main alpha scaled by 0.90 and 0.76, with a floor of 10,
            // so they stay fainter than the main line.
            int alphaInt = Mth.clamp((int) (alpha * 255), 10, 255);
            int zhCol = (alphaInt << 24) | (line.mainColor & 0x00FFFFFF);
            int jpCol = (Math.max(10, (int) (alphaInt * 0.90F)) << 24) | 0xF2EAD8;
            int enCol = (Math.max(10, (int) (alphaInt * 0.76F)) << 24) | 0xB8C0CC;
            int centerX = screenWidth / 2;
            // 字幕放在下黑边带内，按当前黑边高度（至少 34）居中；副行/英行从其下依次排列。
            int areaH = Math.max(barH, 34);
            // The block is about 27 pixels tall, with rows at 0, 11 and 20. It is centred in the
            // bottom bar, or in a 34-pixel band when the bar is thinner; for example, barH 60 on a
            // 480 screen gives topY 436.
            int topY = screenHeight - areaH + Math.max(2, (areaH - 27) / 2);
            gg.drawCenteredString(font, line.zhText, centerX, topY, zhCol);
            drawScaledCentered(gg, font, line.jpText, centerX, topY + 11, 0.85F, jpCol);
            drawScaledCentered(gg, font, line.enText, centerX, topY + 20, 0.75F, enCol);
            // 同秒只显示一条
            return;
        }
    }

    /** 以 (centerX, y) 为中心、按给定缩放居中绘制字符串。 */
    private static void drawScaledCentered(GuiGraphics gg, Font font, String text,
            int centerX, int y, float scale, int color) {
        // Translating before scaling keeps the centre point in screen units while the text shrinks
        // around it, and popPose restores the pose for later draws.
        gg.pose().pushPose();
        gg.pose().translate(centerX, y, 0);
        gg.pose().scale(scale, scale, 1f);
        gg.drawCenteredString(font, text, 0, 0, color);
        gg.pose().popPose();
    }
}
