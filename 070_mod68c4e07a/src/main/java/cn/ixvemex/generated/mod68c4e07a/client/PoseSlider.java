/*
 * A slider widget bound to a float through a getter and a setter, mapping the range min..max onto
 * the widget's 0..1 position. The position is taken from the getter at construction and on
 * refresh. Clicks and drags convert the position back, snap and clamp it, and call the setter and
 * afterChange only when the result differs from the current value. The label text always shows the
 * getter's value.
 */
package cn.ixvemex.generated.mod68c4e07a.client;

import java.text.DecimalFormat;
import java.util.function.Consumer;

import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * 通用拖动条：把 min~max 线性映射到 [0,1]（AbstractSliderButton 内部规范），
 * getter/setter 在物理量与归一化间双向转换。
 * 吸附 step（0=不吸附），标题显示 ："标签 值单位"。
 * 值变化后调用注入的 afterChange。
 */
public final class PoseSlider extends AbstractSliderButton {

    /**
     * At most two decimals with trailing zeros dropped; e.g. 1.50 shows as 1.5 and 2.0 as 2.
     */
    private static final DecimalFormat DF = new DecimalFormat("0.##");

    /** 读取当前物理量。 */
    @FunctionalInterface
    public interface FloatReader { float get(); }

    private final Component label;
    private final float min;
    private final float max;
    private final float step;
    private final Component suffix;
    private final FloatReader getter;
    private final Consumer<Float> setter;
    private final Runnable afterChange;

    public PoseSlider(int x, int y, int w, int h,
                      Component label, float min, float max, float step, Component suffix,
                      FloatReader getter, Consumer<Float> setter, Runnable afterChange) {
        super(x, y, w, h, Component.m_237119_(), 0.0);
        this.label = label;
        this.min = min;
        this.max = max;
        this.step = step;
        this.suffix = suffix;
        this.getter = getter;
        this.setter = setter;
        this.afterChange = afterChange;
        // 初始位置直接由 getter 归一化
        this.f_93577_ = normalize(getter.get());
        this.m_5695_();
    }

    /**
     * 把滑块拖到当前 getter 对应的位置（只改 value 与标题，不走 m_5697_，不触发 setter）。
     */
    public void refresh() {
        this.f_93577_ = normalize(getter.get());
        this.m_5695_();
    }

    /** 物理量 → 归一化 [0,1]；非有限值或区间无效时取 0.5。 */
    private double normalize(float v) {
        // Example: min -90, max 90 and value 45 give 0.75; values outside the range clamp to 0 or
        // 1.
        if (!Float.isFinite(v) || max <= min) return 0.5;
        return Mth.m_14008_((v - min) / (max - min), 0.0, 1.0);
    }

    /** 归一化 [0,1] → 物理量（吸附 step + 夹紧）。 */
    private float denormalize() {
        float v = (float) (min + this.f_93577_ * (max - min));
        // Snapping happens before clamping; e.g. min 0, max 10, step 4 at position 1.0 gives 10/4
        // = 2.5, rounded to 3, so 12, which is clamped to 10.
        if (step > 0) v = Math.round(v / step) * step;
        return Mth.m_14036_(v, min, max);
    }

    @Override
    protected void m_5695_() {
        if (this.label == null) return;  // 兜底：label 未赋值时跳过
        // The text comes from the getter, so it shows the value actually stored, not the raw
        // slider position.
        float v = getter == null ? 0f : getter.get();
        this.m_93666_(Component.m_237119_().m_7220_(this.label.m_6881_())
                .m_7220_(Component.m_237113_(" " + DF.format(v)))
                .m_7220_(this.suffix.m_6881_()));
    }

    @Override
    protected void m_5697_() {
        if (setter == null) return;  // 兜底：setter 未赋值时跳过
        float v = denormalize();
        // 与当前值几乎相同（如 refresh 后的伪变化）时不触发 setter，仅变化超过阈值才 set。
        if (getter != null && Math.abs(getter.get() - v) < 1.0e-4f) return;
        setter.accept(v);
        m_5695_();
        if (afterChange != null) afterChange.run();
    }

    @Override
    public void m_5716_(double mx, double my) {   // onClick
        super.m_5716_(mx, my);
        // super.m_5716_ runs first, then the resulting position is applied through m_5697_.
        this.m_5697_();
    }

    @Override
    protected void m_7212_(double mx, double my, double dx, double dy) {  // onDrag
        super.m_7212_(mx, my, dx, dy);
        this.m_5697_();
    }
}
