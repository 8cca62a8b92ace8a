/*
 * Right-clicking a star shard stack on the server offers the whole stack to the player's shard
 * storage through ShardData. The stack shrinks by the amount taken, except in creative, and a
 * pickup sound plays; when nothing is taken, a slot-full message appears in the action bar
 * instead. storeIntoSlot and notifyFull are public static helpers that use() calls in that order.
 */
package cn.ixvemex.generated.machinerylegend.item;

import cn.ixvemex.generated.machinerylegend.player.ShardData;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.item.TooltipFlag;

public final class StarShardItem extends Item {
    public StarShardItem(final Properties properties) {
        super(properties);
    }

    /**
     * Store the stack's shards through {@link ShardData} and shrink the stack
     * by the stored amount. Creative players keep their stack.
     *
     * @return how many shards were stored (0 on the client or if nothing fit).
     */
    public static int storeIntoSlot(final Player player, final ItemStack stack) {
        // Returning on the client keeps ShardData and the stack count server-side, even for
        // callers that skip the check use() makes.
        if (player.level().isClientSide()) return 0;
        // The full stack count is offered. Example: 16 shards with 10 accepted leaves a survival
        // stack of 6 and returns 10.
        final int stored = ShardData.store(player, stack.getCount());
        // Creative players store shards without losing any from the stack.
        if (stored > 0 && !player.isCreative()) {
            stack.shrink(stored);
        }
        return stored;
    }

    /** Inform the player their shard slot is full. */
    public static void notifyFull(final Player player) {
        // The true flag shows the message above the hotbar instead of in chat.
        player.displayClientMessage(
                Component.translatable("message.machinery_legend.shard_slot_full"),
                true);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(
            final Level level, final Player player, final InteractionHand hand) {
        final ItemStack stack = player.getItemInHand(hand);
        // The client reports success at once, even when the server then finds the slot full and
        // fails.
        if (level.isClientSide()) return InteractionResultHolder.success(stack);

        final int stored = storeIntoSlot(player, stack);
        // Zero means nothing fit, and in that case the stack is left unchanged.
        if (stored <= 0) {
            notifyFull(player);
            return InteractionResultHolder.fail(stack);
        }

        // With a null player the sound reaches everyone nearby, the user included.
        level.playSound(null, player.blockPosition(),
                SoundEvents.ITEM_PICKUP, SoundSource.PLAYERS, 0.5F, 1.4F);
        return InteractionResultHolder.success(stack);
    }

    @Override
    public void appendHoverText(
            final ItemStack stack,
            final TooltipContext context,
            final List<Component> tooltip,
            final TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        // Two fixed lines, aqua then gray, after any base tooltip.
        tooltip.add(Component.translatable("tooltip.machinery_legend.star_shard_1")
                .withStyle(ChatFormatting.AQUA));
        tooltip.add(Component.translatable("tooltip.machinery_legend.star_shard_2")
                .withStyle(ChatFormatting.GRAY));
    }
}
