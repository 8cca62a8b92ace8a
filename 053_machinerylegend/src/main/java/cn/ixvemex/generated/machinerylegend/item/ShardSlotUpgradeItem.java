/*
 * On right-click the server calls ShardData.upgrade for the player, and only when it returns true
 * does the held stack shrink by one, and then only outside creative. The client just reports
 * success.
 */
package cn.ixvemex.generated.machinerylegend.item;

import cn.ixvemex.generated.machinerylegend.player.ShardData;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Adds one star shard slot (ShardData.upgrade) and is used up; at the maximum of 5 slots it fails
 * and is kept.
 */
public class ShardSlotUpgradeItem extends Item {
    public ShardSlotUpgradeItem(final Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(final Level level, final Player player, final InteractionHand hand) {
        final ItemStack stack = player.getItemInHand(hand);
        if (level.isClientSide) {
            return InteractionResultHolder.success(stack);
        }
        // The upgrade is tried before anything is removed, so a refused upgrade never costs an
        // item.
        if (!ShardData.upgrade(player)) {
            return InteractionResultHolder.fail(stack);
        }
        if (!player.getAbilities().instabuild) {
            stack.shrink(1);
        }
        return InteractionResultHolder.consume(stack);
    }
}
