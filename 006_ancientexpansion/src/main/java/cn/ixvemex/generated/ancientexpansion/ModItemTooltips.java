/*
 * On the client, adds translated hint and detail lines to the tooltips of this mod's items, with
 * keys built from each item's registry id. Nothing is added unless a hint exists. The details
 * appear only while Shift is held; otherwise a prompt to press Shift appears, but only when
 * details exist.
 */
package cn.ixvemex.generated.ancientexpansion;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

@EventBusSubscriber(modid = GeneratedMod.MOD_ID, value = Dist.CLIENT)
public final class ModItemTooltips {
    private ModItemTooltips() {
    }

    @SubscribeEvent
    public static void onItemTooltip(ItemTooltipEvent event) {
        Item item = event.getItemStack().getItem();
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
        if (!id.getNamespace().equals(GeneratedMod.MOD_ID)) return;

        // For time_flow_bottle this gives item.ancient_expansion.time_flow_bottle, with .hint and
        // .details appended.
        String base = "item." + id.getNamespace() + "." + id.getPath();
        String hintKey = base + ".hint";
        if (!I18n.exists(hintKey)) return;

        List<Component> tooltip = event.getToolTip();
        tooltip.add(Component.translatable(hintKey)
            .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));

        if (Screen.hasShiftDown()) {
            String detailsKey = base + ".details";
            if (I18n.exists(detailsKey)) {
                // The details text is resolved to a plain string and split on newline characters.
                // Each non-empty piece becomes its own gray tooltip line, so blank lines in the
                // translation are dropped.
                String raw = Component.translatable(detailsKey).getString();
                String[] lines = raw.split("\n");
                for (String line : lines) {
                    if (!line.isEmpty()) {
                        tooltip.add(Component.literal(line).withStyle(ChatFormatting.GRAY));
                    }
                }
            }
        } else {
            String detailsKey = base + ".details";
            if (I18n.exists(detailsKey)) {
                // The Shift label goes into the prompt translation as an argument and is styled
                // aqua, inside dark gray prompt text.
                tooltip.add(Component.translatable("tooltip." + GeneratedMod.MOD_ID + ".press_shift",
                        Component.literal("Shift").withStyle(ChatFormatting.AQUA))
                    .withStyle(ChatFormatting.DARK_GRAY));
            }
        }
    }
}
