// Stand-in for Minecraft's Connection: a player's network connection; the stand-in's server and
// client share one process, so it only knows whose connection it is.
package net.minecraft.network;

import net.minecraft.server.network.ServerGamePacketListenerImpl;

public class Connection {
    private final ServerGamePacketListenerImpl packetListener;

    public Connection(ServerGamePacketListenerImpl packetListener) {
        this.packetListener = packetListener;
    }

    public ServerGamePacketListenerImpl getPacketListener() {
        return packetListener;
    }

    /** Whether the connection is open: its player has not left. */
    public boolean isConnected() {
        return packetListener.player == null || !packetListener.player.hasDisconnected();
    }
}
