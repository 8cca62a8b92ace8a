// Stand-in for JEI's IRecipeCatalystRegistration: the items (blocks) that make a recipe type.
package mezz.jei.api.registration;

import mezz.jei.api.recipe.RecipeType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public interface IRecipeCatalystRegistration {
    void addRecipeCatalyst(ItemStack ingredient, RecipeType<?>... recipeTypes);

    void addRecipeCatalyst(ItemLike catalyst, RecipeType<?>... recipeTypes);
}
