/*
 * Registers the mode's network payloads under version "1" and sends the state to a player. The
 * server-to-client state and confirmation payloads only store their values in GeardleHandler's
 * client fields, inside enqueued work. The client's confirmation response is checked on the
 * server: the hand index must be 0 for main or 1 for off hand, and that hand must still hold a
 * Geardle.
 */
package cn.ixvemex.generated.netherarmy;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class GeardleSync {
    private GeardleSync() {
    }

    public static void registerPayloads(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar("1");
        registrar.playToClient(
                GeardleStatePayload.TYPE,
                GeardleStatePayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> GeardleHandler.CLIENT_APOCALYPSE = payload.active()));
registrar.playToClient(
        GeardleConfirmationPayload.TYPE,
        GeardleConfirmationPayload.STREAM_CODEC,
        (payload, context) -> context.enqueueWork(() -> GeardleHandler.CLIENT_PENDING_GEARDLE_HAND = payload.hand()));
        registrar.playToServer(
                GeardleConfirmationResponsePayload.TYPE,
                GeardleConfirmationResponsePayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    Player sender = context.player();
                    if (!(sender instanceof ServerPlayer player)) {
                        return;
                    }
                    if (payload.hand() < 0 || payload.hand() > 1) {
                        return;
                    }
                    InteractionHand hand = payload.hand() == 0 ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
                    ItemStack stack = player.getItemInHand(hand);
                    if (!stack.is(GeneratedMod.GEARDLE.get())) {
                        return;
                    }
                    // A declined response changes nothing; a confirmed one uses up one Geardle
                    // before switching the mode on.
                    if (payload.confirmed()) {
                        stack.shrink(1);
                        GeardleHandler.activate(player);
                    }
                }));
    }

    public static void sendState(ServerPlayer player, boolean active) {
        PacketDistributor.sendToPlayer(player, new GeardleStatePayload(active));
    }
}
