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

    ItemStack getResultItem(RegistryAccess registryAccess);

    NonNullList<Ingredient> getIngredients();

    RecipeType<?> getType();


    /** 1.20's: the recipe's id (each 1.20 recipe names its own; 1.21's are held by RecipeHolder). */
    default net.minecraft.resources.ResourceLocation getId() {
        throw new UnsupportedOperationException("a 1.21 recipe's id is its RecipeHolder's");
    }
}
