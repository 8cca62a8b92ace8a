// Stand-in for Minecraft's SmokingRecipe: a cooking recipe of the smoking kind.
package net.minecraft.world.item.crafting;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class SmokingRecipe extends AbstractCookingRecipe {
    public SmokingRecipe(ResourceLocation id, String group, CookingBookCategory category, Ingredient ingredient, ItemStack result, float experience,
                      int cookingTime) {
        super(RecipeType.SMOKING, id, group, category, ingredient, result, experience, cookingTime);
    }
}
