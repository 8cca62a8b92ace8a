// Stand-in for JEI's IRecipeRegistration: where a plugin adds recipes and info pages to ingredients.
package mezz.jei.api.registration;

import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.runtime.IIngredientManager;
import net.minecraft.network.chat.Component;

public interface IRecipeRegistration {
    IIngredientManager getIngredientManager();

    /** Adds the recipes shown on the pages of their type. */
    <T> void addRecipes(mezz.jei.api.recipe.RecipeType<T> recipeType, java.util.List<T> recipes);

    <T> void addIngredientInfo(T ingredient, IIngredientType<T> type, Component... descriptionComponents);

    /** Info pages of an item (the item as an item stack ingredient). */
    void addIngredientInfo(net.minecraft.world.level.ItemLike ingredient, Component... descriptionComponents);
}
