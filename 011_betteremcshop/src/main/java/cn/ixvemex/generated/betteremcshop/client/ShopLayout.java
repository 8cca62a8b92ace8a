/*
 * Fits a fixed-width shop panel plus a notice strip into the window. forWindow picks a scale and
 * content height and centers the result; scissor maps local rectangles to screen pixels, and
 * noticeY places notice rows.
 */
package cn.ixvemex.generated.betteremcshop.client;

record ShopLayout(float scale, float left, float top, int contentHeight) {
    static final int WIDTH = 760;
    static final int CART_ROW_HEIGHT = 50;
    static final int MARKET_LEFT = 16;
    static final int MARKET_RIGHT = 468;
    static final int NOTICE_LEFT = 484;
    static final int NOTICE_LIMIT = 5;
    static final int NOTICE_STEP = 14;
    static final int NOTICE_HEIGHT = 78;
    private static final int MIN_CONTENT_HEIGHT = 330;
    private static final int MAX_CONTENT_HEIGHT = 600;

    static ShopLayout forWindow(int width, int height) {
        // Fits the 760-wide panel and the minimum height into the window less 8 pixels, never
        // enlarging; for 854x480 both ratios exceed 1, so scale is 1.
        float scale = Math.min(1, Math.min((width - 8f) / WIDTH, (height - 8f) / (MIN_CONTENT_HEIGHT + NOTICE_HEIGHT)));
        scale = Math.max(0.05f, scale);
        // Content takes the remaining scaled height, clamped to 330..600; for 854x480, 472 - 78
        // gives 394, centered at left 47, top 4.
        int contentHeight = Math.max(MIN_CONTENT_HEIGHT, Math.min(MAX_CONTENT_HEIGHT, (int) ((height - 8) / scale) - NOTICE_HEIGHT));
        return new ShopLayout(scale, (width - WIDTH * scale) / 2, (height - (contentHeight + NOTICE_HEIGHT) * scale) / 2, contentHeight);
    }

    int totalHeight() {
        return contentHeight + NOTICE_HEIGHT;
    }

    record Clip(int left, int top, int right, int bottom) {}

    /** 向外取整剪裁框，使其完整覆盖局部区域。 */
    Clip scissor(int localLeft, int localTop, int localRight, int localBottom) {
        return new Clip(
                (int) Math.floor(left + localLeft * scale),
                (int) Math.floor(top + localTop * scale),
                (int) Math.ceil(left + localRight * scale),
                (int) Math.ceil(top + localBottom * scale));
    }

    /** 通知按底部对齐，最后一条位于最下方的槽位。 */
    static int noticeY(int contentHeight, int index, int count) {
        // With 2 notices, index 0 lands in slot 3 and index 1 in slot 4, at contentHeight + 61.
        return contentHeight + 5 + (NOTICE_LIMIT - count + index) * NOTICE_STEP;
    }
}
