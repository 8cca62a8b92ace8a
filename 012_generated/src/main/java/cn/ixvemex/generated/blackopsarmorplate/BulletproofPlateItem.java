/*
 * On the server, right-click asks PlateManager.tryRefill for the player. A refusal fails the use
 * and leaves the stack whole; a success removes one item. The client returns sidedSuccess with no
 * refill attempt.
 */
package cn.ixvemex.generated.blackopsarmorplate;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Right-click on the server adds a cell to the plate (PlateManager.tryRefill) and uses up one plate. */
public class BulletproofPlateItem extends Item {
    public BulletproofPlateItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
        }
        if (!PlateManager.tryRefill(serverPlayer)) {
            return InteractionResultHolder.fail(stack);
        }
        // Shrinking only after a successful refill means a refused use costs no plate.
        stack.shrink(1);
        return InteractionResultHolder.sidedSuccess(stack, false);
    }
}
