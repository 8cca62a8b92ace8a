// Stand-in for JEI's IRecipeCatalystRegistration: where a plugin names the items that make a recipe type.
package mezz.jei.api.registration;

import mezz.jei.api.recipe.RecipeType;
import net.minecraft.world.item.ItemStack;

public interface IRecipeCatalystRegistration {
    void addRecipeCatalyst(ItemStack ingredient, RecipeType<?>... recipeTypes);
}
