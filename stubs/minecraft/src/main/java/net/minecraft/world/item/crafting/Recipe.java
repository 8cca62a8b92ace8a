// Stand-in for Minecraft's Recipe (1.20 form): whether a container's items match it, and what it makes.
package net.minecraft.world.item.crafting;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public interface Recipe<C extends Container> {
    boolean matches(C container, Level level);

    ItemStack assemble(C container, RegistryAccess registryAccess);

    ItemStack getResultItem(RegistryAccess registryAccess);

    ResourceLocation getId();

    RecipeType<?> getType();
}
