/*
 * Implements one furnace cooking recipe class shared by two furnace kinds. The FurnaceKind passed
 * at construction picks the recipe type, the serializer and the toast icon from matching
 * registered entries.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.CookingBookCategory;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.ItemLike;

public final class ManaCookingRecipe extends AbstractCookingRecipe {
    public enum FurnaceKind { MANA_FORGE, PROFESSIONAL }

    private final FurnaceKind kind;

    public ManaCookingRecipe(FurnaceKind kind, String group, CookingBookCategory category,
            Ingredient ingredient, ItemStack result, float experience, int cookingTime) {
        // recipeType is static because the kind field cannot be read before super runs, so the
        // type is derived from the constructor argument.
        super(recipeType(kind), group, category, ingredient, result, experience, cookingTime);
        this.kind = kind;
    }

    @Override public ItemStack getToastSymbol() {
        // Shows the block registered as "mana_forge" for forge recipes and
        // "professional_crystal_furnace" for the other kind.
        return new ItemStack(kind == FurnaceKind.MANA_FORGE
            ? (ItemLike) GeneratedMod.MOD_BLOCKS.get("mana_forge").get()
            : (ItemLike) GeneratedMod.MOD_BLOCKS.get("professional_crystal_furnace").get());
    }

    @Override public RecipeSerializer<?> getSerializer() {
        // Mirrors the choice made in recipeType, so each kind keeps its type and serializer
        // paired.
        return kind == FurnaceKind.MANA_FORGE
            ? GeneratedMod.MANA_FORGE_RECIPE_SERIALIZER.get()
            : GeneratedMod.PROFESSIONAL_RECIPE_SERIALIZER.get();
    }

    public static RecipeType<ManaCookingRecipe> recipeType(FurnaceKind kind) {
        return kind == FurnaceKind.MANA_FORGE
            ? GeneratedMod.MANA_FORGE_RECIPE_TYPE.get()
            : GeneratedMod.PROFESSIONAL_RECIPE_TYPE.get();
    }
}
