/*
 * Plain item with no use behaviour: it adds two tooltip lines and offers isWrit to test a stack by
 * item class.
 */
package cn.ixvemex.generated.touhoumaidbell;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/** 王之令状物品，带两行提示文本。 */
public class KingsWritItem extends Item {

    public KingsWritItem(Item.Properties properties) {
        super(properties);
    }

    /**
     * Also true for an item of any subclass.
     */
    public static boolean isWrit(ItemStack stack) {
        return stack.getItem() instanceof KingsWritItem;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("item.touhou_maid_bell.kings_writ.desc").withStyle(ChatFormatting.GRAY));
        // The second line is dark red, unlike the gray first line.
        tooltip.add(Component.translatable("item.touhou_maid_bell.kings_writ.desc2").withStyle(ChatFormatting.DARK_RED));
    }
}
