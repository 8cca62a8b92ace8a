/*
 * Handles using the powered cart item on a block. On the server it creates a PoweredCartEntity in
 * the cell next to the clicked face, centres it on x and z, turns it to the player's yaw, adds it
 * to the level, and takes one item from the hand unless the player is in creative. On the client
 * it only reports success and leaves the placement to the server.
 */
package cn.ixvemex.generated.machinerylegend.item;

import cn.ixvemex.generated.machinerylegend.GeneratedMod;
import cn.ixvemex.generated.machinerylegend.entity.PoweredCartEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/**
 * Places a powered cart on top of the clicked block, facing the way the player looks; one item is
 * used unless in creative.
 */
public class PoweredCartItem extends Item {
    public PoweredCartItem(final Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(final UseOnContext context) {
        final Level level = context.getLevel();
        if (!(level instanceof ServerLevel serverLevel)) {
            return InteractionResult.SUCCESS;
        }
        // Offsetting by the clicked face puts the cart on top of a block clicked from above and
        // beside one clicked on a side.
        final BlockPos pos = context.getClickedPos().relative(context.getClickedFace());
        final PoweredCartEntity cart = GeneratedMod.POWERED_CART_ENTITY.get().create(serverLevel);
        if (cart == null) {
            return InteractionResult.FAIL;
        }
        final Player player = context.getPlayer();
        // With no player, the yaw is 0 and the stack still shrinks, because the creative check
        // below treats a missing player as non-creative.
        cart.moveTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, player == null ? 0.0F : player.getYRot(), 0.0F);
        serverLevel.addFreshEntity(cart);
        if (player == null || !player.getAbilities().instabuild) {
            context.getItemInHand().shrink(1);
        }
        return InteractionResult.CONSUME;
    }
}
