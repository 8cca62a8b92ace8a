// Stand-in for Forge's IBrewingRecipe: a mod's own brewing recipe (which bottle, which ingredient, what comes out).
package net.minecraftforge.common.brewing;

import net.minecraft.world.item.ItemStack;
import standin.BrewingMix;

public interface IBrewingRecipe extends BrewingMix {
    @Override
    boolean isInput(ItemStack input);

    @Override
    boolean isIngredient(ItemStack ingredient);

    @Override
    ItemStack getOutput(ItemStack input, ItemStack ingredient);
}
