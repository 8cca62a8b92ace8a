/*
 * Ring item worn as a Curios accessory. It registers itself as its own curio handler, accepts only
 * the ring slot and shows a four-line tooltip.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * 元素增强戒指，只能装备在 Curios 的 ring 槽位。
 */
public final class ElementEnhanceRingItem extends Item implements ICurioItem {

    public ElementEnhanceRingItem(Properties properties) {
        super(properties);
        // Registers this item with itself as the ICurioItem handler, so the overrides below apply
        // to it as a curio.
        CuriosApi.registerCurio(this, this);
    }

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        // Comparing from the literal cannot throw on a null identifier; any slot other than ring
        // is refused.
        return "ring".equals(slotContext.identifier());
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // Three coloured description lines, followed by a dark grey line from a shared accessory
        // key.
        tooltip.add(Component.translatable(
                "tooltip.dimensional_mana.element_enhance_ring.line1").withStyle(ChatFormatting.LIGHT_PURPLE));
        tooltip.add(Component.translatable(
                "tooltip.dimensional_mana.element_enhance_ring.line2").withStyle(ChatFormatting.AQUA));
        tooltip.add(Component.translatable(
                "tooltip.dimensional_mana.element_enhance_ring.line3").withStyle(ChatFormatting.GOLD));
        tooltip.add(Component.translatable(
                "tooltip.dimensional_mana.accessory.stackable").withStyle(ChatFormatting.DARK_GRAY));
    }
}
