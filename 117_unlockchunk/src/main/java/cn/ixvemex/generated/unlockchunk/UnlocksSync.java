/*
 * Gathers the chunk ownership arrays and one player's bonus values, then sends them to that player
 * as a single payload. sendToAll repeats this for every online player, each getting their own
 * unlocked set and bonus.
 */
package cn.ixvemex.generated.unlockchunk;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/** 把解锁表 + 加成系数一次性下发给单个玩家 */
public final class UnlocksSync {
    private UnlocksSync() {
    }

    public static void send(MinecraftServer server, ServerPlayer player) {
        ChunkRegistry.Store store = ChunkRegistry.Store.get(server);
        // Bonuses are always looked up against the overworld, whatever dimension the player is in.
        ChunkSpecials.Bonus bonus = ChunkSpecials.bonusOf(server.overworld(), player.getUUID());
        PacketDistributor.sendToPlayer(player, new UnlocksSyncPayload(
                store.ownedArray(), store.unlockedArray(player.getUUID()),
                bonus.food(), bonus.drops(), bonus.ores()));
    }

    public static void sendToAll(MinecraftServer server) {
        for (ServerPlayer online : server.getPlayerList().getPlayers()) {
            send(server, online);
        }
    }
}
