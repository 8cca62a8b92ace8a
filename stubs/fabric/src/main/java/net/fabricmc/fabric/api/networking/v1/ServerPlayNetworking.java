// Stand-in for Fabric API's ServerPlayNetworking (1.20.1 channels, 1.21 payload types): the server's
// payload channels. A payload goes in-process to the host's client when the player is the one that
// client plays as and the client registered a receiver for the channel.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public final class ServerPlayNetworking {
    private static final Map<ResourceLocation, PlayChannelHandler> RECEIVERS = new HashMap<>();
    private static final Map<ResourceLocation, PlayPayloadHandler<?>> PAYLOAD_RECEIVERS = new HashMap<>();

    private ServerPlayNetworking() {
    }

    /** False when the channel has a receiver already. */
    public static boolean registerGlobalReceiver(ResourceLocation channelName, PlayChannelHandler handler) {
        return RECEIVERS.putIfAbsent(channelName, handler) == null;
    }

    /** False when the payload type has a receiver already. */
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return PAYLOAD_RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    /** Whether the server side listens on the channel (what the client's canSend asks). */
    public static boolean hasReceiver(ResourceLocation channelName) {
        return RECEIVERS.containsKey(channelName) || PAYLOAD_RECEIVERS.containsKey(channelName);
    }

    public static boolean canSend(ServerPlayer player, ResourceLocation channelName) {
        Minecraft client = Minecraft.getInstance();
        // Only the player the host's own client plays as is reachable; any other player gives
        // false.
        return client.player != null && client.getSingleplayerServer() == player.getServer()
            && client.player.getUUID().equals(player.getUUID()) && ClientPlayNetworking.hasReceiver(channelName);
    }

    public static void send(ServerPlayer player, ResourceLocation channelName, FriendlyByteBuf buf) {
        // Dropped when canSend is false; Fabric API sends regardless of the client's receivers.
        if (canSend(player, channelName)) {
            ClientPlayNetworking.receive(channelName, buf);
        }
    }

    /** The payload goes through its registered codec to the client's receiver of its type. */
    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        if (canSend(player, payload.type().id())) {
            ClientPlayNetworking.receive(PayloadTypeRegistry.playS2C().transfer(payload));
        }
    }

    /** A payload from the host's client, handed to the server's receiver on the channel. */
    public static void receive(ServerPlayer player, ResourceLocation channelName, FriendlyByteBuf buf) {
        PlayChannelHandler handler = RECEIVERS.get(channelName);
        if (handler != null) {
            handler.receive(player.getServer(), player, player.connection, buf, (channel, reply) -> send(player, channel, reply));
        }
    }

    /** A payload from the host's client, handed to the server's receiver of its type. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void receive(ServerPlayer player, T payload) {
        PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) PAYLOAD_RECEIVERS.get(payload.type().id());
        if (handler != null) {
            handler.receive(payload, new PlayContext(player.getServer(), player));
        }
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public interface Context {
        MinecraftServer server();

        ServerPlayer player();
    }

    private record PlayContext(MinecraftServer server, ServerPlayer player) implements Context {
    }

    @FunctionalInterface
    public interface PlayChannelHandler {
        void receive(MinecraftServer server, ServerPlayer player, ServerGamePacketListenerImpl handler, FriendlyByteBuf buf, PacketSender responseSender);
    }
}
