/*
 * Listens for player death, cloning, respawn, dimension change and logout, and passes the
 * server-side player to TrainEntity.clearBossBarsFor in each case. The handlers share no state and
 * need no order among themselves. Each one only checks that the event's player is a ServerPlayer,
 * so other entities and client-side players are ignored.
 */
package cn.ixvemex.generated.mode539c988.dimension;

import cn.ixvemex.generated.mode539c988.entity.TrainEntity;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public final class BossVisibilityEvents {
    private BossVisibilityEvents() {
    }

    @SubscribeEvent
    public static void playerDies(LivingDeathEvent event) {
        // LivingDeathEvent fires for every living entity, so this pattern match limits the call to
        // server players.
        if (event.getEntity() instanceof ServerPlayer player) {
            TrainEntity.clearBossBarsFor(player);
        }
    }

    @SubscribeEvent
    public static void playerCloned(PlayerEvent.Clone event) {
        // The original player instance is the one that was tracked by boss bars.
        if (event.getOriginal() instanceof ServerPlayer player) {
            TrainEntity.clearBossBarsFor(player);
        }
    }

    @SubscribeEvent
    public static void playerRespawns(PlayerEvent.PlayerRespawnEvent event) {
        // Runs for the new player instance after respawn, while the clone handler above covers the
        // old instance.
        if (event.getEntity() instanceof ServerPlayer player) {
            TrainEntity.clearBossBarsFor(player);
        }
    }

    @SubscribeEvent
    public static void playerChangesDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            TrainEntity.clearBossBarsFor(player);
        }
    }

    @SubscribeEvent
    public static void playerDisconnects(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            TrainEntity.clearBossBarsFor(player);
        }
    }
}
