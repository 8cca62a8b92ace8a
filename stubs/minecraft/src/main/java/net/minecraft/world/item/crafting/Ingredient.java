// Stand-in for Minecraft's Ingredient: the items a recipe slot (or an armor repair) accepts.
package net.minecraft.world.item.crafting;

import java.util.Arrays;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class Ingredient {
    private final ItemLike[] items;

    private Ingredient(ItemLike[] items) {
        this.items = items;
    }

    public static Ingredient of(ItemLike... items) {
        return new Ingredient(items);
    }

    /** The stacks' items (as vanilla, a stack's tag plays no part in the test). */
    public static Ingredient of(ItemStack... stacks) {
        return new Ingredient(Arrays.stream(stacks).map(ItemStack::getItem).toArray(ItemLike[]::new));
    }

    public boolean test(ItemStack stack) {
        return Arrays.stream(items).anyMatch(item -> item.asItem() == stack.getItem());
    }
}
