// Stand-in for JEI's IModPlugin: a mod's JEI plugin, asked for its id, its recipe categories, recipes, info pages and catalysts.
package mezz.jei.api;

import mezz.jei.api.registration.IRecipeRegistration;
import net.minecraft.resources.ResourceLocation;

public interface IModPlugin {
    ResourceLocation getPluginUid();

    default void registerCategories(mezz.jei.api.registration.IRecipeCategoryRegistration registration) {}

    default void registerRecipes(IRecipeRegistration registration) {}

    default void registerRecipeCatalysts(mezz.jei.api.registration.IRecipeCatalystRegistration registration) {}

    default void registerGuiHandlers(mezz.jei.api.registration.IGuiHandlerRegistration registration) {}
}
