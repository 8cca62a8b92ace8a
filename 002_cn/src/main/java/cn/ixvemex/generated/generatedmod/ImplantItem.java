/*
 * Item for one implant, bound to a single ImplantSlotType and an effect id. ImplantData keeps a
 * stack only in the slot returned by slot(), and the effect id only chooses the tooltip's
 * translation key.
 */
package cn.ixvemex.generated.generatedmod;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public final class ImplantItem extends Item {
    private final ImplantSlotType slot;
    private final String effectId;

    public ImplantItem(ImplantSlotType slot, String effectId, Properties properties) {
        super(properties);
        this.slot = slot;
        this.effectId = effectId;
    }

    public ImplantSlotType slot() {
        return slot;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        // The slot name goes first, in aqua, built from the slot id, so each slot id needs a
        // matching translation entry.
        tooltipComponents.add(Component.translatable("tooltip.generated_mod.slot", Component.translatable("implant_slot.generated_mod." + slot.id())).withStyle(ChatFormatting.AQUA));
        // The effect line follows in gray, before any lines the superclass adds.
        tooltipComponents.add(Component.translatable("tooltip.generated_mod.effect." + effectId).withStyle(ChatFormatting.GRAY));
        super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
    }
}
