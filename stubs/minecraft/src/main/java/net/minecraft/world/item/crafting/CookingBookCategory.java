// Stand-in for Minecraft's CookingBookCategory: where the recipe book shows a cooking recipe.
package net.minecraft.world.item.crafting;

public enum CookingBookCategory {
    FOOD, BLOCKS, MISC
}
