/*
 * Writes flat coloured triangles for the skill wheel straight into the shared tessellator buffer,
 * transforming each vertex by the current GuiGraphics pose matrix. Shape calls belong between
 * startBatch and endBatch, because they only append vertices. Sectors and circles reduce to
 * addQuad, while outlines and arrows reduce to drawLine. Both of those emit six vertices through
 * vertex. The colour helpers at the end only compute ARGB ints.
 */
package cn.ixvemex.generated.nbt6commandervotesta.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;

import org.joml.Matrix4f;

/**
 * 轮盘的命令式形状渲染层：把「扇形、圆盘、粗线」等动态多边形直接写进顶点流。
 *
 * <p>{@link GuiGraphics} 只画矩形，没有弧形原语。本类走底层 {@link Tesselator}，
 * 用三角形直接描面；扇形按每 6° 一段细分。</p>
 *
 * <p>用法：在形状绘制的最前面调用 {@link #startBatch()}，全部形状画完后调用 {@link #endBatch()}。
 * 每段结束会提交一次 draw call，因此若需交错 GuiGraphics 直接绘制（如纹理的 {@code blit}），
 * 可结束一段、绘制后再 {@link #startBatch()} 开新段。外部颜色均为标准 ARGB 整型。</p>
 */
public final class WheelShapes {

    private WheelShapes() {}

    /**
     * 开启一段形状渲染：设好位置色着色器与混合，并打开一个 TRIANGLES 缓冲。
     * 期间只能绘制本类的形状，绘制纹理等须先 {@link #endBatch()}。
     */
    public static void startBatch() {
        BufferBuilder buf = Tesselator.m_85913_().m_85915_();
        RenderSystem.setShader(GameRenderer::m_172811_);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull(); // 扇形与翻折形状的绕序不固定，关闭背面剔除以免被整体剔除
        // In TRIANGLES mode every three vertices form one triangle, which is why each shape below
        // writes vertices in multiples of three.
        buf.m_166779_(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.f_85815_);
    }

    /** 提交此前 {@link #startBatch()} 累积的全部形状。 */
    public static void endBatch() {
        Tesselator.m_85913_().m_85914_();
        // startBatch turned culling off, so it is switched back on here; blending is left enabled.
        RenderSystem.enableCull();
    }

    /**
     * 画一个扇形环（或圆盘）。按角度细分成多个梯形 quad。
     * @param cx,cy 中心  @param r0 内半径(0=实心)  @param r1 外半径  @param a0Deg,a1Deg 角度区间
     */
    public static void fillSector(GuiGraphics g, float cx, float cy, float r0, float r1,
                                  float a0Deg, float a1Deg, int argb) {
        fillSectorGradient(g, cx, cy, r0, r1, a0Deg, a1Deg, argb, argb);
    }

    public static void fillSectorGradient(GuiGraphics g, float cx, float cy, float r0, float r1,
                                          float a0Deg, float a1Deg, int argbInner, int argbOuter) {
        Matrix4f matrix = g.m_280168_().m_85850_().m_252922_();
        float a0 = (float) Math.toRadians(a0Deg), a1 = (float) Math.toRadians(a1Deg);
        // A full 360° span gives ceil(360/6) = 60 segments. A 5° span gives ceil(0.83) = 1, raised
        // to 2. A zero or reversed span gives 0 or a negative count, also raised to 2.
        int steps = Math.max(2, (int) Math.ceil((a1Deg - a0Deg) / 6f)); // 每 6° 一段，至少 2 段
        for (int s = 0; s < steps; s++) {
            // Both edges come from the same interpolation, so each segment's tb is the next
            // segment's ta and the last edge reaches a1.
            float ta = a0 + (a1 - a0) * s / steps, tb = a0 + (a1 - a0) * (s + 1) / steps;
            addQuad(matrix, cx, cy, r0, r1, ta, tb, argbInner, argbOuter);
        }
    }

    /** 画一个实心圆。 */
    public static void fillCircle(GuiGraphics g, float cx, float cy, float r, int argb) {
        // With inner radius 0, both inner corners of each quad sit on the centre. Each segment
        // then becomes a wedge, and its second triangle is degenerate.
        fillSector(g, cx, cy, 0f, r, 0f, 360f, argb);
    }

    /** 画一个轴对齐的实心矩形（两个三角）。 */
    public static void fillRect(GuiGraphics g, float x0, float y0, float x1, float y1, int argb) {
        Matrix4f matrix = g.m_280168_().m_85850_().m_252922_();
        vertex(matrix, x0, y0, argb); vertex(matrix, x1, y0, argb); vertex(matrix, x1, y1, argb);
        vertex(matrix, x0, y0, argb); vertex(matrix, x1, y1, argb); vertex(matrix, x0, y1, argb);
    }

    /** 画一条宽度为 w 的线段（两个三角）；长度近 0 时不画。 */
    public static void drawLine(GuiGraphics g, float x0, float y0, float x1, float y1, float w, int argb) {
        float dx = x1 - x0, dy = y1 - y0, len = (float) Math.sqrt(dx * dx + dy * dy);
        // A near-zero length would divide by zero when the direction is normalised below.
        if (len < 0.0001f) return;
        // (-dy, dx)/len is the unit normal. Example: a width-2 line from (0,0) to (10,0) gives
        // px=0 and py=1, so the band spans y from -1 to 1.
        float px = -dy / len * w * 0.5f, py = dx / len * w * 0.5f; // 沿法向偏移半个线宽
        Matrix4f matrix = g.m_280168_().m_85850_().m_252922_();
        vertex(matrix, x0 + px, y0 + py, argb); vertex(matrix, x1 + px, y1 + py, argb); vertex(matrix, x1 - px, y1 - py, argb);
        vertex(matrix, x0 + px, y0 + py, argb); vertex(matrix, x1 - px, y1 - py, argb); vertex(matrix, x0 - px, y0 - py, argb);
    }

    /** 以多段 drawLine 逼近圆，描外环。 */
    public static void strokeCircle(GuiGraphics g, float cx, float cy, float r, int color, float width) {
        // Fourteen chords, each spanning about 25.7°. The last point, at 2π, returns to the start,
        // so the ring closes.
        int seg = 14;
        float px = cx + r, py = cy; // 以 0° 方向为起点
        for (int i = 1; i <= seg; i++) {
            double ang = 2.0 * Math.PI * i / seg;
            float nx = cx + (float) Math.cos(ang) * r, ny = cy + (float) Math.sin(ang) * r;
            drawLine(g, px, py, nx, ny, width, color);
            px = nx; py = ny;
        }
    }

    /** 在 (tipX,tipY) 画一个朝 (dx,dy) 方向的箭头尖。 */
    public static void arrowHead(GuiGraphics g, float tipX, float tipY, float dx, float dy, float size, int color) {
        // Adding π reverses the direction. For (dx,dy)=(1,0), the wings run from the tip toward
        // 180°±32°, behind it on either side.
        double ang = Math.atan2(dy, dx) + Math.PI; // 反向：两翼从尖端向后张开
        float a1 = (float) (ang + Math.toRadians(32)), a2 = (float) (ang - Math.toRadians(32));
        drawLine(g, tipX, tipY, tipX + (float) Math.cos(a1) * size, tipY + (float) Math.sin(a1) * size, 1.2f, color);
        drawLine(g, tipX, tipY, tipX + (float) Math.cos(a2) * size, tipY + (float) Math.sin(a2) * size, 1.2f, color);
    }

    /** 向当前缓冲写入一个着色顶点（ARGB）。 */
    public static void vertex(Matrix4f matrix, float x, float y, int argb) {
        // Unsigned shifts with 0xFF masks read each byte on its own, so a negative int such as
        // 0xFF000000 still gives alpha 255.
        int a = (argb >>> 24) & 0xFF, r = (argb >>> 16) & 0xFF, g = (argb >>> 8) & 0xFF, b = argb & 0xFF;
        Tesselator.m_85913_().m_85915_().m_252986_(matrix, x, y, 0f).m_6122_(r, g, b, a).m_5752_();
    }

    /** 向当前缓冲写入一个扇形梯形（两个三角），内外边可用不同颜色。 */
    private static void addQuad(Matrix4f matrix, float cx, float cy, float r0, float r1,
                                float ta, float tb, int argbInner, int argbOuter) {
        float inx, iny, iox, ioy, jix, jiy, jox, joy;
        inx = cx + (float) Math.cos(ta) * r0; iny = cy + (float) Math.sin(ta) * r0;
        iox = cx + (float) Math.cos(ta) * r1; ioy = cy + (float) Math.sin(ta) * r1;
        jox = cx + (float) Math.cos(tb) * r1; joy = cy + (float) Math.sin(tb) * r1;
        jix = cx + (float) Math.cos(tb) * r0; jiy = cy + (float) Math.sin(tb) * r0;
        // inner-a, outer-a, outer-b 构成第一三角；inner-a, outer-b, inner-b 构成第二三角
        vertex(matrix, inx, iny, argbInner);
        vertex(matrix, iox, ioy, argbOuter);
        vertex(matrix, jox, joy, argbOuter);
        vertex(matrix, inx, iny, argbInner);
        vertex(matrix, jox, joy, argbOuter);
        vertex(matrix, jix, jiy, argbInner);
    }

    // ---- 颜色小工具 ----

    /** 对 ARGB 颜色做提亮插值。 */
    public static int brighten(int argb, float f) {
        int a = (argb >>> 24) & 0xFF;
        // Each channel moves fraction f of the way to 255. With f=0.5, 100 becomes
        // 100+155*0.5=177.5, truncated to 177.
        int r = (int) (((argb >>> 16) & 0xFF) + (255 - ((argb >>> 16) & 0xFF)) * f);
        int g = (int) (((argb >>> 8) & 0xFF) + (255 - ((argb >>> 8) & 0xFF)) * f);
        int b = (int) ((argb & 0xFF) + (255 - (argb & 0xFF)) * f);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /** 按 f 纯缩 RGB（不动 alpha）。 */
    public static int shade(int argb, float f) {
        int a = (argb >>> 24) & 0xFF;
        // Example: f=0.5 on 0x80C86432 turns 200, 100 and 50 into 100, 50 and 25, while alpha 0x80
        // is kept.
        int r = (int) (((argb >>> 16) & 0xFF) * f);
        int g = (int) (((argb >>> 8) & 0xFF) * f);
        int b = (int) ((argb & 0xFF) * f);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    public static int withAlpha(float f) {
        // f is clamped to 0..1 before scaling. f=0.5 gives 127 after truncation, so the result is
        // 0x7F000000: alpha only, with all RGB bits zero.
        int a = (int) (255 * Math.max(0, Math.min(1, f)));
        return (a << 24);
    }
}
