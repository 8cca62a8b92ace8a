// Stand-in for JEI's IGuiHandlerRegistration: areas of a mod's screens that open recipe pages.
package mezz.jei.api.registration;

import mezz.jei.api.recipe.RecipeType;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.AbstractContainerMenu;

public interface IGuiHandlerRegistration {
    <C extends AbstractContainerMenu, T extends AbstractContainerScreen<C>> void addRecipeClickArea(Class<? extends T> screenClass, int x, int y, int width, int height, RecipeType<?>... recipeTypes);
}
