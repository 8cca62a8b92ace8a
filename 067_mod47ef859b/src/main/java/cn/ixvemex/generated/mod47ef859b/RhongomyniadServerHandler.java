/*
 * Server-side event listener and static helpers shared by the cinematic cast managers. It keeps
 * two maps: a locked hotbar slot per player, and pending restore callbacks for frozen entities
 * that were unloaded when released. Damage and knockback are cancelled or zeroed for players whom
 * any manager marks invincible. Dimension changes clean up that player in each manager, and server
 * shutdown clears every manager and both maps. The listener methods are instance methods, so an
 * instance must be registered on the event bus.
 */
package cn.ixvemex.generated.mod47ef859b;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundSetCarriedItemPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

/**
 * 施法演出期间的无敌判定、快捷栏锁定，以及切换维度与停服时的清理。
 */
public class RhongomyniadServerHandler {

    /**
     * Maps a player UUID to a hotbar index from 0 to 8; a player with no entry is unlocked.
     */
    private static final Map<UUID, Integer> LOCKED_HOTBAR_SLOTS = new ConcurrentHashMap<>();

    /**
     * Flag restores of frozen entities that were unloaded when their cast released them, keyed by
     * entity UUID; each runs once, when its entity is loaded into a server level again.
     */
    private static final Map<UUID, Consumer<Entity>> PENDING_RESTORES = new ConcurrentHashMap<>();

    /**
     * 玩家是否正在任一管理器的施法演出中。
     */
    public static boolean isCinematicCasting(UUID playerId) {
        // Checks the managers in order and stops at the first one that reports a cast. UbwManager
        // is asked only about its cutscene.
        return RhongomyniadManager.isCasting(playerId)
                || LionKingRhongomyniadManager.isCasting(playerId)
                || IshtarVenusManager.isCasting(playerId)
                || EaCinematicManager.isCasting(playerId)
                || ExcaliburCinematicManager.isCasting(playerId)
                || RemoteVictoryCinematicManager.isCasting(playerId)
                || CaladbolgManager.isCasting(playerId)
                || UbwManager.isCastingCutscene(playerId)
                || BabylonDominionManager.isCasting(playerId);
    }

    /**
     * Records the slot that is selected right now; an index outside 0–8 is not recorded, which
     * leaves the player unlocked.
     */
    public static void lockHotbarSlot(ServerPlayer player) {
        if (player == null) return;
        int slot = player.getInventory().selected;
        if (slot >= 0 && slot < 9) {
            LOCKED_HOTBAR_SLOTS.put(player.getUUID(), slot);
        }
    }

    /**
     * Snaps the selection back to the locked slot. For example, with slot 2 locked, a player who
     * scrolls to 5 is set back to 2 on the server, and the packet moves the client's selection to
     * match. Unlocked players are left alone.
     */
    public static void enforceLockedHotbarSlot(ServerPlayer player) {
        if (player == null) return;
        Integer locked = LOCKED_HOTBAR_SLOTS.get(player.getUUID());
        if (locked == null || locked < 0 || locked >= 9) return;
        if (player.getInventory().selected != locked) {
            player.getInventory().selected = locked;
            // The packet is sent only when the player has a network connection; the server-side
            // reset happens either way.
            if (player.connection != null) {
                player.connection.send(new ClientboundSetCarriedItemPacket(locked));
            }
        }
    }

    public static void unlockHotbarSlot(UUID playerId) {
        // A null id is ignored, and removing an id that holds no lock does nothing.
        if (playerId != null) LOCKED_HOTBAR_SLOTS.remove(playerId);
    }

    public static void clearLockedHotbarSlots() {
        LOCKED_HOTBAR_SLOTS.clear();
    }

    /**
     * Runs restore on a frozen entity that a release finds in this level. For one it does not
     * find: where the spot it was frozen at is loaded, it is gone (killed or discarded) and
     * nothing is kept; otherwise it unloaded there, and restore runs on it when it is next loaded.
     * A null spot counts as unloaded.
     */
    public static void restoreNowOrWhenLoaded(ServerLevel level, UUID entityId, Vec3 frozenAt,
            Consumer<Entity> restore) {
        Entity entity = level.getEntity(entityId);
        if (entity != null) {
            restore.accept(entity);
        } else if (frozenAt == null || !level.isLoaded(BlockPos.containing(frozenAt))) {
            // A later pending restore for the same UUID replaces the earlier one, so only the
            // newest callback runs.
            PENDING_RESTORES.put(entityId, restore);
        }
    }

    @SubscribeEvent
    public void onEntityJoinLevel(EntityJoinLevelEvent event) {
        // Returns quickly when nothing is pending and ignores client-side joins. The entry is
        // removed before it runs, which is what limits each restore to one run.
        if (PENDING_RESTORES.isEmpty() || event.getLevel().isClientSide()) return;
        Consumer<Entity> restore = PENDING_RESTORES.remove(event.getEntity().getUUID());
        if (restore != null) restore.accept(event.getEntity());
    }

    private static boolean isCinematicInvincible(Player player) {
        // Makes the same manager checks as isCinematicCasting, but asks each manager about
        // invincibility instead of casting.
        return RhongomyniadManager.isInvincible(player.getUUID())
                || LionKingRhongomyniadManager.isInvincible(player.getUUID())
                || IshtarVenusManager.isInvincible(player.getUUID())
                || EaCinematicManager.isInvincible(player.getUUID())
                || ExcaliburCinematicManager.isInvincible(player.getUUID())
                || RemoteVictoryCinematicManager.isInvincible(player.getUUID())
                || CaladbolgManager.isInvincible(player.getUUID())
                || UbwManager.isInvincible(player.getUUID())
                || BabylonDominionManager.isInvincible(player.getUUID());
    }

    /**
     * Highest priority cancels the incoming damage before lower-priority listeners react to it.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onLivingIncomingDamage(LivingIncomingDamageEvent event) {
        if (event.getEntity() instanceof Player player && isCinematicInvincible(player)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onLivingDamagePre(LivingDamageEvent.Pre event) {
        if (event.getEntity() instanceof Player player && isCinematicInvincible(player)) {
            event.setNewDamage(0.0f);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onLivingKnockBack(LivingKnockBackEvent event) {
        if (event.getEntity() instanceof Player player && isCinematicInvincible(player)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer serverPlayer) {
            RhongomyniadManager.cleanupPlayer(serverPlayer);
            LionKingRhongomyniadManager.cleanupPlayer(serverPlayer);
            IshtarVenusManager.cleanupPlayer(serverPlayer);
            EaCinematicManager.cleanupPlayer(serverPlayer);
            ExcaliburCinematicManager.cleanupPlayer(serverPlayer);
            RemoteVictoryCinematicManager.cleanupPlayer(serverPlayer);
            RhoAiasManager.cleanupPlayer(serverPlayer);
            CaladbolgManager.cleanupPlayer(serverPlayer);
            UbwManager.cleanupPlayer(serverPlayer);
            BabylonDominionManager.cleanupPlayer(serverPlayer);
            unlockHotbarSlot(serverPlayer.getUUID());
        }
    }

    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        RhongomyniadManager.clearAll(event.getServer());
        LionKingRhongomyniadManager.clearAll(event.getServer());
        IshtarVenusManager.clearAll(event.getServer());
        EaCinematicManager.clearAll(event.getServer());
        ExcaliburCinematicManager.clearAll(event.getServer());
        RemoteVictoryCinematicManager.clearAll(event.getServer());
        RhoAiasManager.clearAll(event.getServer());
        CaladbolgManager.clearAll(event.getServer());
        UbwManager.clearAll(event.getServer());
        BabylonDominionManager.clearAll(event.getServer());
        clearLockedHotbarSlots();
        PENDING_RESTORES.clear();
    }
}
