/*
 * Tracks which halo flags each server player currently shows and keeps watching clients up to
 * date. The player tick handler compares the current flags against the last value stored in
 * STATES. It sends an update when they differ, and it resends every 20 ticks while the flags are
 * non-zero. Tracking starts push the current flags to the new viewer. Death, logout and dimension
 * change reset a player to 0, and server stop empties the map.
 */
package cn.ixvemex.generated.mod0694cbb6;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "slashblade_brainhole_sa_se")
public final class DaoHaloService {
    /**
     * Last flags sent per player; a missing entry means 0, so only players with a visible halo are
     * kept.
     */
    private static final Map<ServerPlayer, Integer> STATES = new HashMap<ServerPlayer, Integer>();

    /**
     * Yields 0 whenever MyriadVisuals.flowersOnly holds, hiding every domain halo; otherwise it
     * yields the OR-ed DomainService bitmask.
     */
    public static int flags(LivingEntity player) {
        return MyriadVisuals.flowersOnly(player) ? 0 : DomainService.flags(player);
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer)) return;
        ServerPlayer player = (ServerPlayer) event.player;
        int current = flags(player);
        int previous = STATES.getOrDefault(player, Integer.valueOf(0));
        // Example: flags go 0→3, so 3 is sent; they stay 3, so 3 is resent on each tick count
        // divisible by 20; they drop to 0, so 0 is sent once. A MyriadBossPlayer proxy sends on
        // behalf of its boss entity.
        if (current != previous || (current != 0 && player.f_19797_ % 20 == 0)) RefiningNetwork.sendHalo(player instanceof MyriadBossPlayer proxy ? proxy.boss() : player, current);
        if (current == 0) STATES.remove(player);
        else STATES.put(player, Integer.valueOf(current));
    }

    @SubscribeEvent
    public static void tracking(PlayerEvent.StartTracking event) {
        if (!(event.getEntity() instanceof ServerPlayer)) return;
        ServerPlayer viewer = (ServerPlayer) event.getEntity();
        if (event.getTarget() instanceof ServerPlayer) {
            ServerPlayer target = (ServerPlayer) event.getTarget();
            // Pushes the target's flags to the new viewer at once, instead of waiting for a change
            // or the 20-tick resend.
            RefiningNetwork.sendHaloTo(viewer, target, flags(target));
        } else if (event.getTarget() instanceof MyriadSwordBoss) {
            MyriadSwordBoss target = (MyriadSwordBoss) event.getTarget();
            RefiningNetwork.sendHaloTo(viewer, target, flags(target));
        }
    }

    /**
     * Because the entry is removed, a player whose flags are still non-zero on the next tick
     * differs from the default 0 and is sent again.
     */
    private static void clear(ServerPlayer player) { STATES.remove(player); RefiningNetwork.sendHalo(player instanceof MyriadBossPlayer proxy ? proxy.boss() : player, 0); }

    /**
     * LOWEST priority plus the cancel check means the halo is cleared only for deaths that no
     * other handler cancelled.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void death(LivingDeathEvent event) {
        if (event.isCanceled()) return;
        Object entity = event.getEntity();
        if (entity instanceof ServerPlayer) clear((ServerPlayer) entity);
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer) clear((ServerPlayer) event.getEntity());
    }

    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer) clear((ServerPlayer) event.getEntity());
    }

    @SubscribeEvent
    public static void stopping(ServerStoppingEvent event) { STATES.clear(); }

    private DaoHaloService() {
    }
}
