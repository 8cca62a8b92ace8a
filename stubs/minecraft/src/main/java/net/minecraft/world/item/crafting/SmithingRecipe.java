// Stand-in for Minecraft's SmithingRecipe: a smithing table's recipe (template, base, addition).
package net.minecraft.world.item.crafting;

public interface SmithingRecipe extends Recipe<net.minecraft.world.Container> {
    boolean isTemplateIngredient(net.minecraft.world.item.ItemStack stack);

    boolean isBaseIngredient(net.minecraft.world.item.ItemStack stack);

    boolean isAdditionIngredient(net.minecraft.world.item.ItemStack stack);
}
