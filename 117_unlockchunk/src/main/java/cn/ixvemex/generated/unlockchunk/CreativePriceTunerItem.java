/*
 * An item whose use, on the server only, calls CreativeTuners.openPriceTuner for the player and
 * returns a success result without consuming the stack.
 */
package cn.ixvemex.generated.unlockchunk;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Admin tool: opens the price tuner. */
public class CreativePriceTunerItem extends Item {

    public CreativePriceTunerItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Only the server instance opens the tuner; the stack is returned unchanged on both sides.
        if (!level.isClientSide && player instanceof ServerPlayer sp) {
            CreativeTuners.openPriceTuner(sp);
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }
}
