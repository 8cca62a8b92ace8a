/*
 * Removes any potion, splash potion, lingering potion or tipped arrow whose contents hold one of
 * the mod's four potions, from both the tab being built and the search tab. The handler runs on
 * the mod bus once for each tab, so the mod's own potion items are the only form listed.
 */
package cn.ixvemex.generated.ancientexpansion;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionContents;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;

@EventBusSubscriber(modid = GeneratedMod.MOD_ID, bus = EventBusSubscriber.Bus.MOD)
public final class ModCreativeFilter {
    private ModCreativeFilter() {
    }

    @SubscribeEvent
    public static void onBuildCreativeTab(BuildCreativeModeTabContentsEvent event) {
        List<ItemStack> phantoms = new ArrayList<>();

        for (ItemStack stack : event.getParentEntries()) {
            if (isPhantomPotion(stack)) phantoms.add(stack);
        }
        for (ItemStack stack : event.getSearchEntries()) {
            if (isPhantomPotion(stack)) phantoms.add(stack);
        }

        // Removal starts only after both scans finish, so neither entry collection changes while
        // it is being iterated.
        for (ItemStack stack : phantoms) {
            event.remove(stack, CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
        }
    }

    private static boolean isPhantomPotion(ItemStack stack) {
        if (!stack.is(Items.POTION) && !stack.is(Items.SPLASH_POTION) && !stack.is(Items.LINGERING_POTION) && !stack.is(Items.TIPPED_ARROW)) {
            return false;
        }
        // A stack without potion contents falls back to EMPTY, which has no potion, so the check
        // below returns false.
        PotionContents contents = stack.getOrDefault(DataComponents.POTION_CONTENTS, PotionContents.EMPTY);
        Holder<Potion> potion = contents.potion().orElse(null);
        if (potion == null) return false;
        return potion.is(GeneratedMod.TREASURE_POTION)
            || potion.is(GeneratedMod.LONG_TREASURE_POTION)
            || potion.is(GeneratedMod.GLUTTONY_POTION)
            || potion.is(GeneratedMod.LONG_GLUTTONY_POTION);
    }
}
