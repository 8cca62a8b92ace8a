package com.brisarel;

import com.google.gson.JsonObject;

import javax.annotation.Nullable;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;

/**
 * The recipe for {@linkplain ModEnchantments#IMMORTALITY an immortality
 * enchantment book}: an enchanted book carrying {@linkplain
 * ModEnchantments#ETERNITY eternity} in the centre of a cross of
 * {@linkplain ModItems#SPACETIME_STEEL spacetime steel}, with the remaining
 * corners empty.
 */
public class ImmortalityBookRecipe extends CustomRecipe {

    /** The grid is always 3×3; these are the functional slots. */
    private static final int SIZE = 3;
    /**
     * Slot index in row-major order: row 1, column 1 of the 3×3 grid.
     */
    private static final int CENTER = 4;

    /*
     * 0 1 2
     * 3 4 5     ← 1, 3, 5, 7 are the steel; 0, 2, 6, 8 are free
     * 6 7 8
     */
    private static final int[] CROSS = {1, 3, 5, 7};

    public ImmortalityBookRecipe(ResourceLocation id, CraftingBookCategory category) {
        super(id, category);
    }

    public boolean matches(CraftingContainer container, Level level) {
        // Only an exactly 3×3 grid can match, even though fitting accepts larger sizes.
        if (container.m_39347_() != SIZE || container.m_39346_() != SIZE) {
            return false;
        }

        // The eternity book sits at the centre.
        if (!isEternityBook(container.m_8020_(CENTER))) {
            return false;
        }

        // The four-pointed cross of spacetime steel.
        for (int slot = 0; slot < 9; slot++) {
            if (slot == CENTER) continue;

            boolean isCross = false;
            for (int c : CROSS) {
                if (c == slot) {
                    isCross = true;
                    break;
                }
            }

            ItemStack stack = container.m_8020_(slot);
            if (!isCross) {
                // The corners are not part of the pattern and must stay empty.
                if (!stack.m_41619_()) return false;
                continue;
            }
            if (!stack.m_150930_(ModItems.SPACETIME_STEEL.get())) return false;
        }
        return true;
    }

    /**
     * Whether this stack is an enchanted book carrying {@code eternity}.
     */
    public static boolean isEternityBook(@Nullable ItemStack stack) {
        // Null, empty and non-book stacks are rejected before enchantments are read.
        if (stack == null || stack.m_41619_() || !stack.m_150930_(Items.f_42690_)) {
            return false;
        }
        return EnchantmentHelper.m_44831_(stack).containsKey(ModEnchantments.ETERNITY.get());
    }

    /**
     * A new enchanted book carrying immortality I and a level-one vanilla
     * enchantment.
     */
    public static ItemStack makeImmortalityBook() {
        ItemStack book = new ItemStack(Items.f_42690_);
        // Both enchantments are stored on the same book; each gets level 1.
        EnchantedBookItem.m_41153_(book,
                new EnchantmentInstance(ModEnchantments.IMMORTALITY.get(), 1));
        EnchantedBookItem.m_41153_(book,
                new EnchantmentInstance(Enchantments.f_44975_, 1));
        return book;
    }

    public ItemStack assemble(CraftingContainer container, RegistryAccess registries) {
        return makeImmortalityBook();
    }

    @Override
    public ItemStack m_8043_(RegistryAccess registries) {
        return makeImmortalityBook();
    }

    @Override
    public boolean m_5598_() {
        // Returning false keeps this recipe treated as a regular, non-special recipe.
        return false;
    }

    @Override
    public boolean m_8004_(int width, int height) {
        // A shaped 3×3; smaller grids cannot hold the full cross.
        return width >= SIZE && height >= SIZE;
    }

    @Override
    public NonNullList<Ingredient> m_7527_() {
        // Unused corners stay as the empty ingredient, so the displayed layout matches the cross
        // that matches() requires.
        NonNullList<Ingredient> ingredients = NonNullList.m_122780_(9, Ingredient.f_43901_);
        Ingredient steel = Ingredient.m_43929_(ModItems.SPACETIME_STEEL.get());
        for (int slot : CROSS) {
            ingredients.set(slot, steel);
        }
        ingredients.set(CENTER, ModIngredients.ETERNITY_BOOK);
        return ingredients;
    }

    @Override
    public RecipeSerializer<?> m_7707_() {
        return ModRecipes.IMMORTALITY_BOOK.get();
    }

    public ItemStack m_5874_(Container container, RegistryAccess access) {
        // Cast assumes the container is always a crafting grid.
        return assemble((CraftingContainer) container, access);
    }

    public boolean m_5818_(Container container, Level level) {
        return matches((CraftingContainer) container, level);
    }

    /**
     * No data-driven fields: the recipe is fixed entirely in code.
     */
    public static class Serializer implements RecipeSerializer<ImmortalityBookRecipe> {

        @Override
        public ImmortalityBookRecipe m_6729_(ResourceLocation id, JsonObject json) {
            // Every recipe file and network packet makes the same recipe; only the id is kept, and
            // the category is always MISC.
            return new ImmortalityBookRecipe(id, CraftingBookCategory.MISC);
        }

        @Override
        public ImmortalityBookRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buffer) {
            return new ImmortalityBookRecipe(id, CraftingBookCategory.MISC);
        }

        @Override
        public void m_6178_(FriendlyByteBuf buffer, ImmortalityBookRecipe recipe) {
            // Nothing to write: the recipe is a constant.
        }
    }
}
