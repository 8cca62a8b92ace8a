/*
 * Client-side holder of custom shop entries: set replaces the whole list with an unmodifiable
 * copy, and find searches it by id.
 */
package cn.ixvemex.generated.swarmdrones.client;

import cn.ixvemex.generated.swarmdrones.shop.CustomShopEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 客户端自定义商店条目缓存。
 */
public final class ClientCustomShop {
    private static java.util.List<CustomShopEntry> ENTRIES = List.of();

    private ClientCustomShop() {}

    public static void set(java.util.List<CustomShopEntry> entries) {
        // Null becomes an empty list, and the copy stops later changes to the caller's list from
        // showing up here.
        ENTRIES = entries == null
                ? List.of()
                : Collections.unmodifiableList(new ArrayList<>(entries));
    }

    public static java.util.List<CustomShopEntry> entries() {
        return ENTRIES;
    }

    /**
     * Linear scan that returns the first entry whose id matches; a null id or no match yields
     * null.
     */
    public static CustomShopEntry find(String id) {
        if (id == null) return null;
        for (CustomShopEntry e : ENTRIES) {
            if (e.id.equals(id)) return e;
        }
        return null;
    }

    public static void clear() { ENTRIES = List.of(); }
}
