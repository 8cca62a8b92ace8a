/*
 * Marks a single-stack Curios charm that can be equipped by using it and always shows the
 * enchantment glint. Its tooltip is rebuilt each time from the current ContentConfig values.
 */
package cn.ixvemex.generated.bossbossaibgmbossai;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/** Curios charm item. */
public final class PrismaticSigilItem extends Item implements ICurioItem {
    public PrismaticSigilItem(Properties props) { super(props.stacksTo(1)); }

    /**
     * Returning true lets a right-click with the item put it straight into a Curios slot.
     */
    @Override public boolean canEquipFromUse(SlotContext context, ItemStack stack) { return true; }

    @Override public void appendHoverText(ItemStack stack, TooltipContext context,
                                          List<Component> lines, TooltipFlag flag) {
        ContentConfig c = ContentConfig.current;
        lines.add(Component.translatable("tooltip.terraria_echoes.accessory_charm").withStyle(ChatFormatting.GRAY));
        // The lifetime is in ticks, so it is divided by 20 to show seconds: 100 ticks reads as
        // 5.0.
        lines.add(Component.translatable("tooltip.terraria_echoes.sigil_steps", c.stepMaximum, c.stepLifetime / 20.0)
                .withStyle(ChatFormatting.AQUA));
        // The arrow count and damage come straight from config, so the tooltip follows config
        // changes without changes to the item.
        lines.add(Component.translatable("tooltip.terraria_echoes.sigil_arrows", c.stepArrows, c.stepDamage)
                .withStyle(ChatFormatting.GOLD));
        lines.add(Component.translatable("tooltip.terraria_echoes.sigil_bridge").withStyle(ChatFormatting.DARK_GRAY));
    }

    @Override public boolean isFoil(ItemStack stack) { return true; }
}
