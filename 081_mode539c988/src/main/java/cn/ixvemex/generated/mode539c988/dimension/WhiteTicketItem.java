/*
 * An item that, on the server side only, hands the using player to TerminalDimension.toggle and
 * reports the use as successful on both sides.
 */
package cn.ixvemex.generated.mode539c988.dimension;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** The boss's ticket: using it goes to the white terminal, or back from it. */
public class WhiteTicketItem extends Item {
    public WhiteTicketItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        if (player instanceof ServerPlayer serverPlayer) {
            TerminalDimension.toggle(serverPlayer);
        }
        // sidedSuccess gives SUCCESS on the client and CONSUME on the server; the held stack is
        // returned as it is, so this code takes no item away.
        return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide());
    }
}
