/*
 * Server-side handler for spell requests. It maps slot numbers 0 to 4 to one spell action each and
 * ignores a second request from the same player within one tick. Requests whose sender is not a
 * server player are dropped, and other slot numbers do nothing.
 */
package cn.ixvemex.generated.eschatondragon;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class EschatonSpellCast {
    private static final Map<UUID, Integer> LAST_REQUEST_TICK = new ConcurrentHashMap<>();

    private EschatonSpellCast() {
    }

    public static void handle(IPayloadContext context, int slot) {
        if (!(context.player() instanceof ServerPlayer player)) {
            return;
        }
        // The current tick is stored before the comparison, so even a rejected or unknown-slot
        // request refreshes the entry.
        Integer previous = LAST_REQUEST_TICK.put(player.getUUID(), player.tickCount);
        if (previous != null && previous == player.tickCount) {
            // Only one request per player is handled in a single tick.
            return;
        }
        if (slot == 0) {
            AbyssalBubbleSpell.request(player, slot);
            return;
        }
        if (slot == 1) {
            DivineDescent.interrupt(player);
            return;
        }
        if (slot == 2) {
            WarriorSoulCrane.castShadow(player);
            return;
        }
        if (slot == 3) {
            WarriorSoulCrane.castLastStand(player);
            return;
        }
        if (slot == 4) {
            WarriorSoulCrane.castDuel(player);
        }
    }

    /**
     * After removal, the next request from that UUID is never treated as a repeat.
     */
    static void forget(UUID uuid) {
        LAST_REQUEST_TICK.remove(uuid);
    }
}
