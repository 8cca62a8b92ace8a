package cn.ixvemex.generated.slashbladecasket.recipe;

import cn.ixvemex.generated.slashbladecasket.ModRecipes;
import cn.ixvemex.generated.slashbladecasket.compat.BladeCompat;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.Level;

public final class LoyaltyRecipe extends ShapedRecipe {
    private final ShapedRecipe base;
    private final boolean spirit;

    public LoyaltyRecipe(ShapedRecipe base, boolean spirit) {
        // The result is read without a registry lookup; the wrapped recipe is kept so that
        // serializing writes the original shaped recipe back unchanged.
        super(base.getGroup(), base.category(), base.pattern, base.getResultItem(null), base.showNotification());
        this.base = base;
        this.spirit = spirit;
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        if (input.width() != 3 || input.height() != 3) return false;
        // Index i is both the pattern slot and the grid slot, which relies on the size check above
        // and a full 3 by 3 pattern.
        for (int i = 0; i < 9; i++) if (!getIngredients().get(i).test(input.getItem(i))) return false;
        // Spirit recipes check the blade in the top middle slot, others the book in the middle right slot
        ItemStack stack = input.getItem(spirit ? 1 : 5);
        if (spirit && !BladeCompat.isBlade(stack)) return false;
        // Enchanted books store their enchantments under a separate component from the one that
        // blades use.
        ItemEnchantments enchantments = stack.getOrDefault(spirit ? DataComponents.ENCHANTMENTS : DataComponents.STORED_ENCHANTMENTS, ItemEnchantments.EMPTY);
        return enchantments.entrySet().stream().anyMatch(e -> e.getKey().is(Enchantments.LOYALTY) && e.getIntValue() >= 1);
    }

    @Override
    public NonNullList<ItemStack> getRemainingItems(CraftingInput input) {
        // Every slot comes back empty, so nothing, including containers, is left in the grid after
        // crafting.
        return NonNullList.withSize(input.size(), ItemStack.EMPTY);
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return spirit ? ModRecipes.CABINET_SPIRIT.get() : ModRecipes.FREE_SWORD_HEART.get();
    }

    public static final class Serializer implements RecipeSerializer<LoyaltyRecipe> {
        private final MapCodec<LoyaltyRecipe> codec;
        private final StreamCodec<RegistryFriendlyByteBuf, LoyaltyRecipe> streamCodec;
        public Serializer(boolean spirit) {
            // The spirit flag lives only in the serializer, not in the data, so each registered
            // serializer fixes the variant it decodes.
            this.codec = ShapedRecipe.Serializer.CODEC.xmap(base -> new LoyaltyRecipe(base, spirit), recipe -> recipe.base);
            this.streamCodec = ShapedRecipe.Serializer.STREAM_CODEC.map(base -> new LoyaltyRecipe(base, spirit), recipe -> recipe.base);
        }
        @Override public MapCodec<LoyaltyRecipe> codec() { return codec; }
        @Override public StreamCodec<RegistryFriendlyByteBuf, LoyaltyRecipe> streamCodec() { return streamCodec; }
    }
}
