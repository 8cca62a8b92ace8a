// Stand-in for Minecraft's AnvilScreen: the anvil screen, with its background and the cost line
// ("Enchantment Cost: N"); the name field is the engine's.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AnvilMenu;

public class AnvilScreen extends AbstractContainerScreen<AnvilMenu> {
    private static final ResourceLocation ANVIL_LOCATION = ResourceLocation.withDefaultNamespace("textures/gui/container/anvil.png");

    public AnvilScreen(AnvilMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.blit(ANVIL_LOCATION, leftPos, topPos, 0.0F, 0.0F, imageWidth, imageHeight, 256, 256);
        int cost = menu.getCost();
        // Every positive cost is green here; the game marks unaffordable costs red.
        if (cost > 0) {
            graphics.drawString(font, Component.translatable("container.repair.cost", cost), leftPos + 8, topPos + 69, 0x80FF20, true);
        }
    }
}
