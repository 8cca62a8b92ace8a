/*
 * Keeps remaining and total ticks for each spell key. report starts, updates or ends an entry, and
 * tick counts every entry down once per call and drops the ones that reach zero. progress turns an
 * entry into a 0–1 fill fraction.
 */
package cn.ixvemex.generated.eschatondragon;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class EschatonCooldowns {
    public static final String ABYSSAL_BUBBLE = "eschaton_dragon.wheel.spell.abyssal_bubble";
    public static final String WARRIOR_SHADOW = "eschaton_dragon.wheel.spell.warrior_shadow";
    public static final String WARRIOR_LAST_STAND = "eschaton_dragon.wheel.spell.warrior_last_stand";
    public static final String WARRIOR_DUEL = "eschaton_dragon.wheel.spell.warrior_duel";

    private record Entry(int remaining, int total) {
    }

    private static final Map<String, Entry> ACTIVE = new ConcurrentHashMap<>();

    private EschatonCooldowns() {
    }

    public static void report(String spell, int remaining, int total) {
        if (spell == null) {
            return;
        }
        // A non-positive remaining or total ends the cooldown instead of storing it.
        if (remaining <= 0 || total <= 0) {
            ACTIVE.remove(spell);
            return;
        }
        ACTIVE.put(spell, new Entry(remaining, total));
    }

    public static void clear(String spell) {
        ACTIVE.remove(spell);
    }

    public static void clearAll() {
        ACTIVE.clear();
    }

    public static void tick() {
        if (ACTIVE.isEmpty()) {
            return;
        }
        // Decrement first, then purge; an entry reported with 1 remaining is gone after the next
        // tick.
        ACTIVE.replaceAll((key, entry) -> new Entry(Math.max(0, entry.remaining() - 1), entry.total()));
        ACTIVE.entrySet().removeIf(entry -> entry.getValue().remaining() <= 0);
    }

    public static float progress(String spell) {
        if (spell == null) {
            return 0.0F;
        }
        Entry entry = ACTIVE.get(spell);
        if (entry == null || entry.total() <= 0) {
            return 0.0F;
        }
        // Total 100 with 25 remaining gives 0.75; an unknown or expired spell gives 0.
        return Math.min(1.0F, Math.max(0.0F, (float) (entry.total() - entry.remaining()) / (float) entry.total()));
    }
}
