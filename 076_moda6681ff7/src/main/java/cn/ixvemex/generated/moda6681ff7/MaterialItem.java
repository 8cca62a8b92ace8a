package cn.ixvemex.generated.moda6681ff7;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Plain Monster Gear material item with a translated tooltip line.
 */
public class MaterialItem extends Item {

    public MaterialItem(Item.Properties properties) {
        super(properties);
    }

    // Dark-gray tooltip line from the item's translation key.
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        // The translation key is the item's description key plus ".tooltip", and every material
        // item needs that entry.
        tooltip.add(Component.m_237115_(m_5524_() + ".tooltip").m_130940_(ChatFormatting.DARK_GRAY));
    }
}
