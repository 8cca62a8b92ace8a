// Stand-in for NeoForge's DataComponentIngredient: matches the stack's item and its components
// (strict: exactly those; else at least those, extra ones allowed).
package net.neoforged.neoforge.common.crafting;

import java.util.Objects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

public final class DataComponentIngredient {
    private DataComponentIngredient() {
    }

    /** The items, with that component set to that value. */
    public static <T> Ingredient of(boolean strict, net.minecraft.core.component.DataComponentType<? super T> type, T value, net.minecraft.world.level.ItemLike... items) {
        java.util.List<Ingredient> each = new java.util.ArrayList<>();
        for (net.minecraft.world.level.ItemLike item : items) {
            ItemStack sample = new ItemStack(item);
            sample.set(type, value);
            each.add(of(strict, sample));
        }
        return new Ingredient(tested -> each.stream().anyMatch(ingredient -> ingredient.test(tested)));
    }

    public static Ingredient of(boolean strict, ItemStack stack) {
        ItemStack sample = stack.copy();
        return new Ingredient(tested -> tested.is(sample.getItem()) && (strict ? tested.getComponents().equals(sample.getComponents())
            : sample.getComponents().entrySet().stream().allMatch(e -> Objects.equals(tested.getComponents().get(e.getKey()), e.getValue()))));
    }
}
