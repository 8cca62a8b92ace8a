// Stand-in for Minecraft's ChunkMap: here only its tracked entities, each with the player connections
// that see it (a player is paired with an entity within the entity's tracking range), and the biome resend.
package net.minecraft.server.level;

import java.util.HashSet;
import java.util.Set;
import net.minecraft.server.network.ServerPlayerConnection;
import net.minecraft.world.entity.Entity;

public class ChunkMap {
    /** Sends the chunks' biomes again to the players watching them (the stand-in's clients read the server's world: nothing to send). */
    public void resendBiomesForChunks(java.util.List<net.minecraft.world.level.chunk.ChunkAccess> chunks) {
    }

    public class TrackedEntity {
        final ServerEntity serverEntity;
        final Entity entity;
        private final int range;
        private final Set<ServerPlayerConnection> seenBy = new HashSet<>();

        public TrackedEntity(Entity entity, int range) {
            this.entity = entity;
            this.range = range;
            this.serverEntity = new ServerEntity(entity);
        }

        /** Pairs the player while within range, unpairs it beyond. */
        public void updatePlayer(ServerPlayer player) {
            if (player == entity) {
                return;
            }
            // This measures 3D distance against the fixed range; the game uses horizontal
            // distance, capped by the player's view distance.
            boolean near = player.distanceToSqr(entity) <= (double) range * range;
            if (near) {
                if (seenBy.add(player.connection)) {
                    serverEntity.addPairing(player);
                }
            } else if (seenBy.remove(player.connection)) {
                serverEntity.removePairing(player);
            }
        }

        public boolean isSeenBy(ServerPlayer player) {
            return seenBy.contains(player.connection);
        }
    }
}
