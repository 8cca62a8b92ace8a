// Stand-in for Modular Golems' EquipmentsScreen: the screen of the equipment menu (its drawing is the engine's).
package dev.xkmc.modulargolems.content.menu.equipment;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class EquipmentsScreen extends AbstractContainerScreen<EquipmentsMenu> {
    public EquipmentsScreen(EquipmentsMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
    }
}
