/*
 * Draws the standard 176x166 container layout for ImplantWorkbenchMenu using only fills: a top
 * panel with a 3x3 slot grid and a single slot to its right, then the 27 inventory slots and the
 * hotbar. Backgrounds use absolute coordinates from leftPos/topPos, and the two labels use
 * panel-relative positions. render adds the hovered-item tooltip after the base screen draws.
 */
package cn.ixvemex.generated.generatedmod.client;

import cn.ixvemex.generated.generatedmod.ImplantWorkbenchMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public final class ImplantWorkbenchScreen extends AbstractContainerScreen<ImplantWorkbenchMenu> {
    private static final int PANEL = 0xFF172329;
    private static final int EDGE = 0xFF5BCBD0;
    private static final int SLOT = 0xFF2B3B42;
    private static final int TEXT = 0xFFE6F6F7;

    public ImplantWorkbenchScreen(ImplantWorkbenchMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = 176;
        this.imageHeight = 166;
        this.titleLabelX = 8;
        this.titleLabelY = 6;
        this.inventoryLabelX = 8;
        // An inventory label Y of 72 places that title just below the top panel, which ends at
        // y0+68, and above the first inventory row at 84.
        this.inventoryLabelY = 72;
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int x0 = this.leftPos;
        int y0 = this.topPos;
        graphics.fill(x0, y0, x0 + this.imageWidth, y0 + this.imageHeight, 0xE8000000);
        graphics.fill(x0 + 2, y0 + 2, x0 + this.imageWidth - 2, y0 + 68, PANEL);
        graphics.renderOutline(x0 + 2, y0 + 2, this.imageWidth - 4, 66, EDGE);

        // The 3x3 grid starts at (30, 17) with an 18-pixel step, so its rows sit at y 17, 35 and
        // 53.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                drawSlot(graphics, x0 + 30 + col * 18, y0 + 17 + row * 18);
            }
        }
        // This single slot sits at y 35, level with the grid's middle row (17+18).
        drawSlot(graphics, x0 + 124, y0 + 35);

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                drawSlot(graphics, x0 + 8 + col * 18, y0 + 84 + row * 18);
            }
        }
        // The hotbar at y0+142 leaves a 4-pixel gap below the third inventory row, which ends at
        // 84+2*18+18=138.
        for (int col = 0; col < 9; col++) {
            drawSlot(graphics, x0 + 8 + col * 18, y0 + 142);
        }
    }

    /**
     * An 18x18 border is filled first, then the 16x16 fill at (x, y) leaves a one-pixel rim.
     */
    private void drawSlot(GuiGraphics graphics, int x, int y) {
        graphics.fill(x - 1, y - 1, x + 17, y + 17, 0xFF81949A);
        graphics.fill(x, y, x + 16, y + 16, SLOT);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.drawString(this.font, this.title, this.titleLabelX, this.titleLabelY, TEXT, false);
        graphics.drawString(this.font, this.playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY, TEXT, false);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        this.renderTooltip(graphics, mouseX, mouseY);
    }

    /**
     * Returning false keeps a single-player game running while the workbench is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
