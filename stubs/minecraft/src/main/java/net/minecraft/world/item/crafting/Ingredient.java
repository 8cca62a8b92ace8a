// Stand-in for Minecraft's Ingredient: the items a recipe slot (or an armor repair) accepts, or
// (NeoForge's patch) a custom ingredient's test.
package net.minecraft.world.item.crafting;

import java.util.Arrays;
import java.util.function.Predicate;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient EMPTY = new Ingredient(new ItemLike[0]);
    private final Predicate<ItemStack> test;
    /** The items it names, or null when a tag or a test decides. */
    private final ItemLike[] items;

    private Ingredient(ItemLike[] items) {
        this.test = stack -> Arrays.stream(items).anyMatch(item -> !stack.isEmpty() && stack.is(item.asItem()));
        this.items = items;
    }

    /** NeoForge's form: an ingredient that a custom ingredient's test decides. */
    /** 1.20's form: the stacks its values list (an Ingredient subclass may test otherwise). */
    protected Ingredient(java.util.stream.Stream<? extends Value> values) {
        this(values.flatMap(value -> value.getItems().stream()).map(ItemStack::getItem).toArray(ItemLike[]::new));
    }

    /** One entry of an ingredient: the stacks it stands for. */
    public interface Value {
        java.util.Collection<ItemStack> getItems();
    }

    /** An entry of one stack. */
    public static class ItemValue implements Value {
        private final ItemStack item;

        public ItemValue(ItemStack item) {
            this.item = item;
        }

        @Override
        public java.util.Collection<ItemStack> getItems() {
            return java.util.List.of(item);
        }
    }

    public Ingredient(Predicate<ItemStack> custom) {
        this.test = custom;
        this.items = null;
    }

    /** A stack of each item it takes: those it names, else every registered item its test accepts. */
    public ItemStack[] getItems() {
        if (items != null) {
            return Arrays.stream(items).map(item -> new ItemStack(item.asItem())).toArray(ItemStack[]::new);
        }
        return java.util.stream.StreamSupport.stream(net.minecraft.core.registries.BuiltInRegistries.ITEM.spliterator(), false).map(ItemStack::new)
            .filter(stack -> !stack.isEmpty() && test.test(stack)).toArray(ItemStack[]::new);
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

    /** Forge's patch: whether the item alone decides a match (a Forge shapeless recipe then skips test). */
    public boolean isSimple() {
        return true;
    }

    /** Forge's patch: the serializer that writes it; a custom ingredient names its own (vanilla's is left out). */
    public net.minecraftforge.common.crafting.IIngredientSerializer<? extends Ingredient> getSerializer() {
        throw new IllegalStateException("Modders must implement Ingredient.getSerializer in their custom Ingredients: " + this);
    }

    /** The empty ingredient takes only an empty slot, as vanilla's (a shaped pattern's blank cells). */
    @Override
    public boolean test(ItemStack stack) {
        return isEmpty() ? stack.isEmpty() : test.test(stack);
    }
}
