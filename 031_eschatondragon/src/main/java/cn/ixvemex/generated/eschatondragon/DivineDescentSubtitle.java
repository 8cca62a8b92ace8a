/*
 * Draws the three-line on-screen subtitle for a fixed 8000 ms after start() is called. Time comes
 * from an accumulated elapsed counter. Each GUI render advances it by the capped wall-clock gap
 * since the previous render, so paused frames add nothing. On each frame the code fetches the
 * cached lines, asks EschatonSubtitleRenderer when all reveals finish, and derives a global
 * fade-out and a glow ramp from that. It then hands the lines, the elapsed time and the fades to
 * the renderer. Line text is translated again whenever the selected language changes.
 */
package cn.ixvemex.generated.eschatondragon;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

/**
 * 天降神罚的屏幕字幕：三行，第一、三行滑入揭现，第二行逐字打字机式揭现。
 *
 * <p>全部揭完后发光缓入到常态微亮，结尾整体淡出。字号/描边/位置/发光/揭现全走
 * {@link EschatonSubtitleRenderer}。
 */
@EventBusSubscriber(modid = "eschaton_dragon", value = Dist.CLIENT)
public final class DivineDescentSubtitle {
    private DivineDescentSubtitle() {}

    // ─────────────────────────────── 时长 ───────────────────────────────

    /** 字幕总时长（毫秒）。 */
    private static final long TOTAL_MS = 8000L;
    /** 结尾整体淡出时长（毫秒）。 */
    private static final long FADE_MS = 1200L;
    /** 揭完后发光缓入时长（毫秒）。 */
    private static final long GLOW_FADE_IN_MS = 360L;
    /** 常态发光强度。 */
    private static final float GLOW_NORMAL = 0.15F;

    // ─────────────────────────────── 文本 ───────────────────────────────

    /** 三行的翻译键，顺序即显示顺序。 */
    private static final String[] LINE_KEYS = {
            "eschaton_dragon.subtitle.divine_descent.0",
            "eschaton_dragon.subtitle.divine_descent.1",
            "eschaton_dragon.subtitle.divine_descent.2"
    };

    /** 三行文本缓存；切换语言时重建。 */
    private static EschatonSubtitleRenderer.Line[] lines;

    /**
     * The array is rebuilt only when it is empty or the selected language differs from the one
     * used last time. Otherwise the same instances are returned on every frame.
     */
    private static EschatonSubtitleRenderer.Line[] lines() {
        Minecraft mc = Minecraft.getInstance();
        // A missing language manager yields "", which is cached and compared like any other
        // language code.
        String language = mc.getLanguageManager() == null ? "" : mc.getLanguageManager().getSelected();
        if (lines == null || !language.equals(cachedLanguage)) {
            cachedLanguage = language;
            lines = new EschatonSubtitleRenderer.Line[] {
                    // 主标题：滑入揭现。
                    new EschatonSubtitleRenderer.Line(
                            text(0), 0L, 55L, 86f, true,
                            1.15f, 1.0f, EschatonSubtitleRenderer.Reveal.SLIDE_UP),
                    // 副标题：逐字揭现。
                    new EschatonSubtitleRenderer.Line(
                            text(1), 700L, 110L, 0.50f, false,
                            2.1f, 4.0f, EschatonSubtitleRenderer.Reveal.TYPED),
                    // 第三行：滑入揭现。
                    new EschatonSubtitleRenderer.Line(
                            text(2), 2200L, 55L, 66f, true,
                            1.15f, 1.0f, EschatonSubtitleRenderer.Reveal.SLIDE_UP)
            };
        }
        return lines;
    }

    private static String text(int index) {
        // The key is resolved to a plain string in the current language at build time, which is
        // why the cache must be keyed on language.
        return Component.translatable(LINE_KEYS[index]).getString();
    }

    private static String cachedLanguage;

    // ─────────────────────────────── 状态 ───────────────────────────────

    private static boolean playing;
    /**
     * Advanced only in render, and zeroed by start() and on logout.
     */
    private static long elapsedMillis;
    /** 上一次渲染的真实时刻，算帧间挂钟 delta 用。 */
    private static long lastRenderMillis = -1L;

    /** 复位并开播；已在播放时忽略。用累计 elapsed 走时间，天然暂停即暂停。 */
    static void start() {
        // A call during playback does not restart the subtitle. A new run can begin only after it
        // finishes or after logout.
        if (playing) return;
        playing = true;
        elapsedMillis = 0L;
        lastRenderMillis = -1L;
    }

    /** 与 {@link #start()} 相同。 */
    static void startRemote() {
        start();
    }

    @SubscribeEvent
    public static void render(RenderGuiEvent.Post event) {
        // Idle or paused frames drop the stamp, so the first frame after resuming adds 0 instead
        // of the whole pause length.
        if (!playing || Minecraft.getInstance().isPaused()) {
            lastRenderMillis = -1L;
            return;
        }
        long now = System.currentTimeMillis();
        long raw = lastRenderMillis < 0 ? 0 : (now - lastRenderMillis);
        lastRenderMillis = now;
        // The advance is capped per frame: a 2 s hitch moves the subtitle on by only 250 ms.
        elapsedMillis += Math.min(raw, 250L);

        // 总时长到即停播
        if (elapsedMillis >= TOTAL_MS) {
            // Playback stops on the frame that reaches 8000 ms, and nothing is drawn on that
            // frame.
            playing = false;
            return;
        }
        // e is this frame's snapshot. The global factor below stays 1 until 6800 ms and then falls
        // linearly, for example 600 / 1200 = 0.5 at 7400 ms, reaching 0 at 8000.
        long e = elapsedMillis;
        EschatonSubtitleRenderer.Line[] ls = lines();
        long revealEnd = EschatonSubtitleRenderer.revealEnd(ls);

        Minecraft mc = Minecraft.getInstance();
        Font font = mc.font;
        GuiGraphics g = event.getGuiGraphics();

        // 首尾淡变：起始由各行自身揭现兜住；结尾整体淡出。
        float global = e > TOTAL_MS - FADE_MS
                ? (TOTAL_MS - e) / (float) FADE_MS
                : 1.0f;

        // 全部揭完后，发光以三次方缓出曲线升到常态强度。
        float intro = 0f;
        // This is negative until every line has been revealed, so intro stays 0 until then.
        long introElapsed = e - revealEnd;
        if (introElapsed >= 0) {
            float t = Mth.clamp(introElapsed / (float) GLOW_FADE_IN_MS, 0f, 1f);
            // A cubic ease-out. For example, 180 ms after the reveal end t = 0.5, eased = 1 −
            // 0.125 = 0.875, and intro ≈ 0.131.
            float eased = 1f - (1f - t) * (1f - t) * (1f - t);
            intro = GLOW_NORMAL * eased;
        }
        // COMPAT 模式下不画发光。
        if (EschatonRenderSettings.divineMode() == EschatonRenderSettings.DivineMode.COMPAT) intro = 0f;

        // The glow pass is issued before the lines so that the text is drawn after it. It is
        // skipped entirely while intro is negligible.
        if (intro > 0.001f) EschatonSubtitleRenderer.renderGlows(g, font, ls, intro, 0f, global);
        for (EschatonSubtitleRenderer.Line l : ls) {
            // Each line receives the shared elapsed time, wall-clock time and global fade;
            // per-line reveal timing is applied inside the renderer.
            EschatonSubtitleRenderer.renderLine(g, font, l, e, now, global);
        }
        g.flush();
    }

    /** 下线收尾。 */
    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // A full reset, so a start() after logging back in begins from zero.
        playing = false;
        elapsedMillis = 0L;
        lastRenderMillis = -1L;
    }
}
