// Stand-in for NeoForge's DataComponentIngredient: matches the stack's item and its components
// (strict: exactly those; else at least those, extra ones allowed).
package net.neoforged.neoforge.common.crafting;

import java.util.Objects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

public final class DataComponentIngredient {
    private DataComponentIngredient() {
    }

    public static Ingredient of(boolean strict, ItemStack stack) {
        ItemStack sample = stack.copy();
        return new Ingredient(tested -> tested.is(sample.getItem()) && (strict ? tested.getComponents().equals(sample.getComponents())
            : sample.getComponents().entrySet().stream().allMatch(e -> Objects.equals(tested.getComponents().get(e.getKey()), e.getValue()))));
    }
}
