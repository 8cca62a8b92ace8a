// Stand-in for Fabric API's ClientPlayNetworking (1.20.1 channels, 1.21 payload types): the client's
// payload channels, to and from the host's own server in-process.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public final class ClientPlayNetworking {
    private static final Map<ResourceLocation, PlayChannelHandler> RECEIVERS = new HashMap<>();
    private static final Map<ResourceLocation, PlayPayloadHandler<?>> PAYLOAD_RECEIVERS = new HashMap<>();

    private ClientPlayNetworking() {
    }

    /** False when the channel has a receiver already. */
    public static boolean registerGlobalReceiver(ResourceLocation channelName, PlayChannelHandler handler) {
        return RECEIVERS.putIfAbsent(channelName, handler) == null;
    }

    /** False when the payload type has a receiver already. */
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return PAYLOAD_RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    /** Whether the client side listens on the channel (what the server's canSend asks). */
    public static boolean hasReceiver(ResourceLocation channelName) {
        return RECEIVERS.containsKey(channelName) || PAYLOAD_RECEIVERS.containsKey(channelName);
    }

    public static boolean canSend(ResourceLocation channelName) {
        return Minecraft.getInstance().getConnection() != null && ServerPlayNetworking.hasReceiver(channelName);
    }

    public static boolean canSend(CustomPacketPayload.Type<?> type) {
        return canSend(type.id());
    }

    public static void send(ResourceLocation channelName, FriendlyByteBuf buf) {
        Minecraft client = Minecraft.getInstance();
        // When not in game, or when the server has no receiver for the channel, this stub drops
        // the payload silently; Fabric API throws when not in game and sends without asking about
        // the receiver.
        if (!canSend(channelName)) {
            return;
        }
        ServerPlayer player = client.getSingleplayerServer().getPlayerList().getPlayer(client.player.getUUID());
        if (player != null) {
            ServerPlayNetworking.receive(player, channelName, buf);
        }
    }

    /** The payload goes through its registered codec to the server's receiver of its type. */
    public static void send(CustomPacketPayload payload) {
        Minecraft client = Minecraft.getInstance();
        if (!canSend(payload.type())) {
            return;
        }
        ServerPlayer player = client.getSingleplayerServer().getPlayerList().getPlayer(client.player.getUUID());
        if (player != null) {
            ServerPlayNetworking.receive(player, PayloadTypeRegistry.playC2S().transfer(payload));
        }
    }

    /** A payload from the host's server, handed to the client's receiver on the channel. */
    public static void receive(ResourceLocation channelName, FriendlyByteBuf buf) {
        PlayChannelHandler handler = RECEIVERS.get(channelName);
        Minecraft client = Minecraft.getInstance();
        if (handler != null && client.getConnection() != null) {
            handler.receive(client, client.getConnection(), buf, ClientPlayNetworking::send);
        }
    }

    /** A payload from the host's server, handed to the client's receiver of its type. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void receive(T payload) {
        PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) PAYLOAD_RECEIVERS.get(payload.type().id());
        Minecraft client = Minecraft.getInstance();
        if (handler != null && client.getConnection() != null) {
            handler.receive(payload, new PlayContext(client, client.player));
        }
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    /**
     * This stub's context has no responseSender(), which Fabric API's context offers.
     */
    public interface Context {
        Minecraft client();

        LocalPlayer player();
    }

    private record PlayContext(Minecraft client, LocalPlayer player) implements Context {
    }

    @FunctionalInterface
    public interface PlayChannelHandler {
        void receive(Minecraft client, ClientPacketListener handler, FriendlyByteBuf buf, PacketSender responseSender);
    }
}
