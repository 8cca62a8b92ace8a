package cn.ixvemex.generated.eschatondragon;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/**
 * HUD 共享的绘制工具类。
 * <p>
 * 提供图标框架、分层进度条、法术图标和八边形宝石等元素的绘制，
 * 以便各个 HUD 组件保持一致的外观。
 */
public final class EschatonHudFrame {
    public static final ResourceLocation BAR_EMPTY =
            ResourceLocation.fromNamespaceAndPath("eschaton_dragon", "textures/gui/eschaton_cast_empty.png");
    public static final ResourceLocation BAR_FULL =
            ResourceLocation.fromNamespaceAndPath("eschaton_dragon", "textures/gui/eschaton_cast_full.png");

    /** 图标框架纹理（64x64 源像素）。 */
    public static final ResourceLocation ICON_FRAME =
            ResourceLocation.fromNamespaceAndPath("eschaton_dragon", "textures/gui/eschaton_icon_frame.png");

    private static final int BAR_SRC_W = 320;
    private static final int BAR_SRC_H = 24;
    /** 图标框源纹理尺寸 / 洞相对边缘的内缩（源像素）。 */
    private static final int ICON_SRC = 64;
    private static final int ICON_HOLE_SRC = 4;

    /** 高亮环颜色与法术槽洞的背景色。 */
    private static final int HIGHLIGHT = 0xFFFFF0B0;
    private static final int SLOT_BG = 0xFF14_1018;

    /** 在洞内的图标/宝石边距 (GUI 像素) — 使对象在洞内保持鲜明。 */
    private static final int ICON_MARGIN = 2;

    private EschatonHudFrame() {}

    /** 洞相对框架边缘的内缩，按源纹理比例缩放到 size（至少 1）。 */
    public static int holeInset(int size) {
        // Scales the 4/64 source inset to the drawn size. For example, size 32 gives 2, and size
        // 20 gives round(1.25) = 1. Small sizes never go below 1.
        return Math.max(1, Math.round(size * ICON_HOLE_SRC / (float) ICON_SRC));
    }

    /** 框架内洞的边长。 */
    public static int holeSize(int size) {
        // The hole is the size minus the inset on both sides. For example, a size of 32 gives 28.
        return size - 2 * holeInset(size);
    }

    /** 用法术槽背景色填充框架内的洞。 */
    public static void fillHole(GuiGraphics g, int x, int y, int size) {
        int hi = holeInset(size);
        int hq = holeSize(size);
        g.fill(x + hi, y + hi, x + hi + hq, y + hi + hq, SLOT_BG);
    }

    /** 绘制图标框架。 */
    public static void drawSlot(GuiGraphics g, int x, int y, int size) {
        drawSlot(g, x, y, size, false);
    }

    /** 绘制图标框架，并可选择高亮显示（同样的框架纹理 + HIGHLIGHT 环）。 */
    public static void drawSlot(GuiGraphics g, int x, int y, int size, boolean highlight) {
        // 将 64x64 源纹理缩放到 size。
        blit(g, ICON_FRAME, ICON_SRC, ICON_SRC, x, y, size, size, ICON_SRC);
        // The ring sits 1 px outside the frame on every side, so it never covers the frame art.
        if (highlight) ring(g, x - 1, y - 1, size + 2, HIGHLIGHT);
    }

    /**
     * Draw the layered progress bar: the "empty" track with the "full" layer revealed
     * left → right over it by {@code progress}, stretched to the destination rect
     * {@code (x, y, w, h)} from the 320x24 source art.
     */
    public static void drawBar(GuiGraphics g, int x, int y, int w, int h, float progress) {
        drawProgress(g, BAR_EMPTY, BAR_FULL, BAR_SRC_W, BAR_SRC_H, x, y, w, h, progress);
    }

    /**
     * Generic layered progress bar: draw the {@code empty} track, then the {@code full} layer
     * cropped to {@code round(srcW × progress)} source columns, both stretched to the dest rect
     * {@code (x, y, w, h)}. Progress is clamped to [0, 1].
     */
    public static void drawProgress(GuiGraphics g, ResourceLocation empty, ResourceLocation full,
            int srcW, int srcH, int x, int y, int w, int h, float progress) {
        blit(g, empty, srcW, srcH, x, y, w, h, srcW);
        // Progress is clamped before cropping. Example: 0.6 × 320 = 192 source columns. Zero
        // columns skips the second blit entirely.
        int cw = Math.round(srcW * Math.min(1f, Math.max(0f, progress)));
        if (cw > 0) blit(g, full, srcW, srcH, x, y, w, h, cw);
    }

    /** Draw a coloured octagon gem inside the icon hole of a cell, inset by the icon margin. */
    public static void drawSlotIcon(GuiGraphics g, int x, int y, int cell, int color) {
        int inset = holeInset(cell);
        int hq = holeSize(cell);
        int x0 = x + inset + ICON_MARGIN;
        int y0 = y + inset + ICON_MARGIN;
        // x1 and y1 are inclusive pixel coordinates, hence the −1. The octagon fill adds the +1
        // back.
        int x1 = x + inset + hq - 1 - ICON_MARGIN;
        int y1 = y + inset + hq - 1 - ICON_MARGIN;
        drawGemBox(g, x0, y0, x1, y1, color);
    }

    /** Render a 16x16 spell image scaled into the icon hole of a cell. */
    public static void drawSpellIcon(GuiGraphics g, int x, int y, int cell, ResourceLocation texture) {
        int inset = holeInset(cell);
        int hq = holeSize(cell);
        // Both x and y use the same size, so the spell image stays square inside the hole.
        int size = hq - ICON_MARGIN * 2;
        int x0 = x + inset + ICON_MARGIN;
        int y0 = y + inset + ICON_MARGIN;
        blit(g, texture, 16, 16, x0, y0, size, size, 16);
    }

    /**
     * Render a 16x16 spell image centred at ({@code cx, cy}) with {@code half} GUI-px
     * half-size (at least 4 px across).
     */
    public static void drawSpellGem(GuiGraphics g, int cx, int cy, int half, ResourceLocation texture) {
        int s = Math.max(4, half * 2);
        blit(g, texture, 16, 16, cx - s / 2, cy - s / 2, s, s, 16);
    }

    /**
     * Octagon gem: a darker octagon rim one pixel larger, the coloured body, a brighter
     * highlight square at the top-left and a small white pixel in the centre.
     */
    public static void drawGemBox(GuiGraphics g, int x0, int y0, int x1, int y1, int color) {
        // The rim is drawn first and one pixel larger, so the body drawn over it leaves only a 1
        // px dark edge.
        octagon(g, x0 - 1, y0 - 1, x1 + 1, y1 + 1, scale(color, 0.45f)); // dark 边界阴影
        octagon(g, x0, y0, x1, y1, color);                              // body
        g.fill(x0 + 1, y0 + 1, x0 + 3, y0 + 3, scale(color, 1.5f));     // 高光方块 (亮边)
        // Adding +1 before halving rounds the centre toward the lower-right on even spans.
        int cx = (x0 + x1 + 1) / 2;
        int cy = (y0 + y1 + 1) / 2;
        g.fill(cx - 1, cy - 1, cx + 1, cy, 0xFFFF_FFFF);                // 中心 触点
    }

    /** 逐行填充一个切角的八边形，范围 [x0..x1]×[y0..y1]。 */
    private static void octagon(GuiGraphics g, int x0, int y0, int x1, int y1, int color) {
        int H = y1 - y0 + 1;
        // 切角大小约为高度的 22%。
        int cut = Math.max(1, Math.round(H * 0.22f));
        for (int i = 0; i < H; i++) {
            int dy = Math.min(i, H - 1 - i);
            int indent = Math.max(0, cut - dy);
            g.fill(x0 + indent, y0 + i, x1 - indent + 1, y0 + i + 1, color);
        }
    }

    /** 乘 RGB by {@code f} (保留 alpha, 切成 255)。 */
    private static int scale(int color, float f) {
        // Unsigned shift plus a mask keeps alpha intact. Each channel is clamped to 255. Example:
        // 0x80 × 1.5 = 192, and 0xC0 × 1.5 would clamp to 255.
        int a = (color >>> 24) & 0xFF;
        int r = Math.min(255, Math.round(((color >> 16) & 0xFF) * f));
        int gch = Math.min(255, Math.round(((color >> 8) & 0xFF) * f));
        int b = Math.min(255, Math.round((color & 0xFF) * f));
        return (a << 24) | (r << 16) | (gch << 8) | b;
    }

    /** 环 of thickness 1 (border of the rect). */
    private static void ring(GuiGraphics g, int x, int y, int size, int color) {
        g.fill(x, y, x + size, y + 1, color);                 // 顶部
        g.fill(x, y + size - 1, x + size, y + size, color);   // 底部
        g.fill(x, y, x + 1, y + size, color);                 // 左
        g.fill(x + size - 1, y, x + size, y + size, color);   // 右
    }

    /**
     * Stretch-blit a source texture ({@code srcW x srcH}) to the dest rect {@code (x, y, w, h)},
     * sampling only the first {@code srcCropW} source columns.
     */
    private static void blit(GuiGraphics g, ResourceLocation texture, int srcW, int srcH,
            int x, int y, int w, int h, int srcCropW) {
        g.pose().pushPose();
        // The pose stack is pushed and popped around the scale, so the stretch does not leak into
        // later draws.
        g.pose().translate(x, y, 0.0);
        g.pose().scale((float) w / srcW, (float) h / srcH, 1f);
        // Cropping to srcCropW columns under the same scale reveals w × srcCropW / srcW GUI pixels
        // of the bar.
        g.blit(texture, 0, 0, 0, 0f, 0f, srcCropW, srcH, srcW, srcH);
        g.pose().popPose();
    }
}
