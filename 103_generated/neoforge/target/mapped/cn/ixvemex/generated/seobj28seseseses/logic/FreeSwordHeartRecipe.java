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
        // A 3x3 shaped recipe without a group; the ingredient list below is used for display,
        // while matches does the actual matching.
        super(id, "", category, 3, 3, ingredients(),
                new ItemStack(ModItems.FREE_SWORD_HEART.get()));
    }

    private static net.minecraft.core.NonNullList<Ingredient> ingredients() {
        Ingredient star = Ingredient.of(Items.NETHER_STAR);
        ItemStack looting = EnchantedBookItem.createForEnchantment(
                new EnchantmentInstance(Enchantments.LOYALTY$1_20, 1));
        // Row-major 3x3: the first entry is the empty ingredient for slot 0, then the rest in grid
        // order.
        return net.minecraft.core.NonNullList.of(
                Ingredient.EMPTY,
                star, Ingredient.of(Items.DRAGON_EGG), star,
                Ingredient.of(Items.TOTEM_OF_UNDYING),
                Ingredient.of(ModItems.CABINET_SPIRIT.get()),
                Ingredient.of(looting), star,
                Ingredient.of(Items.HEART_OF_THE_SEA), star);
    }

    @Override
    public boolean matches(CraftingContainer container, Level level) {
        // Only a full 3x3 grid can match, so a 2x2 inventory grid never crafts this.
        if (container.getWidth() != 3 || container.getHeight() != 3) return false;
        for (int index = 0; index < 9; index++) {
            ItemStack stack = container.getItem(index);
            boolean matches = switch (index) {
                case 1 -> stack.is(Items.DRAGON_EGG);
                case 3 -> stack.is(Items.TOTEM_OF_UNDYING);
                case 4 -> stack.is(ModItems.CABINET_SPIRIT.get());
                // Slot 5 needs an enchanted book whose stored enchantments include the same
                // enchantment as the display book, at level 1 or more.
                case 5 -> stack.is(Items.ENCHANTED_BOOK)
                        && EnchantmentHelper.deserializeEnchantments(EnchantedBookItem.getEnchantments(stack))
                        .getOrDefault(Enchantments.LOYALTY$1_20, 0) >= 1;
                case 7 -> stack.is(Items.HEART_OF_THE_SEA);
                // Slots 0, 2, 6 and 8 take the star item, while matches also checks it in slot 0,
                // which the displayed list shows as empty.
                default -> stack.is(Items.NETHER_STAR);
            };
            // An empty slot never matches, whatever item the switch checked.
            if (stack.isEmpty() || !matches) return false;
        }
        return true;
    }

    public net.minecraft.core.NonNullList<ItemStack> getRemainingItems(CraftingContainer container) {
        // Every slot is left empty after crafting, so the book and the other items are used up
        // rather than handed back.
        return net.minecraft.core.NonNullList.withSize(
                container.getContainerSize(), ItemStack.EMPTY);
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return ModRecipes.FREE_SWORD_HEART.get();
    }

    // No ingredient leaves anything behind in the grid.
    @Override
    public NonNullList<ItemStack> getRemainingItems$1_20(CraftingContainer container) {
        return getRemainingItems(container);
    }
}
