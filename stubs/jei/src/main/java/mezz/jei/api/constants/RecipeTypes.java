// Stand-in for JEI's RecipeTypes: the vanilla recipe pages.
package mezz.jei.api.constants;

import mezz.jei.api.recipe.RecipeType;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.SmeltingRecipe;

/**
 * Holds only the smelting page, while JEI's RecipeTypes also names crafting, blasting, smoking and
 * the other vanilla pages.
 */
public final class RecipeTypes {
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static final RecipeType<RecipeHolder<SmeltingRecipe>> SMELTING = (RecipeType) RecipeType.create("minecraft", "smelting", RecipeHolder.class);

    private RecipeTypes() {
    }
}
