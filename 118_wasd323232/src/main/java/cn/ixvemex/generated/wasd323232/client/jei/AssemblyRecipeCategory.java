/*
 * Describes to JEI how Assembly Table recipes look: a 116 by 54 pixel area with two input slots,
 * one output slot, a plus mark between the inputs and an arrow before the output. JEI calls
 * setRecipe once for each recipe to place that Entry's first, second and result stacks into the
 * slots. It then calls draw to paint the fixed decorations on top. The static TYPE ties this
 * layout to the recipes and the catalyst that the plugin registers.
 */
package cn.ixvemex.generated.wasd323232.client.jei;

import cn.ixvemex.generated.wasd323232.inventory.AssemblyRecipes;
import cn.ixvemex.generated.wasd323232.item.ModItems;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * JEI recipe layout for the Assembly Table: two input slots + one output slot, for the recipes
 * provided by {@link AssemblyRecipes#all()}.
 */
public final class AssemblyRecipeCategory implements IRecipeCategory<AssemblyRecipes.Entry> {

    /**
     * This key is shared: the plugin registers the recipes and the catalyst under this same value,
     * and only Entry objects may be registered with it.
     */
    public static final RecipeType<AssemblyRecipes.Entry> TYPE =
            RecipeType.create("villager_vehicle", "assembly_table", AssemblyRecipes.Entry.class);

    private static final int WIDTH = 116;
    private static final int HEIGHT = 54;

    private final IDrawable icon;
    private final IDrawable arrow;

    public AssemblyRecipeCategory(IGuiHelper guiHelper) {
        this.icon = guiHelper.createDrawableItemStack(new ItemStack(ModItems.ASSEMBLY_TABLE.get()));
        this.arrow = guiHelper.getRecipeArrow();
    }

    @Override
    public RecipeType<AssemblyRecipes.Entry> getRecipeType() {
        return TYPE;
    }

    @Override
    public Component getTitle() {
        return Component.translatable("jei.villager_vehicle.assembly_table");
    }

    @Override
    public IDrawable getIcon() {
        return icon;
    }

    @Override
    public int getWidth() {
        return WIDTH;
    }

    @Override
    public int getHeight() {
        return HEIGHT;
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, AssemblyRecipes.Entry recipe, IFocusGroup focuses) {
        builder.addInputSlot(6, 18).setStandardSlotBackground().addItemStack(recipe.first());
        builder.addInputSlot(30, 18).setStandardSlotBackground().addItemStack(recipe.second());
        builder.addOutputSlot(88, 18).setOutputSlotBackground().addItemStack(recipe.result());
    }

    @Override
    public void draw(AssemblyRecipes.Entry recipe, IRecipeSlotsView recipeSlotsView, GuiGraphics guiGraphics, double mouseX, double mouseY) {
        // Two one-pixel bars cross at x 27, y 25 to form a plus mark in the gap before the second
        // input slot at x 30. The horizontal bar is 4 wide and the vertical bar is 4 tall.
        guiGraphics.fill(26, 25, 30, 26, 0xFFAAAAAA);
        guiGraphics.fill(27, 24, 28, 28, 0xFFAAAAAA);
        arrow.draw(guiGraphics, 54, 20);
    }
}
