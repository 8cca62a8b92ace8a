// Stand-in for Minecraft's SmokerScreen: the smoker screen.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.SmokerMenu;

/**
 * Opens the smoker menu with the smoker container texture.
 */
public class SmokerScreen extends AbstractFurnaceScreen<SmokerMenu> {
    public SmokerScreen(SmokerMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, ResourceLocation.withDefaultNamespace("textures/gui/container/smoker.png"));
    }
}
