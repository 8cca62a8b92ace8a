/*
 * A furnace screen draws the vanilla furnace texture, with the flame sized from the lit progress
 * and the arrow sized from the menu's cooking ticks. It adds a right-aligned remaining-time label
 * while an input item is being cooked.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public final class ManaFurnaceScreen extends AbstractContainerScreen<ManaFurnaceMenu> {
    private static final ResourceLocation TEXTURE = ResourceLocation.withDefaultNamespace("textures/gui/container/furnace.png");

    public ManaFurnaceScreen(ManaFurnaceMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.blit(TEXTURE, leftPos, topPos, 0, 0, imageWidth, imageHeight, 256, 256);
        if (menu.isLit()) {
            // The flame is 1 to 13 pixels tall and anchored at the bottom. For example, a lit
            // progress of 0.5 gives a height of 7, drawn at topPos + 41 from texture row 5.
            int litHeight = Math.max(1, (int) Math.ceil(menu.getLitProgress() * 13.0F));
            graphics.blit(TEXTURE, leftPos + 56, topPos + 36 + 12 - litHeight, 176, 12 - litHeight, 14, litHeight, 256, 256);
        }
        // For example, progress 80 of 160 gives 12 of 24 pixels. A total of zero or less skips the
        // division and draws no arrow.
        int progressWidth = menu.cookingTotalTicks() <= 0
            ? 0
            : Math.min(24, (int) Math.ceil(menu.cookingProgressTicks() * 24.0F / menu.cookingTotalTicks()));
        if (progressWidth > 0) graphics.blit(TEXTURE, leftPos + 79, topPos + 34, 176, 14, progressWidth, 16, 256, 256);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        super.renderLabels(graphics, mouseX, mouseY);
        if (menu.getSlot(0).hasItem() && menu.cookingTotalTicks() > 0) {
            // Ticks are divided by 20 to give seconds, so 120 remaining ticks show as 6.0. The
            // label appears only when slot 0 holds an item.
            double seconds = menu.remainingTicks() / 20.0D;
            String text = Component.translatable("gui.dimensional_mana.remaining_time", String.format("%.1f", seconds)).getString();
            // Subtracting the text width right-aligns the label 8 pixels from the panel's right
            // edge.
            graphics.drawString(font, text, imageWidth - 8 - font.width(text), 6, 0xFF6B3E9E, false);
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The dimmed background is drawn before the container, and tooltips are drawn last so they
        // sit on top.
        renderBackground(graphics, mouseX, mouseY, partialTick);
        super.render(graphics, mouseX, mouseY, partialTick);
        renderTooltip(graphics, mouseX, mouseY);
    }
}
