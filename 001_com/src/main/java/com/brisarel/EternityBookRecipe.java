/*
 * Shaped 3x3 crafting recipe whose match, result and displayed ingredients are all fixed in code.
 * The grid must hold an enchanted book with the binding curse in the middle and Eternity Matter in
 * the eight other cells, and the output is a newly made Eternity book. The serializer reads and
 * writes nothing but the id, so instances differ only by their id.
 */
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
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

/**
 * 3x3 crafting: eight Eternity Matter around a binding-curse book produce an
 * Eternity Book (the Eternity enchant plus the binding curse).
 */
public class EternityBookRecipe extends CustomRecipe {
    /**
     * Grid index of the middle cell in row-major order: row 1, column 1 gives 1 * 3 + 1 = 4.
     */
    private static final int CENTER = 4;
    private static final int SIZE = 3;

    public EternityBookRecipe(ResourceLocation id, CraftingBookCategory category) {
        super(id, category);
    }

    public boolean matches(CraftingContainer container, Level level) {
        // Both grid dimensions must equal exactly 3, so a 2x2 grid fails here before any slot is
        // read.
        if (container.m_39347_() != SIZE || container.m_39346_() != SIZE) return false;
        if (!isBindingCurseBook(container.m_8020_(CENTER))) return false;
        // Every cell except the centre must hold Eternity Matter, so a single empty cell rejects
        // the recipe.
        for (int i = 0; i < 9; i++) {
            if (i == CENTER) continue;
            if (!container.m_8020_(i).m_150930_(ModItems.ETERNITY_MATTER.get())) return false;
        }
        return true;
    }

    /** True if this stack is an Enchanted Book carrying the binding curse. */
    public static boolean isBindingCurseBook(@Nullable ItemStack stack) {
        if (stack == null || stack.m_41619_() || !stack.m_150930_(Items.f_42690_)) return false;
        // Only the binding curse is required; other enchantments stored on the book don't stop a
        // match.
        return EnchantmentHelper.m_44831_(stack).containsKey(Enchantments.f_44975_);
    }

    /** An Enchanted Book with the Eternity enchant and the binding curse. */
    public static ItemStack makeEternityBook() {
        ItemStack book = new ItemStack(Items.f_42690_);
        // Both enchantments go on at level 1, and nothing here reads the grid, so every craft
        // yields an identical book.
        EnchantedBookItem.m_41153_(book, new EnchantmentInstance(ModEnchantments.ETERNITY.get(), 1));
        EnchantedBookItem.m_41153_(book, new EnchantmentInstance(Enchantments.f_44975_, 1));
        return book;
    }

    public ItemStack assemble(CraftingContainer container, RegistryAccess access) {
        return makeEternityBook();
    }

    @Override
    public ItemStack m_8043_(RegistryAccess access) {
        return makeEternityBook();
    }

    @Override
    public boolean m_5598_() {
        return false;
    }

    @Override
    public boolean m_8004_(int width, int height) {
        // Accepts any grid at least 3 wide and 3 tall; the exact 3x3 check lives in matches.
        return width >= SIZE && height >= SIZE;
    }

    @Override
    public NonNullList<Ingredient> m_7527_() {
        // The list starts as nine empty ingredients, then each cell is overwritten: index 4 gets
        // the binding-curse-book ingredient and the rest share one Eternity Matter ingredient.
        NonNullList<Ingredient> ingredients = NonNullList.m_122780_(9, Ingredient.f_43901_);
        Ingredient matter = Ingredient.m_43929_(new ItemLike[]{(ItemLike) ModItems.ETERNITY_MATTER.get()});
        for (int i = 0; i < 9; i++) {
            ingredients.set(i, i == CENTER ? ModIngredients.BINDING_CURSE_BOOK : matter);
        }
        return ingredients;
    }

    @Override
    public RecipeSerializer<?> m_7707_() {
        return (RecipeSerializer<?>) ModRecipes.ETERNITY_BOOK.get();
    }

    public ItemStack m_5874_(Container container, RegistryAccess access) {
        // Casts to CraftingContainer and delegates, so this recipe only works with crafting
        // containers.
        return assemble((CraftingContainer) container, access);
    }

    public boolean m_5818_(Container container, Level level) {
        return matches((CraftingContainer) container, level);
    }

    public static class Serializer implements RecipeSerializer<EternityBookRecipe> {
        @Override
        public EternityBookRecipe m_6729_(ResourceLocation id, JsonObject json) {
            // The JSON contents are ignored; only the id is kept, and the category is always MISC.
            return new EternityBookRecipe(id, CraftingBookCategory.MISC);
        }

        @Override
        public EternityBookRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buf) {
            return new EternityBookRecipe(id, CraftingBookCategory.MISC);
        }

        @Override
        public void m_6178_(FriendlyByteBuf buf, EternityBookRecipe recipe) {
            // Stateless recipe — nothing to sync.
        }
    }
}
