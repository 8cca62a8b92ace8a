/*
 * Registers the four channel payloads under protocol version "3" and handles them: two
 * client-to-server requests, posting a message and creating a channel, and two server-to-client
 * notices. On the server each request is cleaned, dropped if empty, stamped with the sender's
 * profile name and sent to every online player except the sender. On the client the notices are
 * only queued in PhoneChannelClientInbox. Every handler defers its work with enqueueWork so it
 * runs on the main game thread instead of the network thread.
 */
package cn.ixvemex.generated.emelectronicsmod;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class PhoneChannelNetwork {
    private PhoneChannelNetwork() {
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        // Client and server must register the same version string for these payloads to be
        // accepted.
        event.registrar("3")
            .playToServer(PhoneChannelActionPayload.TYPE, PhoneChannelActionPayload.STREAM_CODEC, PhoneChannelNetwork::handleAction)
            .playToServer(PhoneChannelCreateActionPayload.TYPE, PhoneChannelCreateActionPayload.STREAM_CODEC, PhoneChannelNetwork::handleCreate)
            .playToClient(PhoneChannelStatePayload.TYPE, PhoneChannelStatePayload.STREAM_CODEC, PhoneChannelNetwork::handleState)
            .playToClient(PhoneChannelCreatedStatePayload.TYPE, PhoneChannelCreatedStatePayload.STREAM_CODEC, PhoneChannelNetwork::handleCreatedState);
    }

    private static void handleAction(PhoneChannelActionPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player player = context.player();
            if (player instanceof ServerPlayer sender) {
                // Same caps as the codec, so decoded text is never lengthened; a field that cleans
                // to empty ends the request without any reply.
                String channel = clean(payload.channel(), 32);
                String message = clean(payload.message(), 180);
                if (channel.isEmpty() || message.isEmpty()) {
                    return;
                }
                PhoneChannelStatePayload state = new PhoneChannelStatePayload(channel, sender.getGameProfile().getName(), message);
                // No channel membership is checked here; every online player whose UUID differs
                // from the sender's gets the same state payload.
                for (ServerPlayer recipient : sender.server.getPlayerList().getPlayers()) {
                    if (!recipient.getUUID().equals(sender.getUUID())) {
                        PacketDistributor.sendToPlayer(recipient, state);
                    }
                }
            }
        });
    }

    private static void handleCreate(PhoneChannelCreateActionPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player player = context.player();
            if (player instanceof ServerPlayer sender) {
                // Channel creation is not stored on the server; the cleaned name is only relayed,
                // with the same sender-excluding loop as message posting.
                String channel = clean(payload.channel(), 32);
                if (channel.isEmpty()) {
                    return;
                }
                PhoneChannelCreatedStatePayload state = new PhoneChannelCreatedStatePayload(channel, sender.getGameProfile().getName());
                for (ServerPlayer recipient : sender.server.getPlayerList().getPlayers()) {
                    if (!recipient.getUUID().equals(sender.getUUID())) {
                        PacketDistributor.sendToPlayer(recipient, state);
                    }
                }
            }
        });
    }

    private static void handleState(PhoneChannelStatePayload payload, IPayloadContext context) {
        // Work runs on the client main thread, so the inbox is filled in arrival order.
        context.enqueueWork(() -> PhoneChannelClientInbox.offerMessage(payload));
    }

    private static void handleCreatedState(PhoneChannelCreatedStatePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> PhoneChannelClientInbox.offerCreated(payload));
    }

    /**
     * Null becomes empty; pipe, tilde, CR and LF become spaces before stripping, so " a|b~c\n"
     * turns into "a b c". Truncation counts code points, so a surrogate pair is never split.
     */
    private static String clean(String value, int maxLength) {
        if (value == null) {
            return "";
        }
        String normalized = value.replace('|', ' ').replace('~', ' ').replace('\n', ' ').replace('\r', ' ').strip();
        if (normalized.isEmpty()) {
            return "";
        }
        // Math.min keeps the offset in range for short strings: 40 code points with cap 32 give
        // the offset of the 32nd, while 5 code points stay whole.
        int end = normalized.offsetByCodePoints(0, Math.min(maxLength, normalized.codePointCount(0, normalized.length())));
        return normalized.substring(0, end);
    }
}
