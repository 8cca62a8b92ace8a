// Stand-in for Minecraft's AbstractFurnaceScreen: a furnace's screen, its background from its texture
// with the flame and the cooking arrow (drawing records nothing but text).
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractFurnaceMenu;

public abstract class AbstractFurnaceScreen<T extends AbstractFurnaceMenu> extends AbstractContainerScreen<T> {
    private final ResourceLocation texture;

    public AbstractFurnaceScreen(T menu, Inventory inventory, Component title, ResourceLocation texture) {
        super(menu, inventory, title);
        this.texture = texture;
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.blit(texture, leftPos, topPos, 0, 0, imageWidth, imageHeight);
        if (menu.isLit()) {
            int lit = menu.getLitProgress();
            graphics.blit(texture, leftPos + 56, topPos + 36 + 12 - lit, 176, 12 - lit, 14, lit + 1);
        }
        graphics.blit(texture, leftPos + 79, topPos + 34, 176, 14, menu.getBurnProgress() + 1, 16);
    }
}
