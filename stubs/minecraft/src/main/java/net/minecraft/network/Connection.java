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

    /** The stand-in's connections stay open for as long as their player is there. */
    public boolean isConnected() {
        return true;
    }
}
