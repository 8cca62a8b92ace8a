/*
 * Server-side handlers that keep every client's view of each player's title string in step with
 * the EternityTitles value in that player's persisted data. Login exchanges titles with everyone
 * online, start of tracking resends one player's titles to a viewer, and respawn, dimension change
 * and a once-per-second poll rebroadcast them. LAST holds the last string sent per player so the
 * poll only rebroadcasts on change; logout drops the entry and tells clients to clear it, and
 * server stop empties the map.
 */
package cn.ixvemex.generated.mod4209bf2d;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(
    modid = "eternity",
    bus = Mod.EventBusSubscriber.Bus.FORGE
)
public final class TitleEvents {
    /**
     * Keyed by player UUID; filled at login and by the poll, removed at logout, cleared on server
     * stop.
     */
    private static final Map<UUID, String> LAST = new HashMap<>();

    private TitleEvents() {
    }
    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        player.refreshDisplayName();
        // The list includes the newcomer, so it also receives its own state.
        for (ServerPlayer other : player.f_8924_.m_6846_().m_11314_()) {
            TitleNetwork.send(player, other);
        }
        TitleNetwork.broadcast(player);
        // Seeding LAST here lets the first poll skip a rebroadcast when nothing changed since
        // login.
        LAST.put(player.m_20148_(), TitleNetwork.raw(player));
    }
    @SubscribeEvent
    public static void tracking(PlayerEvent.StartTracking event) {
        if (event.getEntity() instanceof ServerPlayer viewer && event.getTarget() instanceof ServerPlayer subject) {
            TitleNetwork.send(viewer, subject);
        }
    }
    @SubscribeEvent
    public static void clonePlayer(PlayerEvent.Clone event) {
        CompoundTag original = event.getOriginal().getPersistentData().m_128469_("PlayerPersisted");
        if (!original.m_128441_("EternityTitles")) {
            return;
        }
        // The compound is written back because, when the new entity had no such compound, the
        // fetched one is a fresh tag not yet attached.
        CompoundTag current = event.getEntity().getPersistentData().m_128469_("PlayerPersisted");
        current.m_128359_("EternityTitles", original.m_128461_("EternityTitles"));
        event.getEntity().getPersistentData().m_128365_("PlayerPersisted", current);
        event.getEntity().refreshDisplayName();
    }
    @SubscribeEvent
    public static void respawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            player.refreshDisplayName();
            TitleNetwork.broadcast(player);
        }
    }
    @SubscribeEvent
    public static void changeDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            player.refreshDisplayName();
            TitleNetwork.broadcast(player);
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        // Runs at the end phase, on server players only, every 20th tick of the player's counter.
        if (event.phase != TickEvent.Phase.END
            || !(event.player instanceof ServerPlayer player)
            || player.f_19797_ % 20 != 0) {
            return;
        }
        String titles = TitleNetwork.raw(player);
        // put returns the previous string, or null for an unseen player, so a first poll always
        // rebroadcasts.
        if (!titles.equals(LAST.put(player.m_20148_(), titles))) {
            player.refreshDisplayName();
            TitleNetwork.broadcast(player);
        }
    }
    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            LAST.remove(player.m_20148_());
            // Clients receive an empty string for this UUID.
            TitleNetwork.remove(player);
        }
    }

    @SubscribeEvent
    public static void stop(ServerStoppedEvent event) {
        LAST.clear();
    }
}
