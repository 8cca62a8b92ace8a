// Stand-in for Minecraft's SingleRecipeInput (1.21): the one item a furnace-like recipe is matched against.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;

public record SingleRecipeInput(ItemStack item) {
    public ItemStack getItem(int index) {
        // Any index gives the item here; Minecraft throws for an index other than 0.
        return item;
    }

    public int size() {
        return 1;
    }
}
