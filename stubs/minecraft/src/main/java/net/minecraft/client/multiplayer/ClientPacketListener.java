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
        return minecraft.getSingleplayerServer().getPlayerList().getPlayers().stream().map(p -> new PlayerInfo(p.getGameProfile())).toList();
    }

    /**
     * Sends a command (without its leading slash) that has no arguments to sign: the host's server runs it
     * as the client's player. Returns false, sending nothing, for one that would need signing (none here).
     */
    public boolean sendUnsignedCommand(String command) {
        ServerPlayer player = minecraft.getSingleplayerServer().getPlayerList().getPlayer(minecraft.player.getUUID());
        // the slash put before it is the one taken off: the command runs as sent
        minecraft.getSingleplayerServer().getCommands().performPrefixedCommand(net.minecraft.commands.CommandSourceStack.of(player), "/" + command);
        return true;
    }

    /** Sends a packet to the host's server: a move puts the server's player where the client's is. */
    public void send(Packet<?> packet) {
        sent.add(packet);
        ServerPlayer player = minecraft.getSingleplayerServer().getPlayerList().getPlayer(minecraft.player.getUUID());
        if (packet instanceof ServerboundMovePlayerPacket move && player != null) {
            player.setPos(move.x, move.y, move.z);
            player.setYRot(move.yRot);
            player.setXRot(move.xRot);
            player.setOnGround(move.onGround);
        }
    }
}
