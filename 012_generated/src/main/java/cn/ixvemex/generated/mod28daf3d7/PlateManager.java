/*
 * Keeps each player's plate value on the server, keyed by UUID and clamped to 0..30, and reports
 * every change to that player's client. Damage drains it through absorb, tryRefill adds one
 * 10-point cell, and reset fills it. Each change ends with sync, which sends an event code the
 * client turns into flashes and sounds.
 */
package cn.ixvemex.generated.mod28daf3d7;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;

public final class PlateManager {
    public static final float MAX_VALUE = 30.0f;
    public static final float CELL_VALUE = 10.0f;

    public static final byte EVENT_NONE = 0;
    public static final byte EVENT_HIT = 1;
    public static final byte EVENT_BREAK = 2;
    public static final byte EVENT_REFILL = 3;
    public static final byte EVENT_FULL = 4;

    private static final Map<UUID, Float> PLATES = new ConcurrentHashMap<>();

    private PlateManager() {
    }

    public static float get(class_3222 player) {
        // A player with no entry yet starts at full, 30.
        return PLATES.computeIfAbsent(player.method_5667(), uuid -> MAX_VALUE);
    }

    public static void set(class_3222 player, float value) {
        PLATES.put(player.method_5667(), Math.max(0.0f, Math.min(MAX_VALUE, value)));
    }

    public static float absorb(class_3222 player, float damage) {
        if (damage <= 0.0f) {
            return 0.0f;
        }

        float before = get(player);
        if (before <= 0.0f) {
            return 0.0f;
        }

        float absorbed = Math.min(before, damage);
        float after = before - absorbed;
        set(player, after);
        // Break is sent when the plate empties or falls into a lower cell. Hit for 7 at 25, it
        // leaves 18, and ceil(2.5)=3 > ceil(1.8)=2, so break. Hit for 3 at 25, it leaves 22, both
        // give 3, so hit.
        sync(player, after <= 0.0f || cellIndex(before) > cellIndex(after) ? EVENT_BREAK : EVENT_HIT);
        return absorbed;
    }

    public static boolean tryRefill(class_3222 player) {
        float plate = get(player);
        if (plate >= MAX_VALUE) {
            sync(player, EVENT_FULL);
            return false;
        }

        set(player, plate + CELL_VALUE);
        sync(player, EVENT_REFILL);
        return true;
    }

    public static void reset(class_3222 player) {
        set(player, MAX_VALUE);
        sync(player, EVENT_NONE);
    }

    public static void sync(class_3222 player, byte eventType) {
        ServerPlayNetworking.send(player, new PlateSyncPayload(get(player), eventType));
    }

    private static int cellIndex(float plate) {
        return (int) Math.ceil(plate / CELL_VALUE);
    }
}
