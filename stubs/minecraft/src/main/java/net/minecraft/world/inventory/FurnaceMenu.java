// Stand-in for Minecraft's FurnaceMenu: the furnace menu, on the block entity's container or (the client's) its own.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.crafting.RecipeType;

public class FurnaceMenu extends AbstractFurnaceMenu {
    public FurnaceMenu(int containerId, Inventory inventory) {
        super(MenuType.FURNACE, RecipeType.SMELTING, RecipeBookType.FURNACE, containerId, inventory);
    }

    public FurnaceMenu(int containerId, Inventory inventory, Container container, ContainerData data) {
        super(MenuType.FURNACE, RecipeType.SMELTING, RecipeBookType.FURNACE, containerId, inventory, container, data);
    }

    /** A furnace menu on a container with no block entity's values (the host's furnace verb). */
    public FurnaceMenu(int containerId, Inventory inventory, Container container) {
        this(containerId, inventory, container, new SimpleContainerData(4));
    }
}
