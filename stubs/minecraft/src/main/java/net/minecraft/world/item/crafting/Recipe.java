// Stand-in for Minecraft's Recipe: whether a container's items make it, and what it makes.
package net.minecraft.world.item.crafting;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public interface Recipe<C extends Container> {
    boolean matches(C container, Level level);

    /** What the container's items make (a recipe with a fixed result: a copy of it). */
    default ItemStack assemble(C container, RegistryAccess registryAccess) {
        return getResultItem(registryAccess).copy();
    }

    /** What it makes (1.20 form; a 1.21 recipe gives the other form, which this one asks). */
    default ItemStack getResultItem(RegistryAccess registryAccess) {
        // If a recipe overrides neither getResultItem form, each calls the other until the stack
        // overflows; Minecraft's are abstract.
        return getResultItem((net.minecraft.core.HolderLookup.Provider) registryAccess);
    }

    /** 1.21 form, by the registries; a 1.20 recipe gives the other form, which this one asks. */
    default ItemStack getResultItem(net.minecraft.core.HolderLookup.Provider registries) {
        return getResultItem(registries instanceof RegistryAccess access ? access : null);
    }

    /** 1.21 form: whether a crafting grid's items make it (only a crafting recipe reads a grid). */
    default boolean matches(CraftingInput input, Level level) {
        return false;
    }

    /** 1.21 form: what the crafting grid's items make. */
    default ItemStack assemble(CraftingInput input, net.minecraft.core.HolderLookup.Provider registries) {
        return getResultItem(registries).copy();
    }

    /** Whether it fits a grid of that size (a recipe of no shape fits any). */
    default boolean canCraftInDimensions(int width, int height) {
        return true;
    }

    /** The recipe book's group (none: empty). */
    default String getGroup() {
        return "";
    }

    /** Whether unlocking it is shown. */
    default boolean showNotification() {
        return true;
    }

    /** The serializer that made it (a recipe names its own). */
    default RecipeSerializer<?> getSerializer() {
        return null;
    }

    NonNullList<Ingredient> getIngredients();

    RecipeType<?> getType();


    /** 1.20's: the recipe's id (each 1.20 recipe names its own; 1.21's are held by RecipeHolder). */
    default net.minecraft.resources.ResourceLocation getId() {
        throw new UnsupportedOperationException("a 1.21 recipe's id is its RecipeHolder's");
    }

    /** Whether the recipe book leaves it out (a special recipe). */
    default boolean isSpecial() {
        return false;
    }
}
