package cn.ixvemex.generated.swarmdrones.client;

import cn.ixvemex.generated.swarmdrones.shop.CustomShopEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Client-side copy of the custom shop. set replaces the entry list and a map of bought counts
 * keyed by entry id, and the lookups read from those two statics. Both are swapped out whole
 * rather than edited in place.
 */
public final class ClientCustomShop {

    private ClientCustomShop() {}

    private static List<CustomShopEntry> ENTRIES = List.of();
    private static Map<String, Integer> BOUGHT = Map.of();

    public static void clear() { set(List.of(), null); }

    public static void set(List<CustomShopEntry> entries, int[] bought) {
        if (entries == null || entries.isEmpty()) {
            ENTRIES = List.of();
            BOUGHT = Map.of();
            return;
        }
        List<CustomShopEntry> clean = new ArrayList<>(entries.size());
        Map<String, Integer> counts = new HashMap<>();
        for (int i = 0; i < entries.size(); i++) {
            CustomShopEntry e = entries.get(i);
            if (e == null) continue;
            clean.add(e);
            // The bought array is indexed by original position, counting skipped nulls. For
            // example, entries [A, null, B] with bought [2, 5, -1] give A a count of 2 and B a
            // count of 0. A missing slot counts as 0, and a repeated id keeps the later count.
            int n = (bought != null && i < bought.length) ? bought[i] : 0;
            counts.put(e.id, Math.max(0, n));
        }
        ENTRIES = Collections.unmodifiableList(clean);
        BOUGHT = counts.isEmpty() ? Map.of() : Collections.unmodifiableMap(counts);
    }

    public static List<CustomShopEntry> entries() { return ENTRIES; }

    public static int bought(String entryId) {
        if (entryId == null || entryId.isEmpty()) return 0;
        Integer n = BOUGHT.get(entryId);
        return n == null ? 0 : Math.max(0, n);
    }

    public static boolean soldOut(CustomShopEntry entry) {
        if (entry == null || !entry.limited()) return false;
        // Only limited entries can sell out; with a limit of 3, three purchases make it sold out.
        return bought(entry.id) >= entry.limit;
    }

    public static CustomShopEntry find(String id) {
        if (id == null) return null;
        // Linear scan; the first entry with a matching id wins.
        for (CustomShopEntry e : ENTRIES) {
            if (e.id.equals(id)) return e;
        }
        return null;
    }
}
