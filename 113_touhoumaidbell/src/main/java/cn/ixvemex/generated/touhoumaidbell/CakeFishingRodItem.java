/*
 * A plain item whose only behaviour is a two-line grey tooltip, plus a static check that other
 * code can call to see whether a player holds one in either hand.
 */
package cn.ixvemex.generated.touhoumaidbell;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * Cake fishing rod — a plain item with a tooltip; {@link #heldBy} tells whether a player holds one
 * in either hand.
 */
public class CakeFishingRodItem extends Item {
    public CakeFishingRodItem(Item.Properties properties) {
        super(properties);
    }

    public static boolean heldBy(Player player) {
        // Matches by item type only, so any stack of the rod counts whatever its count or damage;
        // the main hand is tested first and short-circuits the off hand.
        return player.getMainHandItem().is(ModContent.CAKE_FISHING_ROD.get())
                || player.getOffhandItem().is(ModContent.CAKE_FISHING_ROD.get());
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // Both lines are translation keys, so the shown text comes from the language files.
        tooltip.add(Component.translatable("item.touhou_maid_bell.cake_fishing_rod.desc")
                .withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("item.touhou_maid_bell.cake_fishing_rod.desc2")
                .withStyle(ChatFormatting.GRAY));
    }
}
