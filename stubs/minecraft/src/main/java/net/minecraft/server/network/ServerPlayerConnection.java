// Stand-in for Minecraft's ServerPlayerConnection: a connection's player on the server.
package net.minecraft.server.network;

import net.minecraft.server.level.ServerPlayer;

public interface ServerPlayerConnection {
    ServerPlayer getPlayer();
}
