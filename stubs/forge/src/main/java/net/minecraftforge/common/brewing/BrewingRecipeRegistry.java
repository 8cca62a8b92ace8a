// Stand-in for Forge's BrewingRecipeRegistry: the brewing stand's recipes that mods add (input bottle,
// ingredient, output).
package net.minecraftforge.common.brewing;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

public final class BrewingRecipeRegistry {
    private record Recipe(Ingredient input, Ingredient ingredient, ItemStack output) {
    }

    private static final List<Recipe> RECIPES = new ArrayList<>();

    private BrewingRecipeRegistry() {
    }

    public static boolean addRecipe(Ingredient input, Ingredient ingredient, ItemStack output) {
        return RECIPES.add(new Recipe(input, ingredient, output));
    }

    /** What brewing the ingredient into the bottle gives, the first recipe that takes both; else empty. */
    public static ItemStack getOutput(ItemStack input, ItemStack ingredient) {
        for (Recipe recipe : RECIPES) {
            if (recipe.input().test(input) && recipe.ingredient().test(ingredient)) {
                return recipe.output().copy();
            }
        }
        return ItemStack.EMPTY;
    }
}
