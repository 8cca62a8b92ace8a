package cn.ixvemex.generated.swarmdrones.client;

import cn.ixvemex.generated.swarmdrones.net.NetworkHandler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Client-side cache of the latest per-teammate plate snapshot from the server. */
public final class ClientTeamHud {

    /** A displayed row: the packet data plus a locally-ticking down countdown. */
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
            // Rounds up, so 1 to 20 ticks show as 1 second and 0 ticks show as 0.
            return (remainingTicks() + 19) / 20;
        }

        public float healthFraction() {
            // A maxHealth of zero or less gives 0 instead of dividing by it; the result is clamped
            // to 0..1.
            return row.maxHealth <= 0 ? 0f : Math.max(0f, Math.min(1f, row.health / row.maxHealth));
        }
    }

    /** Hide the panel if no update arrived within this window. */
    private static final long STALE_MS = 4000;

    private static volatile List<Entry> entries = List.of();
    private static volatile long lastUpdateMs;

    private ClientTeamHud() {}

    public static void set(List<NetworkHandler.TeamHudPacket.Row> rows) {
        List<Entry> next = new ArrayList<>(rows.size());
        for (NetworkHandler.TeamHudPacket.Row r : rows) {
            next.add(new Entry(r));
        }
        // Downed teammates first, then by distance (unknown distance last), then by name.
        next.sort(Comparator
                .comparing((Entry e) -> !e.row.downed)
                .thenComparing(e -> e.row.distance < 0 ? Double.MAX_VALUE : e.row.distance)
                .thenComparing(e -> e.row.name));
        // Published as a new immutable list through the volatile field, so readers never see a
        // list half built.
        entries = List.copyOf(next);
        lastUpdateMs = System.currentTimeMillis();
    }

    /** Tick the down countdowns client-side between server refreshes. */
    public static void tick() {
        for (Entry e : entries) {
            // Only downed rows count down locally; each server refresh replaces them with fresh
            // values.
            if (e.row.downed && e.remainingTicks > 0) {
                e.remainingTicks--;
            }
        }
    }

    public static List<Entry> entries() {
        // With no refresh for 4 seconds the entries are treated as gone; before the first set,
        // lastUpdateMs is 0, so the list is always empty.
        if (System.currentTimeMillis() - lastUpdateMs > STALE_MS) {
            return List.of();
        }
        return entries;
    }

    public static boolean hasDownedTeammate() {
        for (Entry e : entries()) {
            if (e.row.downed) {
                return true;
            }
        }
        return false;
    }
}
