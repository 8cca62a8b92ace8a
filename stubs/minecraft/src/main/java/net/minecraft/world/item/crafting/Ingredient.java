// Stand-in for Minecraft's Ingredient: the items a recipe slot (or an armor repair) accepts, or
// (NeoForge's patch) a custom ingredient's test.
package net.minecraft.world.item.crafting;

import java.util.Arrays;
import java.util.function.Predicate;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient EMPTY = new Ingredient(new ItemLike[0]);
    private final Predicate<ItemStack> test;

    private Ingredient(ItemLike[] items) {
        this.test = stack -> Arrays.stream(items).anyMatch(item -> !stack.isEmpty() && stack.is(item.asItem()));
    }

    /** NeoForge's form: an ingredient that a custom ingredient's test decides. */
    public Ingredient(Predicate<ItemStack> custom) {
        this.test = custom;
    }

    public static Ingredient of(ItemLike... items) {
        return new Ingredient(items);
    }

    /** The items of the tag. */
    public static Ingredient of(net.minecraft.tags.TagKey<net.minecraft.world.item.Item> tag) {
        return new Ingredient(stack -> !stack.isEmpty() && stack.is(tag));
    }

    /** The stacks' items (as vanilla, a stack's tag plays no part in the test). */
    public static Ingredient of(ItemStack... stacks) {
        return new Ingredient(Arrays.stream(stacks).map(ItemStack::getItem).toArray(ItemLike[]::new));
    }

    /** Whether the recipe slot takes nothing (the empty ingredient). */
    public boolean isEmpty() {
        return this == EMPTY;
    }

    @Override
    public boolean test(ItemStack stack) {
        return test.test(stack);
    }
}
