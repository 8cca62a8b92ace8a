// Stand-in for Minecraft's PotionBrewing: the brewing stand's recipes, built when the server starts
// (NeoForge's builder takes its own recipes; the stand-in holds no vanilla mixes).
package net.minecraft.world.item.alchemy;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.item.ItemStack;
import standin.BrewingMix;

public class PotionBrewing {
    private final List<BrewingMix> recipes;

    PotionBrewing(List<BrewingMix> recipes) {
        this.recipes = recipes;
    }

    /** The result of brewing the ingredient into the bottle, or EMPTY when no recipe takes them. */
    public ItemStack mix(ItemStack ingredient, ItemStack input) {
        for (BrewingMix recipe : recipes) {
            if (recipe.isInput(input) && recipe.isIngredient(ingredient)) {
                return recipe.getOutput(input, ingredient).copy();
            }
        }
        return ItemStack.EMPTY;
    }

    public static class Builder {
        private final List<BrewingMix> recipes = new ArrayList<>();

        public void addRecipe(BrewingMix recipe) {
            recipes.add(recipe);
        }

        public PotionBrewing build() {
            return new PotionBrewing(List.copyOf(recipes));
        }
    }
}
