/*
 * Server side of the slowdown. Each player set active centres a 64×64-chunk zone, and non-player
 * entities in the same level inside that zone skip four of every five server ticks. Deactivating a
 * player starts a countdown that disarms FallProtection once they are on the ground or underwater,
 * after 40 ticks, or when they go missing. tick prunes invalid players and advances these
 * countdowns; shouldSkip is queried for every entity tick.
 */
package cn.ixvemex.generated.focusvalue;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;

final class SensoryZoneManager {
    private static final int ZONE_SIZE_CHUNKS = 64;
    /**
     * 32 chunks each side: the zone spans centre−32 inclusive to centre+32 exclusive.
     */
    private static final int ZONE_HALF_SIZE = ZONE_SIZE_CHUNKS / 2;
    private static final int SLOWDOWN_PERIOD = 5;
    private static final int LANDING_PROTECTION_TIMEOUT = 40;
    private static final Map<UUID, ServerPlayer> ACTIVE_PLAYERS = new HashMap<>();
    /**
     * Ticks left before disarm for each player who has stopped a slowdown.
     */
    private static final Map<UUID, Integer> PENDING_DISARM = new HashMap<>();

    private SensoryZoneManager() {
    }

    static void setActive(ServerPlayer player, boolean active) {
        UUID playerId = player.getUUID();
        // Requests from dead or spectating players are treated as deactivation.
        if (active && player.isAlive() && !player.isSpectator()) {
            ACTIVE_PLAYERS.put(playerId, player);
            PENDING_DISARM.remove(playerId);
            FallProtection.arm(playerId);
        } else {
            ACTIVE_PLAYERS.remove(playerId);
            // Every deactivation starts the 40-tick countdown, even for a player who was never
            // active.
            PENDING_DISARM.put(playerId, LANDING_PROTECTION_TIMEOUT);
        }
    }

    static void remove(ServerPlayer player) {
        ACTIVE_PLAYERS.remove(player.getUUID());
        FallProtection.disarm(player.getUUID());
    }

    static void tick(MinecraftServer server) {
        Iterator<Map.Entry<UUID, ServerPlayer>> iterator = ACTIVE_PLAYERS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, ServerPlayer> entry = iterator.next();
            ServerPlayer player = entry.getValue();
            // Players pruned here are disarmed at once and get no countdown.
            if (player.server != server || player.isRemoved() || player.hasDisconnected()
                    || !player.isAlive() || player.isSpectator()) {
                FallProtection.disarm(entry.getKey());
                PENDING_DISARM.remove(entry.getKey());
                iterator.remove();
            }
        }

        Iterator<Map.Entry<UUID, Integer>> pending = PENDING_DISARM.entrySet().iterator();
        while (pending.hasNext()) {
            Map.Entry<UUID, Integer> entry = pending.next();
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            if (player == null || player.isRemoved() || player.hasDisconnected()
                    || player.onGround() || player.isUnderWater() || entry.getValue() <= 0) {
                FallProtection.disarm(entry.getKey());
                pending.remove();
            } else {
                entry.setValue(entry.getValue() - 1);
            }
        }
    }

    static boolean shouldSkip(Entity entity) {
        // Players are never slowed, and the check exits early when nobody is active.
        if (entity instanceof Player || !(entity.level() instanceof ServerLevel level) || ACTIVE_PLAYERS.isEmpty()) {
            return false;
        }

        MinecraftServer server = level.getServer();
        if (server == null) return false;

        // Entities inside a zone only tick once every SLOWDOWN_PERIOD server ticks.
        if (Math.floorMod(server.getTickCount(), SLOWDOWN_PERIOD) == 0) {
            return false;
        }

        for (ServerPlayer owner : ACTIVE_PLAYERS.values()) {
            // The owner itself and owners in another level or server are skipped.
            if (owner.server != server || owner.level() != level || entity.getUUID().equals(owner.getUUID())) {
                continue;
            }
            if (insideZone(entity.chunkPosition(), owner.chunkPosition())) {
                return true;
            }
        }
        return false;
    }

    private static boolean insideZone(ChunkPos entityChunk, ChunkPos centerChunk) {
        // Example: a centre at chunk x = 10 covers entity chunks x = -22 through 41.
        return entityChunk.x >= centerChunk.x - ZONE_HALF_SIZE
                && entityChunk.x < centerChunk.x + ZONE_HALF_SIZE
                && entityChunk.z >= centerChunk.z - ZONE_HALF_SIZE
                && entityChunk.z < centerChunk.z + ZONE_HALF_SIZE;
    }
}
