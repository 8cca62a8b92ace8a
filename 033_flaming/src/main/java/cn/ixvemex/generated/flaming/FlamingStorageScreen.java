/*
 * Draws the background of the FlamingStorageMenu screen, 176 by 167 pixels, by stitching slices of
 * the generic_54 texture: a 35-row top, repeated 13-row plain strips for the middle, then a bottom
 * section starting at row 71.
 */
package cn.ixvemex.generated.flaming;

import net.minecraft.class_1661;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_465;

public final class FlamingStorageScreen extends class_465<FlamingStorageMenu> {
    private static final class_2960 TEXTURE = new class_2960("minecraft", "textures/gui/container/generic_54.png");

    private static final int TOP_HEIGHT = 35;
    private static final int BOTTOM_TOP = 71;
    private static final int PLAIN_V = 126;
    private static final int PLAIN_HEIGHT = 13;

    public FlamingStorageScreen(FlamingStorageMenu menu, class_1661 inventory, class_2561 title) {
        super(menu, inventory, title);
        field_2792 = 176;
        field_2779 = 167;
        // Derived from the height: 167 − 93 = 74.
        field_25270 = field_2779 - 93;
    }

    @Override
    protected void method_2389(class_332 graphics, float delta, int mouseX, int mouseY) {
        int left = field_2776;
        int top = field_2800;

        // Strips land at y = 35, 48 and 61, and the last one reaches 74. They are drawn before the
        // bottom piece, so that piece covers the 3-row overhang past 71.
        for (int y = TOP_HEIGHT; y < BOTTOM_TOP; y += PLAIN_HEIGHT) {
            graphics.method_25302(TEXTURE, left, top + y, 0, PLAIN_V, field_2792, PLAIN_HEIGHT);
        }
        graphics.method_25302(TEXTURE, left, top, 0, 0, field_2792, TOP_HEIGHT);
        graphics.method_25302(TEXTURE, left, top + BOTTOM_TOP, 0, PLAIN_V, field_2792, field_2779 - BOTTOM_TOP);
    }
}
