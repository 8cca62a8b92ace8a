/*
 * Draws right-aligned text lines at the top right each HUD frame. The first line is the world's
 * remembered count; the rest are authors sorted by descending work count.
 */
package cn.ixvemex.generated.memorycanvas.client;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * <b>记住进度看板</b>:屏幕右上角显示"已记住份数"与各作者作品数。
 * <p>份数来自 {@link MemoryCanvasClient#worldCounted()},
 * 作者统计来自 {@link MemoryCanvasClient#authors()}。
 */
public final class ProgressHud {

    private ProgressHud() {}

    /** 右上角逐行绘制。由 {@link net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback} 调用。 */
    public static void render(class_332 ctx) {
        class_310 mc = class_310.method_1551();
        // Nothing is drawn without a font or a loaded world.
        if (mc == null || mc.field_1772 == null || mc.field_1687 == null) return;
        // 打开任何界面时不绘制
        if (mc.field_1755 != null) return;

        class_327 font = mc.field_1772;
        int screenW = ctx.method_51421();

        int worldDone = cn.ixvemex.generated.memorycanvas.client.MemoryCanvasClient.worldCounted();
        List<class_2561> lines = new ArrayList<>();
        lines.add(class_2561.method_43469("memory_canvas.hud.remembered", worldDone));

        // 作者按作品数从多到少排列
        var authors = cn.ixvemex.generated.memorycanvas.client.MemoryCanvasClient.authors();
        List<Map.Entry<String, Integer>> sorted = new ArrayList<>(authors.entrySet());
        // Sorting is descending by count; authors with equal counts keep the map's iteration
        // order.
        sorted.sort(Comparator.<Map.Entry<String, Integer>>comparingInt(Map.Entry::getValue).reversed());
        for (Map.Entry<String, Integer> e : sorted) {
            // The size is checked before each add, so at most 9 lines are drawn: 1 count line plus
            // 8 authors.
            if (lines.size() > 8) break;
            lines.add(class_2561.method_43470(e.getKey() + ": " + e.getValue()));
        }
        // Lines start at y = 6 and step 10 pixels. x keeps a 4-pixel right margin; for example, a
        // screen width of 320 and text width of 60 give x = 256.
        int y = 6;
        for (class_2561 line : lines) {
            int textW = font.method_27525(line);
            int x = screenW - textW - 4;
            // The color -1 is 0xFFFFFFFF, which is opaque white.
            ctx.method_27535(font, line, x, y, -1);
            y += 10;
        }
    }
}
