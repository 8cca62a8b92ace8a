/*
 * Holds the client's copy of the plate value and its effect timers. The packet receiver writes
 * them and tick counts them down. They are drawn as a three-cell bar with a value label near the
 * lower left of the screen. Rendering reads the static fields directly, so the bar shows the last
 * received value until the next packet arrives.
 */
package cn.ixvemex.generated.mod28daf3d7.client;

import net.minecraft.class_1109;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3414;

public final class PlateHudState {
    public static final float MAX_VALUE = 30.0f;
    public static final float CELL_VALUE = 10.0f;

    public static final byte EVENT_HIT = 1;
    public static final byte EVENT_BREAK = 2;
    public static final byte EVENT_REFILL = 3;
    public static final byte EVENT_FULL = 4;

    /**
     * Starts full so the bar shows 30 before the first sync arrives.
     */
    public static float plateValue = MAX_VALUE;
    public static int flashTicks = 0;
    public static int breakTicks = 0;

    // HUD 样式常量
    private static final int BAR_WIDTH  = 88;
    private static final int BAR_HEIGHT = 9;
    private static final int BAR_EDGE   = 1;

    // 配色（ARGB）
    private static final int BAR_TRACK        = 0xe60b0b0b;
    private static final int BAR_FILL         = 0xffb9cbde;
    private static final int BAR_FLASH        = 0xffffffff;
    private static final int BAR_EMPTY        = 0xff3c3c3c;
    private static final int BAR_BORDER_COLOR = 0xff6d6d6d;
    private static final int BAR_SEG          = 0x44000000;

    private PlateHudState() {}

    public static void tick() {
        if (flashTicks > 0) {
            flashTicks--;
        }
        if (breakTicks > 0) {
            breakTicks--;
        }
    }

    public static void playSound(class_3414 sound) {
        class_310.method_1551().method_1483()
            .method_4873(class_1109.method_4757(sound, 1.0f, 1.0f));
    }

    public static void render(class_332 ctx) {
        class_310 client = class_310.method_1551();
        // Drawing stops early if either client reference is null or the options flag is set.
        if (client.field_1724 == null || client.method_1562() == null
                || client.field_1690.field_1842) {
            return;
        }

        int scaledH = ctx.method_51443();
        int x = 10;
        int y = scaledH - 48;

        drawBar(ctx, x, y);
        ctx.method_27535(client.field_1772,
            class_2561.method_43470((int) plateValue + "/30"),
            x, y + BAR_HEIGHT + 3, BAR_FILL);
    }

    private static void drawBar(class_332 ctx, int x, int y) {
        // 外层填充
        ctx.method_25294(x, y, x + BAR_WIDTH, y + BAR_HEIGHT, BAR_TRACK);

        // 3 格进度
        for (int seg = 0; seg < 3; seg++) {
            float ratio = segFillRatio(seg);
            // Each cell is 29 pixels wide, so cells start at x, x+29 and x+58, and the two
            // dividers below sit on those boundaries.
            int segX = x + seg * 29;
            int segW = 29;
            drawSegFill(ctx, segX, segW, y, ratio);
        }

        // 分隔线
        ctx.method_25294(x + 29,     y, x + 29 + 1, y + BAR_HEIGHT, BAR_SEG);
        ctx.method_25294(x + 29 * 2, y, x + 29 * 2 + 1, y + BAR_HEIGHT, BAR_SEG);

        // 外边框
        int bc = BAR_BORDER_COLOR;
        ctx.method_25294(x, y, x + BAR_WIDTH, y + BAR_EDGE, bc);
        ctx.method_25294(x, y + BAR_HEIGHT - BAR_EDGE, x + BAR_WIDTH, y + BAR_HEIGHT, bc);
        ctx.method_25294(x, y, x + BAR_EDGE, y + BAR_HEIGHT, bc);
        ctx.method_25294(x + BAR_WIDTH - BAR_EDGE, y, x + BAR_WIDTH, y + BAR_HEIGHT, bc);
    }

    private static void drawSegFill(class_332 ctx, int x, int segW, int y, float ratio) {
        int pad = BAR_EDGE;
        int innerX = x + pad;
        int innerY = y + BAR_EDGE;
        int innerW = segW - pad * 2;
        int innerH = BAR_HEIGHT - BAR_EDGE * 2;

        // The inner width is 29 minus two 1-pixel pads, which is 27, so a half-filled cell gives
        // round(13.5)=14 pixels.
        int fillW = Math.round(ratio * innerW);

        int color;
        // While flashTicks is positive, every filled cell is drawn white, whatever its ratio.
        if (flashTicks > 0) {
            color = BAR_FLASH;
        } else if (ratio <= 0.0f) {
            color = BAR_EMPTY;
        } else {
            color = BAR_FILL;
        }

        if (fillW > 0) {
            ctx.method_25294(innerX, innerY, innerX + fillW, innerY + innerH, color);
        }
    }

    private static float segFillRatio(int seg) {
        // Cell seg covers the values seg*10 to seg*10+10. With 15 stored, cell 0 gives 1, cell 1
        // gives 0.5, and cell 2 gives -0.5, clamped to 0.
        float cellVal = plateValue - seg * CELL_VALUE;
        float ratio = cellVal / CELL_VALUE;
        return Math.max(0.0f, Math.min(ratio, 1.0f));
    }
}
