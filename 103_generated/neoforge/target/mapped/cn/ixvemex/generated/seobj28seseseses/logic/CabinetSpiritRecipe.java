package cn.ixvemex.generated.seobj28seseseses.logic;

import cn.ixvemex.generated.seobj28seseseses.ModItems;
import cn.ixvemex.generated.seobj28seseseses.ModRecipes;

import net.minecraft.core.NonNullList;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * 柜灵合成：下界之星、带忠诚附魔的 SlashBlade 木刀与刀魂结晶。
 *
 * 九宫格：
 * 星 刀 星
 * 魂 星 魂
 * 星 魂 星
 */
public final class CabinetSpiritRecipe extends ShapedRecipe {

    private static final String BLADE_ID = "slashblade";

    public CabinetSpiritRecipe(ResourceLocation id, CraftingBookCategory category) {
        super(id, "", category, 3, 3, ingredients(), new ItemStack(ModItems.CABINET_SPIRIT.get()));
    }

    private static NonNullList<Ingredient> ingredients() {
        // The ingredient list only drives recipe display and shape; matches does the real
        // matching.
        Ingredient star = Ingredient.of(Items.NETHER_STAR);
        Item soulItem = ForgeRegistries.ITEMS.getValue(
                ResourceLocation.fromNamespaceAndPath("slashblade", "proudsoul_trapezohedron"));
        // With the soul item missing, the slot shows as empty, though matches then never matches.
        Ingredient soul = (soulItem != null && soulItem != Items.AIR) ? Ingredient.of(soulItem) : Ingredient.EMPTY;
        // 承载刀：带忠诚附魔的 SlashBlade 木刀。
        Ingredient blade = loyaltyBladeIngredient();
        return NonNullList.of(Ingredient.EMPTY,
                star, blade, star,
                soul, star, soul,
                star, soul, star);
    }

    /** 配方书展示用的承载刀：带忠诚 I 的木刀；实际校验见 isLoyalWoodBlade。 */
    private static Ingredient loyaltyBladeIngredient() {
        Item woodBlade = ForgeRegistries.ITEMS.getValue(
                ResourceLocation.fromNamespaceAndPath(BLADE_ID, "slashblade_wood"));
        if (woodBlade == null || woodBlade == Items.AIR) return Ingredient.EMPTY;

        ItemStack loyalWood = new ItemStack(woodBlade);
        loyalWood.enchant(Enchantments.LOYALTY$1_20, 1);
        return Ingredient.of(loyalWood);
    }

    /** 实际校验承载刀：必须是 SlashBlade 木刀，且忠诚附魔至少 1 级。 */
    private static boolean isLoyalWoodBlade(ItemStack stack) {
        ResourceLocation id = stack.isEmpty() ? null : ForgeRegistries.ITEMS.getKey(stack.getItem());
        if (!ResourceLocation.fromNamespaceAndPath(BLADE_ID, "slashblade_wood").equals(id)) return false;
        return SlashBladeBridge.isBlade(stack)
                && EnchantmentHelper.getItemEnchantmentLevel(Enchantments.LOYALTY$1_20, stack) >= 1;
    }

    /** 逐格校验：第 1 格为承载刀，偶数格为下界之星，其余为刀魂结晶。 */
    @Override
    public boolean matches(CraftingContainer inv, Level level) {
        // Only an exact 3x3 grid matches, so smaller crafting grids never craft this.
        if (inv.getWidth() != 3 || inv.getHeight() != 3) return false;
        for (int i = 0; i < 9; i++) {
            ItemStack s = inv.getItem(i);
            if (i == 1) {
                if (!isLoyalWoodBlade(s)) return false;
            } else if (i % 2 == 0) {
                if (!s.is(Items.NETHER_STAR)) return false;
            } else {
                // Odd indices 3,5,7 hold the souls; index 1 has already been handled as the blade.
                ResourceLocation id = ForgeRegistries.ITEMS.getKey(s.getItem());
                if (s.isEmpty() || !ResourceLocation.fromNamespaceAndPath("slashblade",
                        "proudsoul_trapezohedron").equals(id)) return false;
            }
        }
        return true;
    }

    /** 合成后不返还任何剩余物品。 */
    public NonNullList<ItemStack> getRemainingItems(CraftingContainer inv) {
        // Every slot is returned empty, so no container item is handed back.
        return NonNullList.withSize(inv.getContainerSize(), ItemStack.EMPTY);
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return ModRecipes.CABINET_SPIRIT.get();
    }

    @Override
    public NonNullList<ItemStack> getRemainingItems$1_20(CraftingContainer container) {
        // Delegates so that both remainder entry points give the same all-empty result.
        return getRemainingItems(container);
    }
}
