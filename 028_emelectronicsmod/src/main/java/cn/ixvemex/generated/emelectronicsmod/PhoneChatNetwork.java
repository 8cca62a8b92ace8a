/*
 * Registers the direct-chat payloads under version "3" and handles them. On the main thread, a
 * client request is checked, resolved by name to an online player and delivered only to that
 * player with the sender's profile name attached. On the client the result is queued in
 * PhoneChatClientInbox.
 */
package cn.ixvemex.generated.emelectronicsmod;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class PhoneChatNetwork {
    private PhoneChatNetwork() {
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        event.registrar("3")
            .playToServer(PhoneChatActionPayload.TYPE, PhoneChatActionPayload.STREAM_CODEC, PhoneChatNetwork::handleAction)
            .playToClient(PhoneChatStatePayload.TYPE, PhoneChatStatePayload.STREAM_CODEC, PhoneChatNetwork::handleState);
    }

    private static void handleAction(PhoneChatActionPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player player = context.player();
            if (!(player instanceof ServerPlayer sender)) {
                return;
            }

            // Only whitespace is trimmed here; pipe and tilde pass through unchanged, and an
            // over-long message is rejected rather than truncated as the channel path does.
            String targetName = payload.target() == null ? "" : payload.target().strip();
            String message = payload.message() == null ? "" : payload.message().strip();
            if (targetName.isEmpty() || message.isEmpty() || message.length() > 180) {
                return;
            }

            ServerPlayer target = sender.server.getPlayerList().getPlayerByName(targetName);
            // Unknown or offline names and messages addressed to oneself are dropped silently.
            if (target == null || target.getUUID().equals(sender.getUUID())) {
                return;
            }

            PacketDistributor.sendToPlayer(
                target,
                new PhoneChatStatePayload(sender.getGameProfile().getName(), message)
            );
        });
    }

    private static void handleState(PhoneChatStatePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> PhoneChatClientInbox.offer(payload));
    }
}
