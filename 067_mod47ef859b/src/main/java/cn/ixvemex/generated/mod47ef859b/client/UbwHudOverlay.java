/*
 * Draws a cutscene overlay each frame, driven only by the elapsed seconds of the local cutscene
 * from ClientUbwState, and draws nothing when there is none. On that timeline, letterbox bars ease
 * in over the first 0.45 s and out between 38.65 and 39.60 s, timed subtitle cues appear, and two
 * colour flashes overlap near 34 s. A black-out burst of rays, ring and shards follows between
 * 34.95 and 35.95 s, and a cancel hint is drawn on every frame. smooth supplies eased 0..1 ramps,
 * drawFlash a rise-then-fall full-screen tint, and drawScreenLine thick lines built from filled
 * squares.
 */
package cn.ixvemex.generated.mod47ef859b.client;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.util.Mth;

/** 演出期间 HUD：字幕（英文 + 中译 + 日文）、电影黑边、爆发全屏闪与剑轨裂纹特效、取消提示。 */
public final class UbwHudOverlay implements LayeredDraw.Layer {

    /**
     * Shared stateless instance; the private constructor keeps it the only one.
     */
    public static final UbwHudOverlay INSTANCE = new UbwHudOverlay();

    private UbwHudOverlay() {}

    /** Aria 分拍字幕（秒）。 */
    private record AriaCue(double start, double end, String en, String jp, String zh, int color) {}

    /**
     * Cues run in start order, and several share a boundary (14.55, 20.15, 27.25, 30.00). At that
     * exact instant both cues match, but each has faded to alpha 0, so nothing overlaps.
     */
    private static final AriaCue[] CUES = {
        new AriaCue(0.02, 2.58, "I am the bone of my sword.", "体は剣で出来ている。", "此身為劍所天成。", 0xCFF0F2),
        new AriaCue(2.70, 6.58, "Steel is my body, and fire is my blood.", "血潮は鉄で、心は硝子。", "血潮如鐵，心如琉璃。", 0x9BE8FF),
        new AriaCue(7.00, 9.65, "I have created over a thousand blades.", "幾たびの戦場を越えて不敗。", "縱橫無數戰場而不敗。", 0x70E6FF),
        new AriaCue(10.80, 14.55, "Unknown to Death, nor known to Life.", "ただの一度も敗走はなく、ただの一度も理解されない。",
            "未嘗一次敗走，亦未嘗一次被理解。", 0x5CEEFF),
        new AriaCue(14.55, 20.15, "Have withstood pain to create many weapons.",
            "彼の者は常に独り、剣の丘で勝利に酔う。", "其人常獨自一人，於劍丘之上鍛鍊鋼鐵。", 0x74F2FF),
        new AriaCue(20.15, 27.25, "Yet, those hands will never hold anything.",
            "故に、生涯に意味はなく。", "故而，此生已無意義。", 0xB8F4FF),
        new AriaCue(27.25, 30.00, "So as I pray...", "その体は、きっと剣で出来ていた。", "此身，定為無限之劍所成……", 0xFFE082),
        new AriaCue(30.00, 34.45, "— UNLIMITED BLADE WORKS —",
            "『無限の剣製（アンリミテッド・ブレイドワークス）』！！", "《無限劍製》！！", 0xFFFFFF),
    };

    @Override
    public void render(GuiGraphics g, DeltaTracker deltaTracker) {
        deltaTracker.getGameTimeDeltaPartialTick(false);
        int w = g.guiWidth();
        int h = g.guiHeight();
        // No local cutscene means no overlay, so the rest of the method runs only during a cast.
        ClientUbwState.DomainInstance inst = ClientUbwState.getLocalCutscene();
        if (inst == null) {
            return;
        }
        double t = inst.getElapsedSeconds();
        Minecraft mc = Minecraft.getInstance();
        Font font = mc.font;

        // Blending must be on for the alpha byte of every fill and text colour below to take
        // effect.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        // 开场白光爆发 + 炸开闪。
        drawFlash(g, w, h, t, 33.85, 34.45, 0xE8FFFF, 0.78f);
        // This flash overlaps the first between 34.32 and 34.45 s, so the two tints stack there.
        drawFlash(g, w, h, t, 34.32, 34.96, 0xFFE082, 0.70f);

        // 炸开镜头：先一拍全黑，再从屏幕中心放射剑轨 + 裂纹环，随后金光渗出、碎片向外飞散。
        if (t >= 34.95 && t <= 35.95) {
            // Fades to full black by 35.03 s and back out by 35.95 s; at t = 35.5 both factors are
            // 1, giving opaque black.
            float blackA = smooth(t, 34.95, 35.03) * (1.0f - smooth(t, 35.78, 35.95));
            int ba = Mth.clamp(Math.round(blackA * 255.0f), 0, 255);
            if (ba > 2) {
                g.fill(0, 0, w, h, ba << 24);
            }

            if (t >= 35.05 && t < 35.84) {
                // Normalises the 0.79 s burst window to su in 0..1; for example, t = 35.445 gives
                // su = 0.5.
                float su = (float) ((t - 35.05) / 0.79);
                int cx = w / 2;
                int cy = h / 2;
                if (su > 0.22f) {
                    // After su 0.22 the gold wash follows a sine over the remaining span, peaking
                    // at alpha 145 when su = 0.61 and returning to 0 at su = 1.
                    float leak = (su - 0.22f) / 0.78f;
                    int la = Mth.clamp(Math.round(Mth.sin(leak * 3.1415927f) * 145.0f), 0, 255);
                    if (la > 3) {
                        g.fill(0, 0, w, h, (la << 24) | 0xE8B268);
                    }
                }
                // Crack alpha falls linearly from 250 at su = 0 to 95 at su = 1. The core stays
                // white until su 0.22, then turns gold.
                int crackA = Mth.clamp(Math.round((1.0f - su * 0.62f) * 250.0f), 0, 255);
                int coreCol = (crackA << 24) | (su < 0.22f ? 0xFFFFFF : 0xFFE6A0);
                int haloCol = (Mth.clamp(Math.round(crackA * 0.45f), 0, 255) << 24) | 0x54F6FF;
                int rays = 16;
                int[] prevRingX = new int[rays];
                int[] prevRingY = new int[rays];
                for (int i = 0; i < rays; i++) {
                    double ang = ((double) i / rays) * Math.PI * 2.0 + 0.17;
                    // Reach grows from 0.28 to 1.14 times the smaller screen side and is already
                    // full at su = 0.25.
                    double reach = Math.min(w, h) * (0.28 + 0.86 * Math.min(1.0, su * 4.0));
                    int steps = 6;
                    int px = cx;
                    int py = cy;
                    for (int s = 1; s <= steps; s++) {
                        double f = s / (double) steps;
                        // Jitter depends only on ray and step index, so the bent rays keep the
                        // same shape on every frame.
                        double jitter = Math.sin(i * 4.1 + s * 2.7) * 0.12;
                        int nx = cx + (int) Math.round(Math.cos(ang + jitter) * reach * f);
                        int ny = cy + (int) Math.round(Math.sin(ang + jitter) * reach * f);
                        drawScreenLine(g, px, py, nx, ny, haloCol, 2);
                        drawScreenLine(g, px, py, nx, ny, coreCol, 1);
                        // The second bend of each ray is kept so the ring below can join
                        // neighbouring rays.
                        if (s == 2) {
                            prevRingX[i] = nx;
                            prevRingY[i] = ny;
                        }
                        px = nx;
                        py = ny;
                    }
                }
                // Ring segments linking adjacent rays at their second bend.
                for (int i = 0; i < rays; i++) {
                    // The modulo wraps the last ray back to the first, closing the ring.
                    int j = (i + 1) % rays;
                    drawScreenLine(g, prevRingX[i], prevRingY[i], prevRingX[j], prevRingY[j], coreCol, 1);
                }
                if (su > 0.14f) {
                    float shardU = (su - 0.14f) / 0.86f;
                    int shardA = Mth.clamp(Math.round((1.0f - shardU) * 230.0f), 0, 255);
                    for (int i = 0; i < 28; i++) {
                        // Each shard is turned by a fixed angle step from the previous one,
                        // spreading the 28 shards around the centre.
                        double ang = i * 2.39996;
                        // The base distance cycles through 38, 64, 90, 116 and 142 px by i % 5,
                        // then drifts outward by up to 0.72 of the larger screen side.
                        double dist = 38.0 + (i % 5) * 26.0 + shardU * Math.max(w, h) * 0.72;
                        int sx = cx + (int) (Math.cos(ang) * dist);
                        int sy = cy + (int) (Math.sin(ang) * dist);
                        // Length shrinks from 22 to 8 as shardU runs 0..1, scaled by 0.75, 1.0 or
                        // 1.25, and never drops below 6.
                        int len = Math.max(6, Math.round((22.0f - shardU * 14.0f) * (0.75f + (i % 3) * 0.25f)));
                        int tx = sx + (int) (Math.cos(ang + 0.35) * len);
                        int ty = sy + (int) (Math.sin(ang + 0.35) * len);
                        int col = (shardA << 24) | (i % 3 == 0 ? 0xFFF2C8 : i % 3 == 1 ? 0x62FAFF : 0xD99E5B);
                        drawScreenLine(g, sx, sy, tx, ty, col, 2);
                    }
                }
            }
        }

        // 电影黑边：收尾时收回。
        float bar = smooth(t, 0.0, 0.45) * (1.0f - smooth(t, 38.65, 39.60));
        // Each bar is at most 10% of the height; for example, h = 240 at full bar gives 24 px.
        int barH = Math.round(h * 0.10f * bar);
        if (barH > 0) {
            g.fill(0, 0, w, barH, 0xE6000000);
            g.fill(0, h - barH, w, h, 0xE6000000);
        }

        // 字幕：黑边内侧居下。
        for (AriaCue c : CUES) {
            if (t >= c.start && t <= c.end) {
                float a = Mth.clamp(smooth(t, c.start, c.start + 0.2)
                    * (1.0f - smooth(t, c.end - 0.2, c.end)), 0.0f, 1.0f);
                int ab = Mth.clamp(Math.round(a * 255.0f), 0, 255);
                // Nearly invisible subtitles are skipped rather than drawn at alpha 10 or below.
                if (ab > 10) {
                    // Keeps subtitles 40 px above the bottom bar, but at least 58 px from the
                    // edge; for example, h = 240 and barH = 24 give baseY = 176.
                    int baseY = h - Math.max(barH + 40, 58);
                    g.drawCenteredString(font, c.en, w / 2, baseY, (ab << 24) | c.color);
                    // The second line joins the Chinese and Japanese text, with the Japanese
                    // switched to grey by the §7 formatting code, and its alpha peaks at 225.
                    g.drawCenteredString(font, c.zh + "  §7" + c.jp, w / 2, baseY + 12,
                        (Mth.clamp(Math.round(a * 225.0f), 0, 255) << 24) | 0xFFF2DC);
                }
            }
        }

        // 取消提示：显示实际绑定的按键。
        String cancel = "[" + EaKeyBindings.CANCEL_CINEMATIC.getTranslatedKeyMessage().getString() + "] 取消過場";
        // Right-aligned, 8 px from the screen edge and 6 px from the top.
        g.drawString(font, cancel, w - font.width(cancel) - 8, 6, 0x99CCCCCC, false);

    }

    private static void drawScreenLine(GuiGraphics g, int x0, int y0, int x1, int y1, int color, int radius) {
        // Places one square per two pixels along the longer axis. The +1 keeps steps at least 1,
        // so equal endpoints still draw one square without dividing by zero.
        int steps = Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0)) / 2 + 1;
        for (int i = 0; i <= steps; i++) {
            float u = i / (float) steps;
            int x = Math.round(Mth.lerp(u, x0, x1));
            int y = Math.round(Mth.lerp(u, y0, y1));
            // Each square spans 2 × radius px on each side of the sample point.
            g.fill(x - radius, y - radius, x + radius, y + radius, color);
        }
    }

    private static void drawFlash(GuiGraphics g, int w, int h, double t, double start, double end, int rgb, float maxA) {
        if (t < start || t > end) {
            return;
        }
        double u = (t - start) / (end - start);
        // Rises linearly over the first 30% of the window, then falls over the remaining 70%. At u
        // = 0.3 the flash reaches maxA.
        float env = u < 0.30 ? (float) (u / 0.30) : (float) (1.0 - (u - 0.30) / 0.70);
        int ab = Mth.clamp(Math.round(env * maxA * 255.0f), 0, 255);
        if (ab > 2) {
            // Masking rgb ensures the alpha comes only from the envelope.
            g.fill(0, 0, w, h, (ab << 24) | (rgb & 0xFFFFFF));
        }
    }

    private static float smooth(double t, double a, double b) {
        // Smoothstep: clamping holds the result at 0 before a and 1 after b, and the middle eases,
        // so the midpoint gives 0.5.
        double x = Mth.clamp((t - a) / (b - a), 0.0, 1.0);
        return (float) (x * x * (3.0 - 2.0 * x));
    }
}
