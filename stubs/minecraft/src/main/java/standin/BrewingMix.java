// Part of the stand-in for Minecraft: a brewing recipe as NeoForge's patched PotionBrewing.Builder
// takes it (NeoForge's IBrewingRecipe extends this).
package standin;

import net.minecraft.world.item.ItemStack;

public interface BrewingMix {
    boolean isInput(ItemStack input);

    boolean isIngredient(ItemStack ingredient);

    ItemStack getOutput(ItemStack input, ItemStack ingredient);
}
