/*
 * Item whose display name is its translated name in gold and whose stacks all show the enchantment
 * glint, whatever their data.
 */
package cn.ixvemex.generated.netherarmy;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class GodGoldenAppleItem extends Item {
    public GodGoldenAppleItem(Properties properties) {
        super(properties);
    }

    @Override
    public Component getName(ItemStack stack) {
        return Component.translatable(getDescriptionId(stack)).withStyle(ChatFormatting.GOLD);
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return true;
    }
}
