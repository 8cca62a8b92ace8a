// Stand-in for Minecraft's CraftingContainer: a crafting grid's items.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;

public interface CraftingContainer extends Container {
    int getWidth();

    int getHeight();
}
