/*
 * Raises a player's health back to FLOOR whenever it is found below it, but only for players that
 * SeaOfLawsGuard.hasRelic or SeaOfLawsOwnership.recentlyOwned accepts. Three handlers feed the
 * same enforce check: the per-player tick, the end of each server tick over every online player,
 * and the living-entity tick. A player can therefore be checked several times per tick, which is
 * harmless because enforce writes only when health is under the floor.
 */
package com.brisarel;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Watcher: keeps a protected owner's health at or above {@link #FLOOR}.
 */
@Mod.EventBusSubscriber(modid = "eternity", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SeaOfLawsHealthVigil {

    public static final float FLOOR = 200.0F;

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Client-side players are skipped, so health is only ever set on the server copy.
        if (event.player.m_9236_().m_5776_()) return;
        if (event.player instanceof ServerPlayer sp) {
            enforce(sp);
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase runs, so the player list is scanned once per server tick rather than
        // twice.
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        for (ServerPlayer sp : server.m_6846_().m_11314_()) {
            enforce(sp);
        }
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) return;
        if (event.getEntity() instanceof ServerPlayer sp) enforce(sp);
    }

    /** Returns true when it repaired HP. */
    public static boolean enforce(ServerPlayer player) {
        boolean entitled = SeaOfLawsGuard.hasRelic(player) || SeaOfLawsOwnership.recentlyOwned(player);
        if (!entitled) return false;
        // Example: health 150 is raised to 200 and the method returns true; health 250 is left
        // untouched and it returns false.
        if (player.m_21223_() >= FLOOR) return false;
        player.m_21153_(FLOOR);
        return true;
    }

    private SeaOfLawsHealthVigil() {}
}
