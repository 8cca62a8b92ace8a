/*
 * Renders animated subtitle lines onto the HUD, plus an optional additive glow behind them. Each
 * Line record carries its text, timing, placement, scale, spacing and reveal mode. revealEnd folds
 * revealMillis over the lines so callers know when the last character has appeared. renderLine
 * draws one line per call from the elapsed and wall-clock times passed in, and renderGlows draws
 * soft rectangles behind a whole set of lines using the shader held in EschatonShader. The
 * renderer keeps no state of its own between calls.
 */
package cn.ixvemex.generated.eschatondragon;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

/**
 * 字幕渲染器：按时间显现台词 + 淡橙↔淡白色谱 + 逐字正弦起伏 + 描边。
 *
 * <p>每条字幕由若干 {@link Line}（水平居中、竖向按 {@link Line} 参数定位）组成；展示方只需
 * {@link #renderLine 逐行渲染}并据 {@link #revealEnd} 控制生命周期。
 *
 * <p>【可调】常量与效果前有 <b>【可调】</b> 标注——改它们即可微调起伏幅度/速度、
 * 色相循环、入场节奏、描边颜色。无需改逻辑。
 */
public final class EschatonSubtitleRenderer {

    // ===== 【可调】整体观感 =====
    /** 【可调】描边颜色（ARGB）——压在任何底色上都要看得清，故为深灰近黑且不透明。改这里即可。 */
    private static final int OUTLINE = 0xFF141018;

    /**
     * 【可调】配色主题——逐字在 {@link #PALETTE_A}（淡橙）与 {@link #PALETTE_B}（淡蓝白）之间
     * 按横向位置与时间往复渐变。
     *
     * <p>改这里即可换主题——描边（{@link #OUTLINE}）保持深灰近黑压任何底色都清。
     */
    private static final int PALETTE_A = 0xFFFFE7A8; // 可调·淡橙——色阶 A
    /**
     * lerpColor blends between A and B using only their RGB bytes and forces alpha to opaque;
     * transparency is applied afterwards by withAlpha.
     */
    private static final int PALETTE_B = 0xFFF4FBFF; // 可调·淡蓝白——色阶 B

    // ===== 【可调】逐字起伏（正弦波） =====
    /** 【可调】起伏幅度（屏幕像素）。0=静止，~3=柔，≥7=很跳。 */
    private static final float BOB_AMPLITUDE = 1.6f;
    /** 【可调】起伏速度（弧度/ms）。 */
    private static final double BOB_SPEED = 0.0024;
    /** 【可调】相邻字符起伏相位差（弧度；0=整行同动、π=相邻反相）。 */
    private static final double BOB_PHASE_STEP = 0.7;

    // ===== 【可调】逐字色相渐变（沿行的横向） =====
    /** 【可调】整行色相循环段数 = 色带这么"密"。1=整行一个完整 A→B→A 往复。 */
    private static final double GRADIENT_CYCLES = 1.0;
    /** 【可调】渐变流动速度（周期/ms；0=静止，调大流得快）。 */
    private static final double GRADIENT_SPEED = 0.00022;

    // ===== 【可调】落字入场（只用于 SLIDE_UP 行） =====
    /** 【可调】单字上浮滑入时长（ms）：字经过这么久才从屏外滑到基线就位。 */
    private static final long SLIDE_MS = 620L;
    /** 【可调】相邻字开始滑入的间隔（ms）。 */
    private static final long SLIDE_STAGGER_MS = 45L;

    /** 字的入场方式。 */
    public enum Reveal {
        /** 打字机逐字显现。 */
        TYPED,
        /** 逐字从屏幕底部外侧上浮滑入就位。 */
        SLIDE_UP
    }

    /**
     * 字幕一行的渲染参数。
     *
     * <p>横向恒居中；竖向位置由 {@link #y} 定。
     *
     * @param text    行文本
     * @param delayMs 相对展示开始的延迟(ms)
     * @param charMs  打字机逐字显现间隔(ms/字)
     * @param y       竖向位置（按 {@link #fromBottom}）
     * @param fromBottom true = y 是距底边的像素距离；false = y 是从顶起的屏幕高度比例
     * @param scale   字号倍率（1f = 默认）
     * @param spacing 字间距（像素）
     * @param reveal  入场方式（{@link Reveal}）
     */
    public record Line(String text, long delayMs, long charMs, float y, boolean fromBottom,
                       float scale, float spacing, Reveal reveal) {
        /**
         * 该行字逐字显现完毕的绝对时刻(ms)。打字机 = delay+charMs*N；滑入 = delay+SLIDE_MS+stagger*(N-1)。
         */
        public long revealMillis() {
            // Empty text counts as one character. For five characters with a 1000 ms delay, a
            // typed line at 50 ms per character ends at 1250, and a sliding line ends at 1000 +
            // 620 + 45 × 4 = 1800.
            int n = Math.max(1, text.length());
            if (reveal == Reveal.SLIDE_UP) {
                return delayMs + SLIDE_MS + SLIDE_STAGGER_MS * (n - 1);
            }
            return delayMs + charMs * n;
        }
    }

    private EschatonSubtitleRenderer() {
    }

    /**
     * 一串行中最晚字显现完毕的绝对时刻(ms)——整条字幕「字全显现完」的时刻，调用方据此排定
     * 后续节拍，避免字幕还在逐字显现就被砍掉。
     */
    public static long revealEnd(Line... lines) {
        long end = 0L;
        for (Line line : lines) {
            end = Math.max(end, line.revealMillis());
        }
        return end;
    }

    /**
     * 在展示方的 HUD {@link GuiGraphics} 上渲染一行字幕。
     *
     * @param graphics 展示方的 GuiGraphics
     * @param font     字体
     * @param line     本行数据
     * @param elapsedMs 字幕已展示毫秒数
     * @param nowMs    wall-clock（起伏/渐变计时）
     * @param alpha    整行 0..1 透明度系数
     */
    public static void renderLine(GuiGraphics graphics, Font font, Line line,
                                  long elapsedMs, long nowMs, float alpha) {
        // Time is measured from the line's own delay, so lines sharing one elapsed clock start
        // independently; nothing is drawn before the delay.
        long local = elapsedMs - line.delayMs();
        if (local < 0) {
            return;
        }
        String text = line.text();
        int len = text.length();
        float scale = line.scale();
        float spacing = line.spacing();
        // The full width includes inter-character spacing and counts characters not yet shown, so
        // the line is centred once and does not shift as it types out.
        int fullWidth = font.width(text) + (int) (spacing * Math.max(0, len - 1));
        boolean slide = line.reveal() == Reveal.SLIDE_UP;
        // 滑入行一次给出全部字符；打字机行按已过时长逐字显现。
        int seen = slide ? len : (int) Math.min(len, local / line.charMs());
        if (seen <= 0) {
            return;
        }

        // From the bottom, y = 40 on a 270-high GUI gives a baseline of 230; as a ratio, y = 0.8
        // gives 216.
        float baseY = line.fromBottom() ? graphics.guiHeight() - line.y()
                : graphics.guiHeight() * line.y();

        MultiBufferSource.BufferSource buf = graphics.bufferSource();
        graphics.pose().pushPose();
        graphics.pose().translate(graphics.guiWidth() / 2.0f, baseY, 0.0f);
        // After this translate and scale, character positions below are in unscaled font units
        // around the screen centre.
        graphics.pose().scale(scale, scale, 1.0f);
        Matrix4f mat = graphics.pose().last().pose();

        float x = -fullWidth / 2.0f;
        int seenChars = 0;
        // The loop walks code points, advancing i by one or two chars, while seenChars counts the
        // characters drawn and stops at seen.
        for (int i = 0; i < len && seenChars < seen; seenChars++) {
            int cp = text.codePointAt(i);
            i += Character.charCount(cp);
            String ch = new String(Character.toChars(cp));

            float yOff = 0f;
            // 落字入场：仅 SLIDE_UP 单字从屏幕下方上浮就位并渐显。
            float entryAlpha = 1f;
            if (slide) {
                long ce = local - seenChars * SLIDE_STAGGER_MS;
                float p = Mth.clamp(ce / (float) SLIDE_MS, 0f, 1f);
                float eased = 1f - (float) Math.pow(1f - p, 3.0);
                // below is divided by scale because offsets are applied inside the scaled pose; at
                // p = 0 the character sits 16 GUI pixels under the screen's bottom edge. For
                // example, ce = 310 ms gives p = 0.5 and eased = 1 - 0.5³ = 0.875, so 1/8 of the
                // drop remains and entryAlpha is about 0.90.
                float below = (graphics.guiHeight() - baseY + 16f) / scale;
                yOff = below * (1f - eased);
                entryAlpha = 0.18f + 0.82f * eased;
            }
            // 逐字起伏：字 i 相位 now*SPEED - i*STEP；滑入中的字按入场进度减弱。
            float lift = (float) (Math.sin(nowMs * BOB_SPEED - seenChars * BOB_PHASE_STEP) * BOB_AMPLITUDE);
            // Each character's bob lags the previous one by 0.7 rad, so the motion travels along
            // the line. While a character slides, its bob is scaled by entryAlpha and reaches full
            // height only once it lands.
            if (slide) {
                lift *= entryAlpha;
            }

            // 颜色：按字在整行中的横向位置与时间在 A/B 间往复渐变。
            double phase = (double) (x + fullWidth / 2.0f) / Math.max(1f, fullWidth) * GRADIENT_CYCLES
                    - nowMs * GRADIENT_SPEED;
            // phase combines the character's left-edge fraction of the line width with time, and
            // the cosine maps phase 0 to A and 0.5 to B. At nowMs 0, a character halfway along has
            // phase 0.5 and is drawn in B.
            float frac = (float) (0.5 - 0.5 * Math.cos(phase * Math.PI * 2.0));
            int code = withAlpha(lerpColor(PALETTE_A, PALETTE_B, frac), alpha * entryAlpha);
            // The outline uses the same fade as the fill, so both appear together.
            int outline = withAlpha(OUTLINE, alpha * entryAlpha);

            FormattedCharSequence fcs = FormattedCharSequence.forward(ch, Style.EMPTY);
            float drawY = yOff + lift;
            // Eight copies offset by one unit in every direction form the outline. The fill copy
            // is issued after them so it lies on top, and 0xF000F0 is the full-brightness packed
            // light value.
            for (int dx = -1; dx <= 1; dx++) {
                for (int dy = -1; dy <= 1; dy++) {
                    if (dx != 0 || dy != 0) {
                        font.drawInBatch(fcs, x + dx, drawY + dy, outline,
                                false, mat, buf, Font.DisplayMode.SEE_THROUGH, 0, 0xF000F0);
                    }
                }
            }
            font.drawInBatch(fcs, x, drawY, code, false, mat, buf,
                    Font.DisplayMode.SEE_THROUGH, 0, 0xF000F0);
            x += font.width(ch) + spacing;
        }
        graphics.pose().popPose();
    }

    /**
     * 在每行字幕后方叠加三层柔光矩形（加色混合），由内到外逐层变大变淡。
     *
     * <p>shader 未加载或 {@code intensity} 过低时跳过。
     *
     * @param intensity 光强
     * @param whiteness 0..1，越大光色越接近纯白
     * @param alpha     整体透明度系数
     */
    public static void renderGlows(GuiGraphics graphics, Font font, Line[] lines,
                                   float intensity, float whiteness, float alpha) {
        ShaderInstance sh = EschatonShader.subtitleGlowShader;
        if (sh == null || intensity <= 0.001f) {
            return;
        }
        // Flushing first draws anything already batched in graphics with the current state, before
        // blend and shader are switched below.
        graphics.flush();
        // whiteness 0 gives a warm tint of (1, 0.96, 0.88), and whiteness 1 gives pure white.
        final float r = 1f, g = Mth.lerp(whiteness, 0.96f, 1f), bCh = Mth.lerp(whiteness, 0.88f, 1f); // 暖白基色，whiteness 越大越白。
        float a = Mth.clamp(intensity * alpha, 0f, 1f);
        Minecraft mc = Minecraft.getInstance();
        RenderTarget mainFb = mc.getMainRenderTarget();
        // The guard is closed when the try block ends, including when drawing throws, after all
        // the state changes below.
        try (EschatonGlUtil.GlStateGuard guard = new EschatonGlUtil.GlStateGuard(mainFb)) {
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
            RenderSystem.disableDepthTest();
            RenderSystem.disableCull();
            RenderSystem.enableBlend();
            // SRC_ALPHA, ONE adds the glow onto what is beneath instead of replacing it, so
            // overlapping layers and lines brighten.
            RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
            RenderSystem.depthMask(false);
            RenderSystem.setShader(() -> sh);
            float gw = graphics.guiWidth(), gh = graphics.guiHeight();
            BufferBuilder bb = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX_COLOR);
            for (Line ln : lines) {
                int len = ln.text().length();
                int fullWidth = font.width(ln.text()) + (int) (ln.spacing() * Math.max(0, len - 1));
                // Each glow is centred on the line's baseline using the same fromBottom rule as
                // renderLine, without the characters' bob or slide.
                float ly = ln.fromBottom() ? gh - ln.y() : gh * ln.y();
                float lx = gw / 2f;
                float s = ln.scale();
                // Example: text 100 wide at scale 1 with a 9-unit line height gives baseW = 100 ×
                // 1.55 + 96 = 251 and baseH = max(48, 41.4) = 48. The three quads are then
                // 389×69.6 at 0.45a, 296×55.2 at 0.75a and 251×48 at full a, drawn outermost
                // first.
                float baseW = Math.max(96f, fullWidth * s * 1.55f + 96f);
                float baseH = Math.max(48f, font.lineHeight * s * 4.6f);
                addGlowQuad(bb, lx, ly, baseW * 1.55f, baseH * 1.45f, gw, gh, r, g, bCh, a * 0.45f);
                addGlowQuad(bb, lx, ly, baseW * 1.18f, baseH * 1.15f, gw, gh, r, g, bCh, a * 0.75f);
                addGlowQuad(bb, lx, ly, baseW, baseH, gw, gh, r, g, bCh, a);
            }
            MeshData built = bb.build();
            // build returns null when no vertices were added, for example with an empty lines
            // array, and then nothing is drawn.
            if (built != null) {
                BufferUploader.drawWithShader(built);
            }
        }
    }

    /** 以 (cx, cy) 为中心、w×h 的 GUI 坐标矩形，换算成 NDC 顶点写入缓冲。 */
    private static void addGlowQuad(BufferBuilder bb, float cx, float cy, float w, float h,
                                    float gw, float gh, float r, float g, float b, float a) {
        float x0 = toNdcX(cx - w / 2f, gw);
        float x1 = toNdcX(cx + w / 2f, gw);
        // Y is flipped because GUI y grows downward while NDC y grows upward, so the quad's lower
        // edge, cy + h/2, becomes y0.
        float y0 = toNdcY(cy + h / 2f, gh);
        float y1 = toNdcY(cy - h / 2f, gh);
        bb.addVertex(x0, y0, 0f).setUv(0f, 0f).setColor(r, g, b, a);
        bb.addVertex(x1, y0, 0f).setUv(1f, 0f).setColor(r, g, b, a);
        bb.addVertex(x1, y1, 0f).setUv(1f, 1f).setColor(r, g, b, a);
        bb.addVertex(x0, y1, 0f).setUv(0f, 1f).setColor(r, g, b, a);
    }

    private static float toNdcX(float x, float width) {
        // On a 480-wide GUI, x 120 maps to -0.5 and x 240 to 0.
        return x / width * 2f - 1f;
    }

    private static float toNdcY(float y, float height) {
        // y 0 maps to 1 at the top, and y equal to the height maps to -1.
        return 1f - y / height * 2f;
    }

    private static int lerpColor(int a, int b, float t) {
        t = Mth.clamp(t, 0f, 1f);
        // t is clamped first, and each channel is truncated toward zero by the int cast rather
        // than rounded.
        int r = (int) Mth.lerp(t, (a >> 16) & 0xFF, (b >> 16) & 0xFF);
        int g = (int) Mth.lerp(t, (a >> 8) & 0xFF, (b >> 8) & 0xFF);
        int c = (int) Mth.lerp(t, a & 0xFF, b & 0xFF);
        return 0xFF000000 | (r << 16) | (g << 8) | c;
    }

    private static int withAlpha(int color, float alpha) {
        // Scales the colour's existing alpha instead of replacing it: OUTLINE's 255 at alpha 0.5
        // becomes 127.
        int a = (int) (((color >>> 24) & 0xFF) * Mth.clamp(alpha, 0f, 1f));
        return (a << 24) | (color & 0x00FFFFFF);
    }
}
