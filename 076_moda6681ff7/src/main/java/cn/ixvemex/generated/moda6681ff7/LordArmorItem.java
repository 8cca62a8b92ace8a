/*
 * Armor item whose tooltip adds two translated lines: one specific to the item and one shared by
 * every Lord's set piece.
 */
package cn.ixvemex.generated.moda6681ff7;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Armor item for the Lord's set.
 */
public class LordArmorItem extends ArmorItem {

    public LordArmorItem(ArmorMaterial material, ArmorItem.Type type, Item.Properties properties) {
        super(material, type, properties);
    }

    // Per-item tooltip line plus the Lord's set line on every piece.
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        // The item line's key is whatever m_5524_ returns with ".tooltip" appended, so each piece
        // needs its own entry under that key; this line is added before the set line.
        tooltip.add(Component.m_237115_(m_5524_() + ".tooltip").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_("tooltip.monster_gear.set.lord").m_130940_(ChatFormatting.DARK_PURPLE));
    }
}
