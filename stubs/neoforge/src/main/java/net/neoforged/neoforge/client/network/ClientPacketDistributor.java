// Stand-in for NeoForge's ClientPacketDistributor (after 1.21.1): sends payloads from the client.
// The stand-in's connection is a loopback: the server's handler runs at once for the client
// player's server-side player.
package net.neoforged.neoforge.client.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class ClientPacketDistributor {
    private ClientPacketDistributor() {
    }

    @SuppressWarnings("unchecked")
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        IPayloadHandler<CustomPacketPayload> handler = (IPayloadHandler<CustomPacketPayload>) PayloadRegistrar.TO_SERVER.get(payload.type().id());
        Minecraft client = Minecraft.getInstance();
        ServerPlayer player = client.getSingleplayerServer().getPlayerList().getPlayer(client.player.getUUID());
        if (handler == null) {
            throw new IllegalStateException("Unknown payload " + payload.type().id());
        }
        handler.handle(payload, () -> player);
        for (CustomPacketPayload more : payloads) {
            sendToServer(more);
        }
    }
}
