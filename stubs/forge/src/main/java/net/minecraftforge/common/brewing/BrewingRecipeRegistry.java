// Stand-in for Forge's BrewingRecipeRegistry: the brewing stand's recipes that mods add (input bottle,
// ingredient, output).
package net.minecraftforge.common.brewing;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import standin.BrewingMix;

public final class BrewingRecipeRegistry {
    /** A recipe as the brewing stand asks it (Forge's BrewingRecipe). */
    private record Recipe(Ingredient input, Ingredient ingredient, ItemStack output) implements BrewingMix {
        @Override
        public boolean isInput(ItemStack stack) {
            return input.test(stack);
        }

        @Override
        public boolean isIngredient(ItemStack stack) {
            return ingredient.test(stack);
        }

        @Override
        public ItemStack getOutput(ItemStack stack, ItemStack added) {
            return isInput(stack) && isIngredient(added) ? output.copy() : ItemStack.EMPTY;
        }
    }

    private static final List<BrewingMix> RECIPES = new ArrayList<>();

    private BrewingRecipeRegistry() {
    }

    public static boolean addRecipe(Ingredient input, Ingredient ingredient, ItemStack output) {
        return RECIPES.add(new Recipe(input, ingredient, output));
    }

    /** A mod's own recipe, which decides for itself what it takes and gives. */
    public static boolean addRecipe(IBrewingRecipe recipe) {
        return RECIPES.add(recipe);
    }

    public static List<? extends BrewingMix> getRecipes() {
        return RECIPES;
    }

    /** What brewing the ingredient into the bottle gives, the first recipe that takes both; else empty. */
    public static ItemStack getOutput(ItemStack input, ItemStack ingredient) {
        // Forge returns the first non-empty getOutput; this stub returns the first recipe's that
        // takes both, even if empty.
        for (BrewingMix recipe : RECIPES) {
            if (recipe.isInput(input) && recipe.isIngredient(ingredient)) {
                return recipe.getOutput(input, ingredient);
            }
        }
        return ItemStack.EMPTY;
    }
}
