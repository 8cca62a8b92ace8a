/*
 * Draws the processor menu on the client as flat coloured fills: a panel, a horizontal progress
 * bar, and a fuel gauge that rises from the bottom. A label right-aligned in the title row shows
 * stored mana against the maximum.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/** Shows the processor's slots with its progress, fuel digestion and stored mana. */
public final class CrystalProcessorScreen extends AbstractContainerScreen<CrystalProcessorMenu> {
    public CrystalProcessorScreen(CrystalProcessorMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // A flat panel covering the whole menu area stands in for a background texture.
        graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFF2A2040);
        // Scales progress to a bar at most 24 pixels wide: 50 of 200 gives 6 pixels.
        int progress = menu.progress() * 24 / menu.totalProgress();
        graphics.fill(leftPos + 88, topPos + 35, leftPos + 88 + progress, topPos + 39, 0xFFB96CFF);
        // Scales fuel digestion to 14 pixels, grown upward from y 49: 7 of 14 fills 7 pixels.
        int fuel = menu.fuelProgress() * 14 / menu.fuelTotal();
        graphics.fill(leftPos + 9, topPos + 49 - fuel, leftPos + 23, topPos + 49, 0xFF6BD6FF);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        super.renderLabels(graphics, mouseX, mouseY);
        String mana = Component.translatable("gui.dimensional_mana.crystal_processor.mana",
                menu.mana(), CrystalProcessorBlockEntity.MAX_MANA).getString();
        // Right-aligns the mana text 8 pixels from the menu's right edge, in the title row.
        graphics.drawString(font, mana, imageWidth - 8 - font.width(mana), 6, 0xFF6B3E9E, false);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The background is drawn before the slots, and tooltips after everything else so they sit
        // on top.
        renderBackground(graphics, mouseX, mouseY, partialTick);
        super.render(graphics, mouseX, mouseY, partialTick);
        renderTooltip(graphics, mouseX, mouseY);
    }
}
