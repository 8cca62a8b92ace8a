package cn.ixvemex.generated.netherarmy;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The Geardle. Using it only asks the client to confirm (hand 0 main, 1 off); the stack stays as it is,
 * the confirming answer ({@link GeardleSync}) uses one up and starts the apocalypse.
 */
public final class GeardleItem extends Item {
    public GeardleItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Only the server sends the prompt. The client side returns without sending a packet.
        if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer) {
            PacketDistributor.sendToPlayer(serverPlayer,
                    new GeardleConfirmationPayload(hand == InteractionHand.MAIN_HAND ? 0 : 1));
        }
        // The stack is returned untouched, so closing the prompt costs nothing. sidedSuccess
        // swings the arm on the client and reports CONSUME on the server.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }
}
