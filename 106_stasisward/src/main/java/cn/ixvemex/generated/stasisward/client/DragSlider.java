/*
 * Self-drawn horizontal slider holding an int clamped to [min, max]. Dragging is split into
 * beginDrag, applyDrag and endDrag, so either the widget's own mouse overrides or a
 * SliderDragRouter owned by a screen can drive it. The dragging flag gates the drag and release
 * overrides and brightens the thumb. onCommit fires only when applyDrag changes the rounded value;
 * setValueSilently bypasses it.
 */
package cn.ixvemex.generated.stasisward.client;

import java.util.function.IntConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.Mth;

/**
 * 拖拽滑条：自绘轨道 + 填充 + 拇指，按住拖动 = 连续赋值，值每次变化即回调 onCommit。
 *
 * <p>拖拽中鼠标越出滑条时取值夹在最小/最大值之间。</p>
 */
public final class DragSlider extends AbstractWidget {

    private final Component label;
    private final Component suffix;
    private final int min;
    private final int max;
    private final IntConsumer onCommit;
    private int value;
    private boolean dragging;

    public DragSlider(int x, int y, int width, int height, Component label, Component suffix,
                      int min, int max, int value, IntConsumer onCommit) {
        super(x, y, width, height, label);
        this.label = label;
        this.suffix = suffix;
        this.min = min;
        this.max = max;
        // The constructor clamps the starting value, so callers may pass a value outside the
        // range.
        this.value = Mth.m_14045_(value, min, max);
        this.onCommit = onCommit;
    }

    public boolean dragging() { return dragging; }

    public int intValue() { return value; }

    /** 静默设值（不触发 onCommit）。 */
    public void setValueSilently(int v) { value = Mth.m_14045_(v, min, max); }

    /** 开始拖拽并按当前鼠标位置即刻定值。 */
    public void beginDrag(double mouseX) {
        dragging = true;
        applyDrag(mouseX);
    }

    /** 拖拽中刷新值（不清拖拽态——拖拽可越出滑条取值）。大值域拖动会高频调，须轻量。 */
    public void applyDrag(double mouseX) {
        // Maps the mouse onto a track inset 9 pixels on each side, and Math.max keeps the divisor
        // positive for widths of 18 or less. Example: x=100, width 118, range 0–100 and mouseX 159
        // give t = (159-109)/100 = 0.5 and a value of 50. A mouse left of 109 clamps t to 0.
        double t = (mouseX - (m_252754_() + 9)) / (double) Math.max(1, m_5711_() - 18);
        int v = Mth.m_14045_((int) Math.round(min + Mth.m_14008_(t, 0.0, 1.0) * (max - min)), min, max);
        // Skipping unchanged values keeps rapid drag events from calling onCommit repeatedly with
        // the same number.
        if (v != value) {
            value = v;
            onCommit.accept(value);
        }
    }

    /** 结束拖拽。 */
    public void endDrag() {
        dragging = false;
    }

    // ── 独立使用路径（直接挂 addRenderableWidget）──────────────────────

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only buttons 0 and 1 start a drag, and only when the press lands on the widget. The drag
        // override then follows the mouse even outside the widget.
        if ((button != 0 && button != 1) || !m_5953_(mouseX, mouseY)) return false;
        beginDrag(mouseX);
        return true;
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (!dragging || (button != 0 && button != 1)) return false;
        applyDrag(mouseX);
        return true;
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (!dragging || (button != 0 && button != 1)) return false;
        endDrag();
        return true;
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        Font font = Minecraft.m_91087_().f_91062_;
        int x = m_252754_();
        int y = m_252907_();
        int w = m_5711_();
        int h = m_93694_();

        // 轨道（槽）+ 内陷描边
        graphics.m_280509_(x, y + 4, x + w, y + h - 4, 0xFF090714);
        graphics.m_280509_(x + 1, y + 5, x + w - 1, y + h - 5, 0xFF151129);
        // 填充（随值）
        double t = max == min ? 0.0 : (value - min) / (double) (max - min);
        int filled = (int) (t * (w - 2));
        if (filled > 0) {
            graphics.m_280024_(x + 1, y + 5, x + 1 + filled, y + h - 5, 0xFF9A78E8, 0xFF5B34C8);
        }
        // 拇指（竖条，随值滑动，拖拽态提亮）
        int knobX = x + 1 + filled;
        graphics.m_280509_(knobX - 1, y + 1, knobX + 3, y + h - 1, dragging ? 0xFFE9DFFF : 0xFFB9AED6);
        graphics.m_280509_(knobX, y + 2, knobX + 2, y + h - 2, 0xFF3A2B60);

        // 标签 + 值，居中叠在轨道上
        MutableComponent text = label.m_6881_().m_130946_(" ").m_130946_(Integer.toString(value)).m_7220_(suffix);
        graphics.m_280653_(font, text, x + w / 2, y + (h - 9) / 2, 0xFFEFE6FF);
    }

    @Override
    protected void m_168797_(NarrationElementOutput output) {
        // Narration reports only m_6035_ as the title and leaves out the current value.
        output.m_169146_(NarratedElementType.TITLE, m_6035_());
    }
}
