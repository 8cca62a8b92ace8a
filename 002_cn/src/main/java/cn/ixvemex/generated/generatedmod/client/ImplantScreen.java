/*
 * Draws the 320x230 container screen for ImplantMenu entirely from filled rectangles, with no
 * texture. The upper panel holds a body figure and seven implant slot frames, and the lower area
 * holds the 27 inventory slots and the hotbar row. renderBg paints in absolute screen coordinates
 * offset by leftPos/topPos, while renderLabels draws relative to the panel origin, and both read
 * the same SLOT_POSITIONS offsets. render then adds the hovered-item tooltip on top of what the
 * base screen drew.
 */
package cn.ixvemex.generated.generatedmod.client;

import cn.ixvemex.generated.generatedmod.ImplantMenu;
import cn.ixvemex.generated.generatedmod.ImplantSlotType;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.player.Inventory;

public final class ImplantScreen extends AbstractContainerScreen<ImplantMenu> {
    private static final int PANEL = 0xFF111A20;
    private static final int PANEL_EDGE = 0xFF4DCCD1;
    private static final int SLOT_DARK = 0xFF26353C;
    private static final int SLOT_EDGE = 0xFF84969C;
    private static final int CYAN = 0xFF68E4EA;
    private static final int ORANGE = 0xFFFF8A2B;
    private static final int TEXT = 0xFFE6F6F7;

    /**
     * Panel-relative top-left corners of the implant slot frames. renderLabels indexes this by
     * ImplantSlotType ordinal, so the enum may have at most these seven constants or the lookup
     * throws.
     */
    private static final int[][] SLOT_POSITIONS = {
            {34, 32}, {250, 32}, {34, 68}, {250, 68}, {34, 104}, {250, 104}, {142, 104}
    };

    public ImplantScreen(ImplantMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // The base screen centers the panel from these sizes when it computes leftPos/topPos. An
        // inventory label Y of 142 puts that title just above the first inventory row at 154.
        this.imageWidth = 320;
        this.imageHeight = 230;
        this.titleLabelX = 10;
        this.titleLabelY = 6;
        this.inventoryLabelX = 10;
        this.inventoryLabelY = 142;
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int x0 = this.leftPos;
        int y0 = this.topPos;
        // A translucent black backdrop covers the whole area, but the upper panel stops at y0+132,
        // so the inventory part sits on the backdrop alone.
        graphics.fill(x0, y0, x0 + this.imageWidth, y0 + this.imageHeight, 0xF0000000);
        graphics.fill(x0 + 2, y0 + 2, x0 + this.imageWidth - 2, y0 + 132, PANEL);
        graphics.renderOutline(x0 + 2, y0 + 2, this.imageWidth - 4, 130, PANEL_EDGE);

        // This frame spans x 138 to 182, centered on x0+160, which is half the 320-pixel width;
        // the silhouette's center column uses the same 160.
        graphics.fill(x0 + 138, y0 + 20, x0 + 182, y0 + 122, 0xFF15272D);
        graphics.renderOutline(x0 + 138, y0 + 20, 44, 102, 0xFF3C7278);
        drawBodySilhouette(graphics, x0 + 160, y0 + 30);

        for (int[] pos : SLOT_POSITIONS) {
            drawSlot(graphics, x0 + pos[0], y0 + pos[1]);
        }
        drawInventorySlots(graphics, x0, y0);
        // The status line sits at y0+123, inside the upper panel just above its bottom edge at
        // 132.
        graphics.drawCenteredString(this.font, Component.translatable("screen.generated_mod.surgery_status"), x0 + 160, y0 + 123, ORANGE);
    }

    /**
     * Builds the figure from rectangles around column cx: an 8x8 head, a 6-wide torso, arms from 4
     * to 8 pixels out, and two legs from top+32 to top+58. A 2-pixel cyan line is filled last so
     * it lies over the torso.
     */
    private void drawBodySilhouette(GuiGraphics graphics, int cx, int top) {
        graphics.fill(cx - 4, top, cx + 4, top + 8, 0xFF6FC7CC);
        graphics.fill(cx - 3, top + 9, cx + 3, top + 31, 0xFF497A80);
        graphics.fill(cx - 8, top + 11, cx - 4, top + 28, 0xFF497A80);
        graphics.fill(cx + 4, top + 11, cx + 8, top + 28, 0xFF497A80);
        graphics.fill(cx - 3, top + 32, cx, top + 58, 0xFF375F65);
        graphics.fill(cx + 1, top + 32, cx + 4, top + 58, 0xFF375F65);
        graphics.fill(cx - 1, top + 13, cx + 1, top + 48, CYAN);
    }

    /**
     * The 18x18 border is filled first, and then the 16x16 inner square covers all of it except a
     * one-pixel rim around the item area at (x, y).
     */
    private void drawSlot(GuiGraphics graphics, int x, int y) {
        graphics.fill(x - 1, y - 1, x + 17, y + 17, SLOT_EDGE);
        graphics.fill(x, y, x + 16, y + 16, SLOT_DARK);
    }

    /**
     * Rows are spaced 18 pixels apart from y0+154. The hotbar at y0+212 is the fourth row position
     * (154+3*18=208) plus a 4-pixel gap.
     */
    private void drawInventorySlots(GuiGraphics graphics, int x0, int y0) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                drawSlot(graphics, x0 + 8 + col * 18, y0 + 154 + row * 18);
            }
        }
        for (int col = 0; col < 9; col++) {
            drawSlot(graphics, x0 + 8 + col * 18, y0 + 212);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.drawString(this.font, this.title, this.titleLabelX, this.titleLabelY, TEXT, false);
        graphics.drawString(this.font, this.playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY, TEXT, false);
        // Each label sits 11 pixels above its slot, centered over the 16-pixel frame. For example,
        // a slot at x 34 with a 40-pixel label gives 34+8-20=22. These coordinates are
        // panel-relative because the base screen translates by leftPos/topPos before calling
        // renderLabels.
        for (int slotIndex = 0; slotIndex < ImplantSlotType.values().length; slotIndex++) {
            int[] pos = SLOT_POSITIONS[slotIndex];
            MutableComponent label = Component.translatable("implant_slot.generated_mod." + ImplantSlotType.values()[slotIndex].id());
            int labelY = pos[1] - 11;
            int labelX = slotIndex == 6
                    ? pos[0] + 8 - this.font.width(label) / 2
                    : pos[0] + 8 - this.font.width(label) / 2;
            graphics.drawString(this.font, label, labelX, labelY, CYAN, false);
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        // The tooltip is drawn after super.render so it appears above the slots and labels.
        this.renderTooltip(graphics, mouseX, mouseY);
    }

    /**
     * Returning false keeps a single-player game running while this screen is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
