/*
 * Draws a ten-cell erosion bar for the local player every GUI frame. The percentage comes from
 * EschatonErosionSync by entity id, and visibility and offsets come from EschatonHudLayout. The
 * geometry helpers are public so that layout editing uses the same placement and hit box as
 * render. renderBar draws the bar at any position it is given.
 */
package cn.ixvemex.generated.eschatondragon;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

/**
 * 侵蚀条 HUD：10 格，每格满 = 10% 侵蚀。
 * <p>
 * 渐变色：从第一格的蓝色线性过渡到第十格的红色。
 * </p>
 */
@EventBusSubscriber(modid = "eschaton_dragon", value = Dist.CLIENT)
public final class EschatonErosionHud {
    private static final int CELLS = 10;
    private static final int CELL_SIZE = 7;
    private static final int CELL_GAP = 1;
    private static final int EMPTY_COLOR = 0xFF4A4A4A;
    private static final int BORDER_COLOR = 0xFF141414;
    /** 渐变起点：蓝 */
    private static final int FILL_FROM = 0xFF4FA8FF;
    /** 渐变终点：红 */
    private static final int FILL_TO = 0xFFFF4A3C;
    private static final int TEXT_COLOR = 0xFFD9C58A;
    private static final int BOTTOM_MARGIN = 56;
    private static final int TITLE_GAP = 11;

    private EschatonErosionHud() {
    }

    public static int barWidth() {
        // Ten 7-pixel cells plus nine 1-pixel gaps makes 79 pixels.
        return CELLS * CELL_SIZE + (CELLS - 1) * CELL_GAP;
    }

    public static int defaultLeft(int screenWidth) {
        // Example: a screen 480 scaled pixels wide gives 240 - 39 = 201.
        return screenWidth / 2 - barWidth() / 2;
    }

    /** 默认竖直位置：条的顶边（标题在其上一行）。 */
    public static int defaultTop(int screenHeight) {
        return screenHeight - BOTTOM_MARGIN;
    }

    /** 条 + 标题的总命中盒（GUI 布局编辑用）。 */
    public static int[] bounds(int left, int top) {
        // Returns x, y, width and height. The box starts at the title line and is 11 + 7 = 18
        // pixels high.
        return new int[] {left, top - TITLE_GAP, barWidth(), TITLE_GAP + CELL_SIZE};
    }

    /** 仅当侵蚀 > 0 且该元素未在布局中隐藏时显示。 */
    @SubscribeEvent
    public static void render(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        Player player = minecraft.player;
        // The bar is skipped while any screen is open or the GUI is hidden.
        if (player == null || minecraft.options.hideGui || minecraft.screen != null) return;
        int percent = EschatonErosionSync.percent(player.getId());
        if (percent <= 0) return;
        if (EschatonHudLayout.hidden(EschatonHudLayout.Element.EROSION)) return;
        // The layout offsets are added to the centred default position, in scaled GUI pixels.
        int left = defaultLeft(minecraft.getWindow().getGuiScaledWidth())
                + EschatonHudLayout.offsetX(EschatonHudLayout.Element.EROSION);
        int top = defaultTop(minecraft.getWindow().getGuiScaledHeight())
                + EschatonHudLayout.offsetY(EschatonHudLayout.Element.EROSION);
        renderBar(event.getGuiGraphics(), minecraft.font, left, top, percent);
    }

    public static void renderBar(GuiGraphics graphics, Font font, int left, int top, int percent) {
        // Counts whole tens only, clamped to 0–10: 37% fills 3 cells and 150% fills 10.
        int filled = Math.min(CELLS, Math.max(0, percent / 10));
        Component title = Component.translatable("eschaton_dragon.erosion.hud");
        // The title is centred over the bar, one title gap above its top edge, and drawn with a
        // shadow.
        graphics.drawString(font, title,
                left + barWidth() / 2 - font.width(title) / 2, top - TITLE_GAP, TEXT_COLOR, true);
        for (int i = 0; i < CELLS; i++) {
            int x = left + i * (CELL_SIZE + CELL_GAP);
            // The border is the cell grown by one pixel on each side and drawn first, so the fill
            // covers its middle. Neighbouring borders meet in the one-pixel gap.
            graphics.fill(x - 1, top - 1, x + CELL_SIZE + 1, top + CELL_SIZE + 1, BORDER_COLOR);
            graphics.fill(x, top, x + CELL_SIZE, top + CELL_SIZE,
                    i < filled ? fillColor(i) : EMPTY_COLOR);
        }
    }

    /** 按格子序号 (0-9) 线性插值渐变色。0=第一格(10%)→蓝， 9=第十格(100%)→红。 */
    private static int fillColor(int index) {
        // t runs from 0 to 1 across the cells; for example, index 3 gives 0.333.
        float t = index / (float) (CELLS - 1);
        int r = channel(FILL_FROM, FILL_TO, 16, t);
        int g = channel(FILL_FROM, FILL_TO, 8, t);
        int b = channel(FILL_FROM, FILL_TO, 0, t);
        // Alpha is forced to fully opaque.
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    private static int channel(int from, int to, int shift, float t) {
        // Takes the 8-bit channel at the given shift from each colour and interpolates between
        // them. The cast truncates toward zero.
        int a = (from >> shift) & 0xFF;
        int c = (to >> shift) & 0xFF;
        return (int) (a + (c - a) * t);
    }
}
