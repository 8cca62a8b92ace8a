/*
 * Adds three brewing recipes that form a chain. One kind of plain potion plus an ingredient gives
 * the drinkable copy-mark potion, which then brews into the splash or lingering form. Registration
 * is queued from the common setup event through enqueueWork rather than run directly in the
 * handler. Each output is a new stack filled by CopyMarkPotions.fill, so the effect on the result
 * comes from fill and not from the input.
 */
package cn.ixvemex.generated.blinkberserker.item;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraftforge.common.brewing.BrewingRecipeRegistry;
import net.minecraftforge.common.brewing.IBrewingRecipe;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;

@Mod.EventBusSubscriber(modid = "blink_berserker", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class CopyMarkBrewing {
    private CopyMarkBrewing() {}

    @SubscribeEvent
    public static void onCommonSetup(FMLCommonSetupEvent event) {
        // enqueueWork runs the registrations later on the main thread, outside the parallel setup
        // stage.
        event.enqueueWork(() -> {
            BrewingRecipeRegistry.addRecipe(new WaterToMarkRecipe());
            BrewingRecipeRegistry.addRecipe(new SplashRecipe());
            BrewingRecipeRegistry.addRecipe(new LingeringRecipe());
        });
    }

    /** 水瓶 + 材料 → 分影(基础形态)药水。 */
    private static final class WaterToMarkRecipe implements IBrewingRecipe {
        @Override
        public boolean isInput(ItemStack input) {
            // Both the item and its potion contents must match; the same item holding another
            // potion is rejected.
            return input.m_150930_(Items.f_42589_) && PotionUtils.m_43579_(input) == Potions.f_43599_;
        }

        @Override
        public boolean isIngredient(ItemStack ingredient) {
            return ingredient.m_150930_(Items.f_42413_);
        }

        @Override
        public ItemStack getOutput(ItemStack input, ItemStack ingredient) {
            // Rechecks both stacks and returns the empty stack when either check fails.
            if (!isInput(input) || !isIngredient(ingredient)) return ItemStack.f_41583_;
            return CopyMarkPotions.fill(new ItemStack(CopyMarkPotions.COPY_MARK_POTION_DRINK.get()));
        }
    }

    /** 分影药水 + 火药 → 喷溅分影药水。 */
    private static final class SplashRecipe implements IBrewingRecipe {
        @Override
        public boolean isInput(ItemStack input) {
            // Matches any stack of the drinkable item, whatever its contents; the result is built
            // fresh, so nothing from the input carries over.
            return input.m_150930_(CopyMarkPotions.COPY_MARK_POTION_DRINK.get());
        }

        @Override
        public boolean isIngredient(ItemStack ingredient) {
            return ingredient.m_150930_(Items.f_42403_); // GUNPOWDER
        }

        @Override
        public ItemStack getOutput(ItemStack input, ItemStack ingredient) {
            if (!isInput(input) || !isIngredient(ingredient)) return ItemStack.f_41583_;
            return CopyMarkPotions.fill(new ItemStack(CopyMarkPotions.COPY_MARK_POTION_SPLASH.get()));
        }
    }

    /** 分影药水 + 龙息 → 滞留分影药水。 */
    private static final class LingeringRecipe implements IBrewingRecipe {
        @Override
        public boolean isInput(ItemStack input) {
            // Same input test as SplashRecipe; only the ingredient differs.
            return input.m_150930_(CopyMarkPotions.COPY_MARK_POTION_DRINK.get());
        }

        @Override
        public boolean isIngredient(ItemStack ingredient) {
            return ingredient.m_150930_(Items.f_42735_); // DRAGON_BREATH
        }

        @Override
        public ItemStack getOutput(ItemStack input, ItemStack ingredient) {
            if (!isInput(input) || !isIngredient(ingredient)) return ItemStack.f_41583_;
            return CopyMarkPotions.fill(new ItemStack(CopyMarkPotions.COPY_MARK_POTION_LINGERING.get()));
        }
    }
}
