/*
 * A shapeless crafting recipe that re-skins a sword cabinet black or white, chosen by the white
 * flag. The ingredient list and the preview result come from the superclass and are for display
 * only; matching and crafting both go through findCabinet, which accepts exactly one cabinet and
 * one dye of the chosen kind and nothing else. The result is a copy of the found cabinet with the
 * matching skin applied by CabinetData. The flag also picks which of the two serializers the
 * recipe reports.
 */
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

public final class CabinetDyeRecipe extends ShapelessRecipe {
    private final boolean white;

    /**
     * The two-argument form builds the black variant.
     */
    public CabinetDyeRecipe(ResourceLocation id, CraftingBookCategory category) {
        this(id, category, false);
    }

    public CabinetDyeRecipe(ResourceLocation id, CraftingBookCategory category,
                            boolean white) {
        super(id, "", category, preview(white),
                NonNullList.m_122783_(Ingredient.f_43901_,
                        Ingredient.m_43929_(ModItems.SWORD_CABINET.get()),
                        Ingredient.m_43929_(white ? Items.f_42535_ : Items.f_42498_)));
        this.white = white;
    }

    /**
     * Builds the result shown for the recipe: a fresh cabinet with the chosen skin.
     */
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
     * Returns EMPTY for a second cabinet, a cabinet that already has the target skin, a second
     * dye, or any other item. For example, cabinet + dye + dye fails on the second dye, because
     * the dye branch is taken only once and that stack then falls through to the return. A success
     * returns the grid's own stack.
     */
    private ItemStack findCabinet(CraftingContainer container) {
        ItemStack cabinet = ItemStack.f_41583_;
        boolean dye = false;
        for (int slot = 0; slot < container.m_6643_(); slot++) {
            ItemStack stack = container.m_8020_(slot);
            if (stack.m_41619_()) continue;
            if (stack.m_150930_(ModItems.SWORD_CABINET.get())) {
                if (!cabinet.m_41619_()
                        || (white ? CabinetData.hasWhiteSkin(stack) : CabinetData.hasBlackSkin(stack)))
                    return ItemStack.f_41583_;
                cabinet = stack;
                continue;
            }
            if (stack.m_150930_(white ? Items.f_42535_ : Items.f_42498_) && !dye) {
                dye = true;
                continue;
            }
            return ItemStack.f_41583_;
        }
        // Exactly one cabinet and one matching dye are required.
        return dye ? cabinet : ItemStack.f_41583_;
    }

    @Override
    public boolean m_5818_(CraftingContainer container, Level level) {
        return !findCabinet(container).m_41619_();
    }

    @Override
    public ItemStack m_5874_(CraftingContainer container, RegistryAccess registries) {
        ItemStack cabinet = findCabinet(container);
        if (cabinet.m_41619_()) return ItemStack.f_41583_;
        ItemStack result = cabinet.m_255036_(1);
        applySkin(result, white);
        return result;
    }

    @Override
    public boolean m_8004_(int width, int height) {
        // At least two slots are needed to hold the cabinet and the dye.
        return width * height >= 2;
    }

    public NonNullList<ItemStack> getRemainingItems(CraftingContainer container) {
        // No ingredient leaves anything behind in the grid.
        return NonNullList.m_122780_(container.m_6643_(), ItemStack.f_41583_);
    }

    @Override
    public RecipeSerializer<?> m_7707_() {
        // Each variant reports its own serializer, matching the white flag it was built with.
        return white ? ModRecipes.CABINET_DYE_WHITE.get() : ModRecipes.CABINET_DYE.get();
    }

    @Override
    public NonNullList<ItemStack> m_7457_(CraftingContainer container) {
        return getRemainingItems(container);
    }
}
