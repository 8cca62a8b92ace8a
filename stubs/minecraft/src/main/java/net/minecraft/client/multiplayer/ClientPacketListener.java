// Stand-in for Minecraft's ClientPacketListener: the client's end of its connection to a server.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.server.level.ServerPlayer;

public class ClientPacketListener {
    private final Minecraft minecraft;
    /** The packets the client sent, for tests to read. */
    public final List<Packet<?>> sent = new ArrayList<>();

    public ClientPacketListener(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** The players on the server, as the player info packets list them (the host's server in-process). */
    public Collection<PlayerInfo> getOnlinePlayers() {
        // Each call makes new entries, unlike Minecraft's, which keeps one per player, so textures
        // put on one are gone on the next call.
        return minecraft.getSingleplayerServer().getPlayerList().getPlayers().stream().map(p -> new PlayerInfo(p.getGameProfile())).toList();
    }

    /** The entry of the player with that id, or null when the player is not on the server. */
    public PlayerInfo getPlayerInfo(java.util.UUID id) {
        return getOnlinePlayers().stream().filter(info -> info.getProfile().getId().equals(id)).findFirst().orElse(null);
    }

    /** The entry of the player with that name, or null when the player is not on the server. */
    public PlayerInfo getPlayerInfo(String name) {
        return getOnlinePlayers().stream().filter(info -> info.getProfile().getName().equals(name)).findFirst().orElse(null);
    }

    /** A chat line the player sends: the server's end of the connection handles it. */
    public void sendChat(String message) {
        serverPlayer().connection.handleChat(message);
    }

    /** A command sent without signing (a click on chat text): the server runs it as the player; true, as the stand-in signs no argument. */
    public boolean sendUnsignedCommand(String command) {
        minecraft.getSingleplayerServer().getCommands().performPrefixedCommand(net.minecraft.commands.CommandSourceStack.of(serverPlayer()), "/" + command);
        return true;
    }

    /** A command the player types (1.20's signed form): the server runs it as the player. */
    public void sendCommand(String command) {
        sendUnsignedCommand(command);
    }

    /** The advancements the client knows, with its player's progress. */
    public ClientAdvancements getAdvancements() {
        return new ClientAdvancements(minecraft);
    }

    /** A block entity's update packet: the client's block entity there of the packet's type takes it (Forge's onDataPacket). */
    public void handleBlockEntityData(net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket packet) {
        net.minecraft.world.level.block.entity.BlockEntity blockEntity = minecraft.level.getBlockEntity(packet.getPos());
        if (blockEntity != null && blockEntity.getType() == packet.getType()) {
            blockEntity.onDataPacket(getConnection(), packet);
        }
    }

    /** The connection to the server: the server's end of it for the player (the host's server in-process). */
    public net.minecraft.network.Connection getConnection() {
        return serverPlayer().connection.connection;
    }

    private ServerPlayer serverPlayer() {
        return minecraft.getSingleplayerServer().getPlayerList().getPlayer(minecraft.player.getUUID());
    }

    /** Sends a packet to the host's server: a move puts the server's player where the client's is. */
    public void send(Packet<?> packet) {
        // Only moves and entity interactions reach the server here; Minecraft's sends every packet
        // over the connection.
        sent.add(packet);
        ServerPlayer player = serverPlayer();
        if (packet instanceof ServerboundMovePlayerPacket move && player != null) {
            player.setPos(move.x, move.y, move.z);
            player.setYRot(move.yRot);
            player.setXRot(move.xRot);
            player.setOnGround(move.onGround);
        }
        if (packet instanceof net.minecraft.network.protocol.game.ServerboundInteractPacket interact && player != null) {
            net.minecraft.world.entity.Entity target = player.level().getEntity(interact.entityId());
            if (target != null) {
                player.setShiftKeyDown(interact.usingSecondaryAction());
                player.interactOn(target, interact.hand());
            }
        }
    }
}
