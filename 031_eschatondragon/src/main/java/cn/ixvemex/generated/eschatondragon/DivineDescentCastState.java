/*
 * Client-side record of which entities are casting, filled by apply from cast packets. It is read
 * through alpha for a per-entity fade and through localChargeMillis for the local player's charge
 * time. Each entry keeps when casting was first seen and when it was last refreshed, and readers
 * drop entries whose last refresh is older than the timeout. A client tick handler shifts both
 * timestamps forward while the game is paused, and logging out clears the map.
 */
package cn.ixvemex.generated.eschatondragon;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;

@EventBusSubscriber(modid = "eschaton_dragon", value = Dist.CLIENT)
public final class DivineDescentCastState {
    // An entry expires on its own if no update arrives within this span, so a dropped stop
    // packet cannot leave a player marked as casting forever.
    private static final long TIMEOUT_MS = 3000L;
    // The casting visuals ease in over this span instead of snapping on.
    private static final float FADE_IN_MS = 500.0F;

    private static final Map<Integer, Entry> CASTING = new ConcurrentHashMap<>();
    /**
     * -1 marks that no tick has been seen yet, so the first tick computes a delta of 0 and does
     * nothing.
     */
    private static long lastTickMillis = -1L;

    private DivineDescentCastState() {
    }

    static void apply(int entityId, boolean casting) {
        long now = System.currentTimeMillis();

        if (casting) {
            // A refresh keeps firstSeen, so the fade and charge keep counting from the first
            // casting packet instead of restarting.
            CASTING.compute(entityId, (id, entry) -> entry == null
                    ? new Entry(now, now)
                    : new Entry(entry.firstSeen, now));

            // Stale entries are otherwise removed only when they are read, so a sweep runs once
            // the map grows past 256 entries.
            if (CASTING.size() > 256) {
                CASTING.entrySet().removeIf(entry -> now - entry.getValue().lastUpdate > TIMEOUT_MS);
            }
        } else {
            CASTING.remove(entityId);
        }
    }

    static float alpha(int entityId, long now) {
        Entry entry = CASTING.get(entityId);

        if (entry == null) {
            return 0.0F;
        }

        if (now - entry.lastUpdate > TIMEOUT_MS) {
            CASTING.remove(entityId);
            return 0.0F;
        }

        // Fade ratio: 250 ms after firstSeen gives 250/500 = 0.5, and 500 ms or more gives 1.
        return Mth.clamp((now - entry.firstSeen) / FADE_IN_MS, 0.0F, 1.0F);
    }

    static float localChargeMillis(long now) {
        net.minecraft.client.Minecraft minecraft = net.minecraft.client.Minecraft.getInstance();

        if (minecraft.player == null) {
            // -1 means no charge, and callers test for a negative result.
            return -1;
        }

        int entityId = minecraft.player.getId();
        Entry entry = CASTING.get(entityId);

        if (entry == null) {
            return -1;
        }

        if (now - entry.lastUpdate > TIMEOUT_MS) {
            CASTING.remove(entityId);
            return -1;
        }

        // Elapsed charge time in milliseconds, for example 1200 if casting was first seen 1.2 s
        // ago.
        return now - entry.firstSeen;
    }

    // Entry timestamps slide forward by the paused wall-clock time so pausing neither advances
    // the charge nor lets entries time out.
    @SubscribeEvent
    public static void clientTick(ClientTickEvent.Post event) {
        long now = System.currentTimeMillis();
        long delta = lastTickMillis < 0 ? 0 : now - lastTickMillis;
        lastTickMillis = now;

        // Only a paused tick shifts entries: on a 50 ms paused tick, both timestamps move 50 ms
        // later, so elapsed time and time since the last update stay unchanged.
        if (delta <= 0 || !net.minecraft.client.Minecraft.getInstance().isPaused()) {
            return;
        }

        CASTING.replaceAll((id, entry) -> new Entry(entry.firstSeen + delta, entry.lastUpdate + delta));
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        CASTING.clear();
    }

    private record Entry(long firstSeen, long lastUpdate) {
    }
}
