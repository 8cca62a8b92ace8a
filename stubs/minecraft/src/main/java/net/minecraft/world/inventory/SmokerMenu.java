// Stand-in for Minecraft's SmokerMenu: the smoker menu, on the block entity's container or (the client's) its own.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.crafting.RecipeType;

public class SmokerMenu extends AbstractFurnaceMenu {
    public SmokerMenu(int containerId, Inventory inventory) {
        super(MenuType.SMOKER, RecipeType.SMOKING, RecipeBookType.SMOKER, containerId, inventory);
    }

    public SmokerMenu(int containerId, Inventory inventory, Container container, ContainerData data) {
        super(MenuType.SMOKER, RecipeType.SMOKING, RecipeBookType.SMOKER, containerId, inventory, container, data);
    }
}
