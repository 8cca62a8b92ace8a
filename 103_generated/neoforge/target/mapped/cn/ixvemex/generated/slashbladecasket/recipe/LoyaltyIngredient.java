package cn.ixvemex.generated.slashbladecasket.recipe;

import cn.ixvemex.generated.slashbladecasket.ModRecipes;

import com.mojang.serialization.MapCodec;

import java.util.stream.Stream;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.neoforged.neoforge.common.crafting.ICustomIngredient;
import net.neoforged.neoforge.common.crafting.IngredientType;

/**
 * Matches only stacks of the display item that carry Loyalty at level 1 or higher; the display
 * stack itself serves only for lookup of the item and for showing it.
 */
public record LoyaltyIngredient(ItemStack display) implements ICustomIngredient {
    public static final MapCodec<LoyaltyIngredient> CODEC = ItemStack.CODEC.fieldOf("display").xmap(LoyaltyIngredient::new, LoyaltyIngredient::display);

    @Override
    public boolean test(ItemStack stack) {
        if (stack.isEmpty() || !stack.is(display.getItem())) return false;
        // Enchanted books keep their enchantments in a separate component
        ItemEnchantments enchantments = stack.getOrDefault(stack.is(Items.ENCHANTED_BOOK) ? DataComponents.STORED_ENCHANTMENTS : DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
        // Any other enchantments on the stack are ignored, so an item with several enchantments
        // still matches.
        return enchantments.entrySet().stream().anyMatch(e -> e.getKey().is(Enchantments.LOYALTY) && e.getIntValue() >= 1);
    }

    @Override
    public Stream<ItemStack> getItems() {
        // A copy is returned so callers that change the shown stack leave the stored display
        // untouched.
        return Stream.of(display.copy());
    }

    @Override public boolean isSimple() {
        // Not simple, because matching depends on components and not just on the item.
        return false;
    }
    
    @Override
    public IngredientType<?> getType() {
        return ModRecipes.LOYALTY.get();
    }
}
