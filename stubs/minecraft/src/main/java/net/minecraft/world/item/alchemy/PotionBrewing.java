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
        // Minecraft returns the bottle unchanged when no mix fits; here EMPTY.
        return ItemStack.EMPTY;
    }

    public static class Builder {
        private final List<BrewingMix> recipes = new ArrayList<>();

        public void addRecipe(BrewingMix recipe) {
            recipes.add(recipe);
        }

        /** NeoForge's form: a bottle matching the input makes the output (part 059). */
        public void addRecipe(net.minecraft.world.item.crafting.Ingredient input, net.minecraft.world.item.crafting.Ingredient ingredient, ItemStack output) {
            recipes.add(new BrewingMix() {
                @Override public boolean isInput(ItemStack stack) { return input.test(stack); }
                @Override public boolean isIngredient(ItemStack stack) { return ingredient.test(stack); }
                @Override public ItemStack getOutput(ItemStack bottle, ItemStack added) { return output; }
            });
        }

        /** A vanilla-style mix: a potion of the input with the ingredient becomes the output potion, in the same bottle. */
        public void addMix(net.minecraft.core.Holder<Potion> input, net.minecraft.world.item.Item ingredient, net.minecraft.core.Holder<Potion> output) {
            recipes.add(new BrewingMix() {
                @Override public boolean isInput(ItemStack stack) { return stack.getOrDefault(net.minecraft.core.component.DataComponents.POTION_CONTENTS, PotionContents.EMPTY).is(input); }
                @Override public boolean isIngredient(ItemStack stack) { return stack.is(ingredient); }
                @Override public ItemStack getOutput(ItemStack bottle, ItemStack added) { return PotionContents.createItemStack(bottle.getItem(), output); }
            });
        }

        public PotionBrewing build() {
            return new PotionBrewing(List.copyOf(recipes));
        }
    }
}
