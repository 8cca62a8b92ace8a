// Stand-in for Minecraft's ResultContainer: the one-slot container of a crafting result.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;

public class ResultContainer extends SimpleContainer {
    public ResultContainer() {
        super(1);
    }

    private net.minecraft.world.item.crafting.RecipeHolder<?> recipeUsed;

    /** The recipe that made the result (none: null). */
    public void setRecipeUsed(net.minecraft.world.item.crafting.RecipeHolder<?> recipe) {
        this.recipeUsed = recipe;
    }

    public net.minecraft.world.item.crafting.RecipeHolder<?> getRecipeUsed() {
        return recipeUsed;
    }
}
