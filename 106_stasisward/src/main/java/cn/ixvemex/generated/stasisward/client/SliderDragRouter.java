/*
 * Routes mouse press, drag and release from a screen to its DragSliders. It holds at most one
 * active slider between press and release, so drag events keep reaching that slider after the
 * cursor leaves it.
 */
package cn.ixvemex.generated.stasisward.client;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link DragSlider} 的拖拽路由：由 Screen 覆写 mouse* 时托管。按住→点选并
 * 记录激活滑条；移动→刷新激活滑条；释放→落定。
 */
public final class SliderDragRouter {

    private final List<DragSlider> sliders = new ArrayList<>();
    private DragSlider active;

    public SliderDragRouter add(DragSlider slider) {
        sliders.add(slider);
        return this;
    }

    /** @return 是否被滑条托管（调用方据此不再交给父逻辑） */
    public boolean onPress(double mouseX, double mouseY, int button) {
        if (button != 0 && button != 1) return false;
        for (DragSlider s : sliders) {
            // Sliders are tested in add order, and the first one with f_93624_ set that contains
            // the point wins.
            if (s.f_93624_ && s.m_5953_(mouseX, mouseY)) {
                active = s;
                s.beginDrag(mouseX);
                return true;
            }
        }
        return false;
    }

    /** @return 是否托管了本次拖拽（激活滑条随动可越出自身）。 */
    public boolean onDrag(double mouseX, double mouseY, int button) {
        if (active == null || (button != 0 && button != 1)) return false;
        active.applyDrag(mouseX);
        return true;
    }

    public boolean onRelease(int button) {
        if (active != null && (button == 0 || button == 1)) {
            active.endDrag();
            // Clearing active stops later drag events from moving this slider.
            active = null;
            return true;
        }
        return false;
    }

    /** 不看按键，直接结束当前激活滑条的拖拽。 */
    public void forceRelease() {
        // Does nothing when no slider is active.
        if (active != null) {
            active.endDrag();
            active = null;
        }
    }
}
