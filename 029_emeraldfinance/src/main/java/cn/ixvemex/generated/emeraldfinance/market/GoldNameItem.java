/*
 * Items of this class show their usual name in gold; the style goes on a copy of the name, and the
 * component from super is left unstyled.
 */
package cn.ixvemex.generated.emeraldfinance.market;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** An item whose display name is gold. */
public class GoldNameItem extends Item {
    public GoldNameItem(Properties properties) {
        super(properties);
    }

    @Override
    public Component getName(ItemStack stack) {
        return super.getName(stack).copy().withStyle(ChatFormatting.GOLD);
    }
}
