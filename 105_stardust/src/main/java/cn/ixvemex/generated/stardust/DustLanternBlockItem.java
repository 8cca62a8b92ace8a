/*
 * Item form of the dust lantern, bound to StardustGoetyCompat's DUST_LANTERN block, whose tooltip
 * is one translated line.
 */
package cn.ixvemex.generated.stardust;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public class DustLanternBlockItem extends BlockItem {
    public DustLanternBlockItem(Item.Properties properties) {
        super((Block) StardustGoetyCompat.DUST_LANTERN.get(), properties);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        // Adds this one translated line without calling the parent implementation.
        tooltip.add(Component.m_237115_("tooltip.stardust.dust_lantern"));
    }
}
