/*
 * Adds six brewing recipes while the brewing builder is assembled. Torchflower and pitcher plant
 * each turn a water or awkward potion into the treasure or gluttony potion item, and redstone
 * turns either of those into its long variant. The results are the mod's own potion items, not
 * vanilla potion bottles with contents.
 */
package cn.ixvemex.generated.ancientexpansion;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionBrewing;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.brewing.BrewingRecipe;
import net.neoforged.neoforge.common.crafting.DataComponentIngredient;
import net.neoforged.neoforge.event.brewing.RegisterBrewingRecipesEvent;

@EventBusSubscriber(modid = GeneratedMod.MOD_ID)
public final class ModBrewing {
    private ModBrewing() {
    }

    @SubscribeEvent
    public static void onRegisterBrewingRecipes(RegisterBrewingRecipesEvent event) {
        PotionBrewing.Builder builder = event.getBuilder();
        addBaseBrew(builder, Items.TORCHFLOWER, GeneratedMod.TREASURE_POTION_ITEM.get());
        addBaseBrew(builder, Items.PITCHER_PLANT, GeneratedMod.GLUTTONY_POTION_ITEM.get());
        addExtendBrew(builder, GeneratedMod.TREASURE_POTION_ITEM.get(), GeneratedMod.LONG_TREASURE_POTION_ITEM.get());
        addExtendBrew(builder, GeneratedMod.GLUTTONY_POTION_ITEM.get(), GeneratedMod.LONG_GLUTTONY_POTION_ITEM.get());
    }

    private static void addBaseBrew(PotionBrewing.Builder builder, ItemLike ingredientItem, Item resultItem) {
        Ingredient ingredient = Ingredient.of(ingredientItem);
        // Water and awkward bottles are both accepted as a base, which gives two recipes per call.
        for (Holder<Potion> base : List.of(Potions.WATER, Potions.AWKWARD)) {
            ItemStack bottle = PotionContents.createItemStack(Items.POTION, base);
            // The match is not strict: the input must carry this bottle's potion contents but may
            // have other components too.
            builder.addRecipe(new BrewingRecipe(DataComponentIngredient.of(false, bottle), ingredient, new ItemStack(resultItem)));
        }
    }

    private static void addExtendBrew(PotionBrewing.Builder builder, Item baseItem, Item extendedItem) {
        // The base is matched by item type alone, since each fixed potion item is its own item.
        builder.addRecipe(new BrewingRecipe(
            Ingredient.of(baseItem),
            Ingredient.of(Items.REDSTONE),
            new ItemStack(extendedItem)));
    }
}
