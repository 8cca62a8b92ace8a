// Stand-in for Minecraft's ServerChunkCache: a server level's chunks; here what it sends to the players
// who see an entity (the stand-in's clients see the server's entities, so nothing needs to go).
package net.minecraft.server.level;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public class ServerChunkCache {
    /** Sends the packet to the players tracking the entity, and to the entity if a player. */
    public void broadcastAndSend(Entity entity, Packet<?> packet) {
    }
}
