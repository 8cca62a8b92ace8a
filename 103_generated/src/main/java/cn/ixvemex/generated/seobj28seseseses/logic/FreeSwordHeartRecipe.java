/*
 * A fixed 3x3 shaped recipe whose result is ModItems.FREE_SWORD_HEART. The constructor hands
 * ShapedRecipe the ingredient layout, while m_5818_ replaces matching with its own slot-by-slot
 * test, which also reads the enchantments stored on the item in slot 5. Crafting leaves nothing
 * behind in any slot.
 */
package cn.ixvemex.generated.seobj28seseseses.logic;

import cn.ixvemex.generated.seobj28seseseses.ModItems;
import cn.ixvemex.generated.seobj28seseseses.ModRecipes;

import net.minecraft.core.NonNullList;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;

public final class FreeSwordHeartRecipe extends ShapedRecipe {
    public FreeSwordHeartRecipe(ResourceLocation id, CraftingBookCategory category) {
        super(id, "", category, 3, 3, ingredients(),
                new ItemStack(ModItems.FREE_SWORD_HEART.get()));
    }

    private static net.minecraft.core.NonNullList<Ingredient> ingredients() {
        Ingredient star = Ingredient.m_43929_(Items.f_42686_);
        ItemStack looting = EnchantedBookItem.m_41161_(
                new EnchantmentInstance(Enchantments.f_44955_, 1));
        // After the leading argument, the nine ingredients follow the row-major order that m_5818_
        // checks. The star ingredient fills slots 0, 2, 6 and 8, and CABINET_SPIRIT fills centre
        // slot 4.
        return net.minecraft.core.NonNullList.m_122783_(
                Ingredient.f_43901_,
                star, Ingredient.m_43929_(Items.f_42104_), star,
                Ingredient.m_43929_(Items.f_42747_),
                Ingredient.m_43929_(ModItems.CABINET_SPIRIT.get()),
                Ingredient.m_43927_(looting), star,
                Ingredient.m_43929_(Items.f_42716_), star);
    }

    @Override
    public boolean m_5818_(CraftingContainer container, Level level) {
        // Both grid dimensions must be 3, so the fixed indices 0 to 8 always point at the same
        // positions, and smaller grids are rejected outright.
        if (container.m_39347_() != 3 || container.m_39346_() != 3) return false;
        for (int index = 0; index < 9; index++) {
            ItemStack stack = container.m_8020_(index);
            // Each index has exactly one required item, and indices without a case (the corners 0,
            // 2, 6 and 8) need Items.f_42686_. The pattern is checked in place only, with no
            // shifted or mirrored variant.
            boolean matches = switch (index) {
                case 1 -> stack.m_150930_(Items.f_42104_);
                case 3 -> stack.m_150930_(Items.f_42747_);
                case 4 -> stack.m_150930_(ModItems.CABINET_SPIRIT.get());
                // Slot 5 must be Items.f_42690_ whose stored enchantments include
                // Enchantments.f_44955_ at level 1 or higher. getOrDefault turns a missing
                // enchantment into level 0, which fails.
                case 5 -> stack.m_150930_(Items.f_42690_)
                        && EnchantmentHelper.m_44882_(EnchantedBookItem.m_41163_(stack))
                        .getOrDefault(Enchantments.f_44955_, 0) >= 1;
                case 7 -> stack.m_150930_(Items.f_42716_);
                default -> stack.m_150930_(Items.f_42686_);
            };
            // The first slot that fails ends the match, and the remaining slots are not examined.
            if (stack.m_41619_() || !matches) return false;
        }
        return true;
    }

    /**
     * The list is sized by m_6643_, with ItemStack.f_41583_ in every slot.
     */
    public net.minecraft.core.NonNullList<ItemStack> getRemainingItems(CraftingContainer container) {
        return net.minecraft.core.NonNullList.m_122780_(
                container.m_6643_(), ItemStack.f_41583_);
    }

    @Override
    public RecipeSerializer<?> m_7707_() {
        return ModRecipes.FREE_SWORD_HEART.get();
    }

    // No ingredient leaves anything behind in the grid.
    @Override
    public NonNullList<ItemStack> m_7457_(CraftingContainer container) {
        return getRemainingItems(container);
    }
}
