/*
 * Keeps flight-capable players grounded inside a genesis field using short leases kept in a map
 * keyed by player UUID. Each call to ground starts or renews a lease five ticks past the given
 * time and suspends flight. The level-tick sweep drops leases whose end has passed and restores
 * the wing state saved when the lease was first taken. Logout does the same at once. The methods
 * that change the map are synchronized because it is one static map shared by all callers.
 */
package cn.ixvemex.generated.eschatondragon;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * 创世场内禁飞。
 *
 * <p>场内能飞的玩家被打上 5tick 租约，续租期间飞行被暂停；
 * 租约过期（或登出）后恢复进入前的展翼状态。
 */
@EventBusSubscriber(modid = "eschaton_dragon")
public final class GenesisNoFly {

    /** 租约时长(tick)。 */
    private static final int LEASE_TICKS = 5;

    /**
     * One player's lease. The weak reference lets a lease outlive the player object without
     * holding it. The wing state is the one saved on entry, and until is the game tick at which
     * the lease lapses.
     */
    private static final class Lease {
        final WeakReference<Player> player;
        final boolean wasSpread;
        long until;

        Lease(Player player, boolean wasSpread, long until) {
            this.player = new WeakReference<>(player);
            this.wasSpread = wasSpread;
            this.until = until;
        }
    }

    private static final Map<UUID, Lease> LEASES = new HashMap<>();

    /** 场内续租；首次进入时记下原本的展翼状态。 */
    public static synchronized void ground(Player player, long now) {
        if (player == null || !DragonFlight.canFly(player)) return;
        Lease lease = LEASES.get(player.getUUID());
        // Only the first call saves the wing state, so the saved value is the one from before
        // entry and not the suspended state. A renewal only moves the end: at tick 100 it is 105,
        // and after a renewal at 103 it is 108.
        if (lease == null) {
            LEASES.put(player.getUUID(), new Lease(player, DragonFlight.isWingsSpread(player), now + LEASE_TICKS));
        } else {
            lease.until = now + LEASE_TICKS;
        }
        DragonFlight.suspend(player);
    }

    /** 移除到期的租约并恢复原本的展翼状态。 */
    public static synchronized void sweep(long now) {
        if (LEASES.isEmpty()) return;
        Iterator<Map.Entry<UUID, Lease>> it = LEASES.entrySet().iterator();
        while (it.hasNext()) {
            Lease lease = it.next().getValue();
            // A lease ending at 105 survives sweeps at ticks 100 to 104 and is removed at the
            // sweep at tick 105.
            if (now < lease.until) continue;
            it.remove();
            Player player = lease.player.get();
            // If the player object has already been collected, the lease is dropped without
            // restoring anything.
            if (player != null) DragonFlight.setWingsSpread(player, lease.wasSpread);
        }
    }

    @SubscribeEvent
    public static void levelTick(LevelTickEvent.Post event) {
        sweep(event.getLevel().getGameTime());
    }

    /** 租约内登出：恢复原本的展翼状态，不残留。 */
    @SubscribeEvent
    public static synchronized void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Removing the lease here means the player is restored only once, and a later sweep finds
        // nothing.
        Lease lease = LEASES.remove(event.getEntity().getUUID());
        if (lease != null) DragonFlight.setWingsSpread(event.getEntity(), lease.wasSpread);
    }

    private GenesisNoFly() {}
}
