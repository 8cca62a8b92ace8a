package cn.ixvemex.generated.seobj28seseseses.logic;

import cn.ixvemex.generated.seobj28seseseses.ModItems;
import cn.ixvemex.generated.seobj28seseseses.ModRecipes;
import cn.ixvemex.generated.seobj28seseseses.data.CabinetData;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.minecraft.world.level.Level;

/**
 * Shapeless recipe that recolors one sword cabinet with one black or white dye; the white flag
 * picks which.
 */
public final class CabinetDyeRecipe extends ShapelessRecipe {
    private final boolean white;

    public CabinetDyeRecipe(ResourceLocation id, CraftingBookCategory category) {
        this(id, category, false);
    }

    public CabinetDyeRecipe(ResourceLocation id, CraftingBookCategory category,
                            boolean white) {
        // The ingredient list serves only the recipe book display; matching is done by
        // findCabinet.
        super(id, "", category, preview(white),
                NonNullList.of(Ingredient.EMPTY,
                        Ingredient.of(ModItems.SWORD_CABINET.get()),
                        Ingredient.of(white ? Items.WHITE_DYE : Items.BLACK_DYE)));
        this.white = white;
    }

    private static ItemStack preview(boolean white) {
        ItemStack result = new ItemStack(ModItems.SWORD_CABINET.get());
        applySkin(result, white);
        return result;
    }

    private static void applySkin(ItemStack stack, boolean white) {
        if (white) CabinetData.dyeWhite(stack);
        else CabinetData.dyeBlack(stack);
    }

    /**
     * Returns the single cabinet only when the grid holds exactly one cabinet and one matching dye
     * and nothing else; a second cabinet, a second dye, any other item, or a cabinet already in
     * the target skin gives EMPTY.
     */
    private ItemStack findCabinet(CraftingContainer container) {
        ItemStack cabinet = ItemStack.EMPTY;
        boolean dye = false;
        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            ItemStack stack = container.getItem(slot);
            if (stack.isEmpty()) continue;
            if (stack.is(ModItems.SWORD_CABINET.get())) {
                if (!cabinet.isEmpty()
                        || (white ? CabinetData.hasWhiteSkin(stack) : CabinetData.hasBlackSkin(stack)))
                    return ItemStack.EMPTY;
                cabinet = stack;
                continue;
            }
            if (stack.is(white ? Items.WHITE_DYE : Items.BLACK_DYE) && !dye) {
                dye = true;
                continue;
            }
            return ItemStack.EMPTY;
        }
        // Exactly one cabinet and one matching dye are required.
        return dye ? cabinet : ItemStack.EMPTY;
    }

    @Override
    public boolean matches(CraftingContainer container, Level level) {
        return !findCabinet(container).isEmpty();
    }

    @Override
    public ItemStack assemble(CraftingContainer container, RegistryAccess registries) {
        ItemStack cabinet = findCabinet(container);
        if (cabinet.isEmpty()) return ItemStack.EMPTY;
        // Copies the cabinet with count 1 so its contents and data carry over to the result.
        ItemStack result = cabinet.copyWithCount(1);
        applySkin(result, white);
        return result;
    }

    @Override
    public boolean m_8004_(int width, int height) {
        // Any grid with at least two slots can hold the cabinet and the dye.
        return width * height >= 2;
    }

    /**
     * Every slot is emptied, so the dye is consumed and no container item is returned.
     */
    public NonNullList<ItemStack> getRemainingItems(CraftingContainer container) {
        // No ingredient leaves anything behind in the grid.
        return NonNullList.withSize(container.getContainerSize(), ItemStack.EMPTY);
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return white ? ModRecipes.CABINET_DYE_WHITE.get() : ModRecipes.CABINET_DYE.get();
    }

    @Override
    public NonNullList<ItemStack> getRemainingItems$1_20(CraftingContainer container) {
        return getRemainingItems(container);
    }
}
