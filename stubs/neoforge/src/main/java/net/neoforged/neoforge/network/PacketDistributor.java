// Stand-in for NeoForge's PacketDistributor: sends payloads from the server. The stand-in's
// connection is a loopback: the client's handler runs at once, for the client's player.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    /** From the client: as ClientPacketDistributor.sendToServer (the 1.21.1 name). */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        net.neoforged.neoforge.client.network.ClientPacketDistributor.sendToServer(payload, payloads);
    }

    /** Runs the client handler when a client runs (its player stands for the receiver), else drops the payload. */
    @SuppressWarnings("unchecked")
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        IPayloadHandler<CustomPacketPayload> handler = (IPayloadHandler<CustomPacketPayload>) PayloadRegistrar.TO_CLIENT.get(payload.type().id());
        Minecraft client = Minecraft.getInstance();
        if (handler != null && client != null && client.player != null) {
            handler.handle(payload, () -> client.player);
        }
        for (CustomPacketPayload more : payloads) {
            sendToPlayer(player, more);
        }
    }
}
