/*
 * Adds one grey translated line to the tooltip of the crystal processor's block item, whatever the
 * tooltip flag is.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Block;

/** The crystal processor's block item. */
public final class CrystalProcessorItem extends BlockItem {
    public CrystalProcessorItem(Block block, Properties properties) { super(block, properties); }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.dimensional_mana.crystal_processor").withStyle(ChatFormatting.GRAY));
    }
}
