// Stand-in for NeoForge's PacketDistributor: sends payloads through their codecs, in-process between the host's server and client.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    /** The client's payload goes through its registered codec to the server's handler, as from the client's player. */
    public static void sendToServer(CustomPacketPayload payload) {
        Minecraft client = Minecraft.getInstance();
        ServerPlayer player = client.getSingleplayerServer().getPlayerList().getPlayer(client.player.getUUID());
        receive(PayloadRegistrar.TO_SERVER.get(payload.type().id()), payload, player);
    }

    /** The server's payload goes through its codec to the host's client, when the player is the one it plays as. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        Minecraft client = Minecraft.getInstance();
        if (client.player != null && client.getConnection() != null && client.player.getUUID().equals(player.getUUID())) {
            PayloadRegistrar.ServerBound<?> bound = PayloadRegistrar.TO_CLIENT.get(payload.type().id());
            if (bound == null) {
                throw new IllegalStateException("No client handler for payload " + payload.type().id());
            }
            receive(bound, payload, client.player);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void receive(PayloadRegistrar.ServerBound<T> bound, CustomPacketPayload payload, Player player) {
        if (bound == null || player == null) {
            throw new IllegalStateException("No server handler for payload " + payload.type().id());
        }
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
        bound.codec().encode(buffer, (T) payload);
        T received = bound.codec().decode(buffer);
        bound.handler().handle(received, () -> player);
    }
}
