package cn.ixvemex.generated.gshifthudhud.common;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * A pilot suit worn in the chest slot (PilotSafetySystem reads it there); leather-based like
 * UcPilotHelmetItem, with one tooltip line.
 */
public class PilotSuitItem extends ArmorItem {
    private final String tooltipKey;

    public PilotSuitItem(Item.Properties properties, String tooltipKey) {
        // Slot, protection and durability all come from the leather chestplate; this class adds
        // only the tooltip.
        super(ArmorMaterials.LEATHER, Type.CHESTPLATE, properties);
        this.tooltipKey = tooltipKey;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // Always exactly one grey line; the stack, context and flag are ignored.
        tooltip.add(Component.translatable(tooltipKey).withStyle(ChatFormatting.GRAY));
    }
}
