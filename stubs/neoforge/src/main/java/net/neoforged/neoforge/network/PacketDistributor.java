// Stand-in for NeoForge's PacketDistributor: sends payloads between the sides. The stand-in's connection
// is a loopback: the client's handler runs at once, when the player is the one the client plays as;
// the server's, for the client player's server-side player.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    @SuppressWarnings("unchecked")
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Minecraft client = Minecraft.getInstance();
        // A player who is not the one this client plays as gets nothing; NeoForge's sends over
        // that player's own connection.
        if (client.player == null || client.getConnection() == null || !client.player.getUUID().equals(player.getUUID())) {
            return;
        }
        IPayloadHandler<CustomPacketPayload> handler = (IPayloadHandler<CustomPacketPayload>) PayloadRegistrar.TO_CLIENT.get(payload.type().id());
        if (handler == null) {
            throw new IllegalStateException("Unknown payload " + payload.type().id());
        }
        handler.handle(payload, () -> client.player);
        for (CustomPacketPayload more : payloads) {
            sendToPlayer(player, more);
        }
    }

    /** To every player on the server (the client's handler runs for the player the client plays as). */
    public static void sendToAllPlayers(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Minecraft client = Minecraft.getInstance();
        if (client.player != null && client.getSingleplayerServer() != null) {
            ServerPlayer player = client.getSingleplayerServer().getPlayerList().getPlayer(client.player.getUUID());
            if (player != null) {
                sendToPlayer(player, payload, payloads);
            }
        }
    }

    /** To the players that see the entity, and to the entity when it is a player (the stand-in's client sees every entity of its level; part 003). */
    public static void sendToPlayersTrackingEntityAndSelf(net.minecraft.world.entity.Entity entity, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Minecraft client = Minecraft.getInstance();
        if (client.player != null && client.getSingleplayerServer() != null) {
            ServerPlayer player = client.getSingleplayerServer().getPlayerList().getPlayer(client.player.getUUID());
            if (player != null && player.level() == entity.level()) {
                sendToPlayer(player, payload, payloads);
            }
        }
    }

    /** To the players that see the chunk: the stand-in has no view distance, so every player in the level. */
    public static void sendToPlayersTrackingChunk(net.minecraft.server.level.ServerLevel level, net.minecraft.world.level.ChunkPos chunk,
                                                  CustomPacketPayload payload, CustomPacketPayload... payloads) {
        for (ServerPlayer player : level.players()) {
            sendToPlayer(player, payload, payloads);
        }
    }

    /** To the players that see the entity: every player in its level but the entity itself. */
    public static void sendToPlayersTrackingEntity(net.minecraft.world.entity.Entity entity, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        if (entity.level() instanceof net.minecraft.server.level.ServerLevel level) {
            for (ServerPlayer player : level.players()) {
                if (player != entity) sendToPlayer(player, payload, payloads);
            }
        }
    }

    /** The client's payloads to the server's handlers (1.21.1's form of ClientPacketDistributor's). */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        ClientPacketDistributor.sendToServer(payload, payloads);
    }

    /** To the players within radius of the point, but the one excluded (part 059). */
    public static void sendToPlayersNear(net.minecraft.server.level.ServerLevel level, ServerPlayer excluded, double x, double y, double z, double radius,
                                         CustomPacketPayload payload, CustomPacketPayload... payloads) {
        for (ServerPlayer player : level.players()) {
            if (player != excluded && player.distanceToSqr(x, y, z) < radius * radius) sendToPlayer(player, payload, payloads);
        }
    }
}
