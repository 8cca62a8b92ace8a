// Stand-in for Minecraft's BlastingRecipe: a cooking recipe of the blasting kind.
package net.minecraft.world.item.crafting;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class BlastingRecipe extends AbstractCookingRecipe {
    public BlastingRecipe(ResourceLocation id, String group, CookingBookCategory category, Ingredient ingredient, ItemStack result, float experience,
                      int cookingTime) {
        // Shows the furnace on its toast, unlike the game's, which shows the blast furnace.
        super(RecipeType.BLASTING, id, group, category, ingredient, result, experience, cookingTime);
    }
}
