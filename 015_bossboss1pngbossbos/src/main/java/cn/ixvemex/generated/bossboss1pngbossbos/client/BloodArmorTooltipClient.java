/*
 * Removes the vanilla attribute lines from the blood chestplate's tooltip on the client. gather
 * collects the index of every attribute-modifier or item-modifiers line, plus the blank line just
 * above an item-modifiers header. It then deletes those entries from the event's live element
 * list, starting from the highest index.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.client;

import cn.ixvemex.generated.bossboss1pngbossbos.GeneratedMod;

import com.mojang.datafixers.util.Either;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "boss_boss_1_png_boss_bos", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class BloodArmorTooltipClient {
    private BloodArmorTooltipClient() {}

    @SubscribeEvent
    public static void gather(RenderTooltipEvent.GatherComponents event) {
        ItemStack stack = event.getItemStack();
        // Any other item stack leaves its tooltip untouched.
        if (!stack.m_150930_(GeneratedMod.BLOOD_CHESTPLATE.get())) {
            return;
        }
        List<Either<FormattedText, TooltipComponent>> elements = event.getTooltipElements();
        List<Integer> drop = new ArrayList<>();
        for (int i = 0; i < elements.size(); i++) {
            String key = vanillaAttributeKey(elements.get(i));
            if (key != null) {
                drop.add(i);
                // mark the spacer blank line so no empty row is left behind
                if (key.startsWith("item.modifiers.") && i > 0 && isBlank(elements.get(i - 1))) {
                    drop.add(i - 1);
                }
            }
        }
        if (drop.isEmpty()) {
            return;
        }
        // Sorting is needed because a spacer index is appended after its header's index, so drop
        // is not ascending; e.g. [name, blank, header, modifier] gives drop [2, 1, 3], sorted to
        // [1, 2, 3].
        Collections.sort(drop);
        for (int i = drop.size() - 1; i >= 0; i--) {
            // Removing from the end keeps the lower indices valid, and intValue selects
            // remove(int) instead of remove(Object); the example above leaves only [name].
            elements.remove(drop.get(i).intValue());
        }
    }

    /**
     * Yields the key only for a left-side Component with translatable contents and one of the two
     * prefixes; a TooltipComponent, a literal line or any other key gives null.
     */
    private static String vanillaAttributeKey(Either<FormattedText, TooltipComponent> entry) {
        if (!entry.left().isEmpty() && entry.left().get() instanceof Component component) {
            if ((Object) component.m_214077_() instanceof TranslatableContents contents) {
                String key = contents.m_237508_();
                if (key.startsWith("attribute.modifier.") || key.startsWith("item.modifiers.")) {
                    return key;
                }
            }
            return null;
        }
        return null;
    }

    private static boolean isBlank(Either<FormattedText, TooltipComponent> entry) {
        return entry.left().isPresent() && entry.left().get() instanceof Component component
                && component.getString().isEmpty();
    }
}
