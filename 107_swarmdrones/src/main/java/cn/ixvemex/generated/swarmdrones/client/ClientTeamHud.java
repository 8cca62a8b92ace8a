package cn.ixvemex.generated.swarmdrones.client;

import cn.ixvemex.generated.swarmdrones.net.NetworkHandler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Client-side store of the always-on team HUD, fed by {@link cn.ixvemex.generated.swarmdrones.net.NetworkHandler.TeamHudPacket}.
 * Downed bleed-out countdowns are decremented locally each client tick so the display stays smooth
 * between server refreshes; a freshness timeout silently clears the HUD when the server stops sending.
 */
public final class ClientTeamHud {

    private static final long STALE_MS = 4000L;

    public static final class Entry {
        public final NetworkHandler.TeamHudPacket.Row row;
        private int remainingTicks;

        Entry(NetworkHandler.TeamHudPacket.Row row) {
            this.row = row;
            this.remainingTicks = row.remainingTicks;
        }

        public int remainingTicks() {
            return Math.max(0, remainingTicks);
        }

        public int remainingSeconds() {
            // Rounds up to whole seconds, e.g. 21 ticks gives 2 and 1 tick gives 1, so the display
            // only shows 0 once the countdown has actually run out.
            return (remainingTicks() + 19) / 20;
        }

        public float healthFraction() {
            // A max health of zero or less gives 0 instead of a division by zero; the result is
            // clamped to 0..1.
            return row.maxHealth <= 0 ? 0f : Math.max(0f, Math.min(1f, row.health / row.maxHealth));
        }
    }

    private static volatile List<Entry> entries = List.of();
    private static volatile long lastUpdateMs = 0L;
    /** Index into {@link #entries} of the local player, or 0 when unknown. */
    private static volatile int selfIndex = 0;

    private ClientTeamHud() {
    }

    /** Replace the whole list. */
    public static void set(List<NetworkHandler.TeamHudPacket.Row> rows, int self) {
        List<Entry> next = new ArrayList<>(rows.size());
        for (NetworkHandler.TeamHudPacket.Row r : rows) next.add(new Entry(r));
        // Downed first, then by distance (unknown distance last), then by name.
        next.sort(Comparator
                .comparing((Entry e) -> !e.row.downed)
                .thenComparing(e -> e.row.distance < 0 ? Double.MAX_VALUE : e.row.distance)
                .thenComparing(e -> e.row.name));
        // Entries are published as an immutable snapshot, and tick() only changes each entry's
        // counter, never the list itself.
        entries = List.copyOf(next);
        // A negative self index is clamped to 0, which is the same value used for unknown.
        selfIndex = Math.max(0, self);
        lastUpdateMs = System.currentTimeMillis();
    }

    /** Index of the local player's row in {@link #entries()}, or 0 when unknown / stale. */
    public static int selfIndex() {
        // Stale data reports 0 so the index can't point into the empty list that entries() now
        // returns.
        if (System.currentTimeMillis() - lastUpdateMs > STALE_MS) return 0;
        return selfIndex;
    }

    /** Called once per client tick to count down local displays between server refreshes. */
    public static void tick() {
        for (Entry e : entries) {
            // Only downed rows count down, and never below zero; the next set() overwrites these
            // counters with the server's values.
            if (e.row.downed && e.remainingTicks > 0) e.remainingTicks--;
        }
    }

    /** Current list, or empty when stale (so a dead connection doesn't freeze a countdown on screen). */
    public static List<Entry> entries() {
        // Stale data returns empty, so a frozen countdown never stays on screen.
        if (System.currentTimeMillis() - lastUpdateMs > STALE_MS) return List.of();
        return entries;
    }

    public static boolean hasDownedTeammate() {
        for (Entry e : entries()) if (e.row.downed) return true;
        return false;
    }
}
