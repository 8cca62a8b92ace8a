// Stand-in for Minecraft's CraftingRecipe: a recipe of the crafting grid. A 1.20 recipe reads the grid as a
// container, a 1.21 recipe as a CraftingInput; each form asks the one the recipe gives.
package net.minecraft.world.item.crafting;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Minecraft's 1.20 recipe reads a CraftingContainer and its 1.21 recipe reads a CraftingInput;
 * here each default form copies the grid's slots into the other form and calls it.
 */
public interface CraftingRecipe extends Recipe<CraftingContainer> {
    @Override
    default RecipeType<?> getType() {
        return RecipeType.CRAFTING;
    }

    /** The recipe book's category. */
    default CraftingBookCategory category() {
        return CraftingBookCategory.MISC;
    }

    @Override
    default boolean matches(CraftingContainer container, Level level) {
        return matches(input(container), level);
    }

    @Override
    default boolean matches(CraftingInput input, Level level) {
        return matches(container(input), level);
    }

    @Override
    default ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        return assemble(container(input), registries instanceof RegistryAccess access ? access : null);
    }

    private static CraftingInput input(CraftingContainer container) {
        java.util.List<ItemStack> items = new java.util.ArrayList<>();
        for (int i = 0; i < container.getContainerSize(); i++) {
            items.add(container.getItem(i));
        }
        return CraftingInput.of(container.getWidth(), container.getHeight(), items);
    }

    private static CraftingContainer container(CraftingInput input) {
        NonNullList<ItemStack> items = NonNullList.withSize(input.size(), ItemStack.EMPTY);
        for (int i = 0; i < input.size(); i++) {
            items.set(i, input.getItem(i));
        }
        return new TransientCraftingContainer(null, input.width(), input.height(), items);
    }
}
