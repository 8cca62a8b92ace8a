/*
 * Draws inventory-style slots: a faint square with a one-pixel lighter border, plus a 16-pixel
 * item icon scaled to fit inside that border, optionally with its count overlay.
 */
package cn.ixvemex.generated.eabalbrowser.client;

import net.minecraft.class_1799;
import net.minecraft.class_327;
import net.minecraft.class_332;

import org.joml.Matrix3x2fStack;

/** 物品格绘制：半透明格底 + 描边 + 按格子缩放的物品图标 + 可选的数量。 */
public final class SlotGrid {

    private SlotGrid() {}

    /** size×size 的格子：半透明底板 + 一像素描边。 */
    public static void frame(class_332 ctx, int x, int y, int size) {
        // Colours are ARGB. The fill has alpha 0x12 and the border 0x2E, both over white.
        ctx.method_25294(x, y, x + size, y + size, 0x12FFFFFF);
        ctx.method_25294(x, y, x + size, y + 1, 0x2EFFFFFF);
        ctx.method_25294(x, y + size - 1, x + size, y + size, 0x2EFFFFFF);
        // The side edges span y+1 to y+size-1 so the corners are not painted twice, which would
        // stack alpha and brighten them.
        ctx.method_25294(x, y + 1, x + 1, y + size - 1, 0x2EFFFFFF);
        ctx.method_25294(x + size - 1, y + 1, x + size, y + size - 1, 0x2EFFFFFF);
    }

    /** 物品图标缩放到格子大小（不带数量）。 */
    public static void item(class_332 ctx, class_327 font, class_1799 st, int x, int y, int size) {
        scaled(ctx, font, st, x, y, size, false);
    }

    /** 跟 item() 一样缩放，额外画数量等叠加层。 */
    public static void itemCounted(class_332 ctx, class_327 font, class_1799 st, int x, int y, int size) {
        scaled(ctx, font, st, x, y, size, true);
    }

    /** 16px 的物品按 (size-2)/16 缩放，左上留 1px 边距。 */
    private static void scaled(class_332 ctx, class_327 font, class_1799 st, int x, int y, int size, boolean count) {
        // A size of 18 gives a scale of 1.0 (icon at native 16 px); a size of 34 gives 2.0 (32
        // px). Either way one pixel of border stays clear.
        float s = (size - 2) / 16f;
        Matrix3x2fStack m = ctx.method_51448();
        m.pushMatrix();
        m.translate(x + 1f, y + 1f);
        m.scale(s, s);
        ctx.method_51427(st, 0, 0);
        // The overlay is drawn inside the same transform, so the count text scales with the icon.
        if (count) ctx.method_51431(font, st, 0, 0);
        // The pop restores the caller's transform; without it the offset and scale would leak into
        // later drawing.
        m.popMatrix();
    }
}
