/*
 * Item whose use unlocks daily slot grants through DailySlotHandler.activate and tells the player
 * whether it worked. Its tooltip shows two lines from translation keys. Only a successful first
 * activation consumes one item.
 */
package cn.ixvemex.generated.curiosapicuriosa08a2;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class StarFallItem extends Item {

    public StarFallItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player user, InteractionHand hand) {
        ItemStack stack = user.m_21120_(hand);
        // Activation runs only for a ServerPlayer and only when the level check passes. A player
        // who is already unlocked keeps the item and gets the already-activated message instead.
        if (!level.m_5776_() && user instanceof ServerPlayer sp) {
            if (DailySlotHandler.activate(sp)) {
                stack.m_41774_(1);
                sp.m_5661_(Component.m_237110_("curios_starfall.message.activated"), false);
            } else {
                sp.m_5661_(Component.m_237110_("curios_starfall.message.already_activated"), false);
            }
        }
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        // Two fixed tooltip lines, the first in gray and the second in dark gray.
        tooltip.add(Component.m_237115_("curios_starfall.tooltip.star_fall").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_("curios_starfall.tooltip.star_fall2").m_130940_(ChatFormatting.DARK_GRAY));
    }
}
