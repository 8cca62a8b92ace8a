/*
 * Defines a shield that also accepts iron ingots as repair material and adds three translated
 * tooltip lines (gray, red, dark green) after the base shield lines.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.TooltipFlag;

public final class RoughBucklerItem extends ShieldItem {

    public RoughBucklerItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public boolean isValidRepairItem(ItemStack stack, ItemStack repair) {
        // Iron ingots are checked first, and every repair item the base shield accepts still
        // passes through the super call. RoughGearEvents uses this check to decide when to apply
        // its anvil discount.
        return repair.is(Items.IRON_INGOT) || super.isValidRepairItem(stack, repair);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // The base tooltip is added first, so the three extra lines always appear below it.
        super.appendHoverText(stack, context, tooltip, flag);
        tooltip.add(Component.translatable("tooltip.dimensional_mana.rough_gear").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("tooltip.dimensional_mana.rough_buckler").withStyle(ChatFormatting.RED));
        tooltip.add(Component.translatable("tooltip.dimensional_mana.rough_repair").withStyle(ChatFormatting.DARK_GREEN));
    }
}
