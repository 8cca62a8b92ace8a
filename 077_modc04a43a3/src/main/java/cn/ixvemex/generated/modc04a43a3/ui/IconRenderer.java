package cn.ixvemex.generated.modc04a43a3.ui;

import cn.ixvemex.generated.modc04a43a3.data.IconManager;

import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_332;
import net.minecraft.class_4587;

/**
 * Draws an icon into a GUI context: the texture when the icon has one, otherwise the
 * Minecraft item when the key names one.
 */
public final class IconRenderer {
    private IconRenderer() {
    }

    /** True when {@link #draw} can produce something for this icon. */
    public static boolean canDraw(IconManager.IconInfo info) {
        if (info == null) return false;
        if (info.id() != null) return true;
        // Item keys are drawable only when they resolve to a non-empty stack, so unknown item ids
        // show an empty cell rather than a blank stack.
        return IconManager.isItemKey(info.key()) && !IconManager.itemStack(info.key()).method_7960();
    }

    /**
     * Draws the icon centred on (centerX, centerY) within a boxW x boxH area. Textures are
     * scaled to fit while keeping their aspect ratio; items are scaled by a whole factor of at
     * least one.
     */
    public static void draw(class_332 context, IconManager.IconInfo info, int centerX, int centerY, int boxW, int boxH) {
        if (info == null) {
            return;
        }
        if (info.id() != null) {
            // Uses the smaller of the two ratios so the whole texture fits. A 64 x 32 texture in a
            // 38 x 34 box, for example, scales by 0.59375 to 38 x 19.
            double scale = Math.min((double) boxW / info.width(), (double) boxH / info.height());
            // Each side is kept at least 1 pixel so that an extreme aspect ratio still draws
            // something.
            int dw = Math.max(1, (int) Math.round(info.width() * scale));
            int dh = Math.max(1, (int) Math.round(info.height() * scale));
            context.method_25293(class_1921::method_62277, info.id(),
                    centerX - dw / 2, centerY - dh / 2, 0f, 0f, dw, dh, info.width(), info.height(),
                    info.width(), info.height());
            return;
        }
        if (IconManager.isItemKey(info.key())) {
            class_1799 stack = IconManager.itemStack(info.key());
            if (stack.method_7960()) {
                return;
            }
            // A whole-number scale keeps item pixels crisp. A 38 x 34 box gives floor(36 / 16) =
            // 2, so the item is drawn 32 pixels wide. Boxes under 30 pixels still use scale 1.
            float scale = Math.max(1f, (float) Math.floor((Math.min(boxW, boxH) + 2) / 16.0));
            class_4587 pose = context.method_51448();
            pose.method_22903();
            // The z of 200 lifts the item above the cell fill and border drawn before it.
            pose.method_46416(centerX, centerY, 200.0f);
            pose.method_22905(scale, scale, 1.0f);
            // An item is 16 x 16 at scale 1, so drawing at (-8, -8) centres it on the translated
            // point.
            context.method_51427(stack, -8, -8);
            pose.method_22909();
        }
    }
}
