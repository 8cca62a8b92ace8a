// Stand-in for Minecraft's SmeltingRecipe: a cooking recipe of the smelting kind.
package net.minecraft.world.item.crafting;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class SmeltingRecipe extends AbstractCookingRecipe {
    public SmeltingRecipe(ResourceLocation id, String group, CookingBookCategory category, Ingredient ingredient, ItemStack result, float experience,
                      int cookingTime) {
        super(RecipeType.SMELTING, id, group, category, ingredient, result, experience, cookingTime);
    }
}
