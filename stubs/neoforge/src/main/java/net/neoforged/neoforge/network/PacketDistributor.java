// Stand-in for NeoForge's PacketDistributor: sends payloads; to the host's own server in-process.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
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

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void receive(PayloadRegistrar.ServerBound<T> bound, CustomPacketPayload payload, ServerPlayer player) {
        if (bound == null || player == null) {
            throw new IllegalStateException("No server handler for payload " + payload.type().id());
        }
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
        bound.codec().encode(buffer, (T) payload);
        T received = bound.codec().decode(buffer);
        bound.handler().handle(received, () -> player);
    }
}
