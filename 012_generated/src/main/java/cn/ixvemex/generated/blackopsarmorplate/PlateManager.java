/*
 * Keeps each server player's plate points in a UUID-keyed map, clamped to 0..MAX_VALUE, and sends
 * that player a PlateSyncPayload after every change, carrying a code for what happened. absorb
 * takes damage off the pool, tryRefill adds one cell, and reset fills it completely. Each of them
 * reads the pool through get, so a player with no entry yet starts full.
 */
package cn.ixvemex.generated.blackopsarmorplate;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 防弹甲值（可见总值 = 总点数，0 ~ 30）。右键补充 10 点，伤害优先由防弹甲吸收。
 */
public final class PlateManager {
    public static final float MAX_VALUE = 30.0f;
    /** 每片护甲 = 这么多防弹甲点数 */
    public static final float CELL_VALUE = 10.0f;

    public static final byte EVENT_NONE    = 0; // 仅同步
    public static final byte EVENT_HIT     = 1; // 受伤掉点
    public static final byte EVENT_BREAK   = 2; // 碎了一片
    public static final byte EVENT_REFILL  = 3; // 补一片（右键补充）
    public static final byte EVENT_FULL    = 4; // 满值却右键了（无事发生）

    /**
     * Entries are created on first read and are never removed here.
     */
    private static final Map<UUID, Float> PLATES = new ConcurrentHashMap<>();

    private PlateManager() {}

    public static float get(ServerPlayer player) {
        return PLATES.computeIfAbsent(player.getUUID(), u -> MAX_VALUE);
    }

    public static void set(ServerPlayer player, float value) {
        // Every write is clamped, so callers may pass values outside 0..MAX_VALUE.
        PLATES.put(player.getUUID(), Math.max(0f, Math.min(MAX_VALUE, value)));
    }

    /**
     * 吸收伤害，最多抵消 {@code min(damage, current)}。
     * 返回被吸收的伤害值。
     */
    public static float absorb(ServerPlayer player, float damage) {
        if (damage <= 0) return 0f;
        float before = get(player);
        if (before <= 0f) return 0f;
        // Example: at 25 points, 8 damage absorbs 8 and leaves 17; cellIndex drops from 3 to 2, so
        // a cell broke. At 25 points, 3 damage leaves 22 and the index stays 3, so it is a plain
        // hit.
        float absorbed = Math.min(before, damage);
        float after = before - absorbed;
        set(player, after);

        byte eventType;
        if (after <= 0f || cellIndex(before) > cellIndex(after)) {
            eventType = EVENT_BREAK;
        } else {
            eventType = EVENT_HIT;
        }
        sync(player, eventType);
        return absorbed;
    }

    /** 右键：每次 +CELL_VALUE。满值时发送事件 4 并返回 false。 */
    public static boolean tryRefill(ServerPlayer player) {
        float v = get(player);
        if (v >= MAX_VALUE) {
            sync(player, EVENT_FULL);
            return false;
        }
        set(player, v + CELL_VALUE);
        sync(player, EVENT_REFILL);
        return true;
    }

    public static void reset(ServerPlayer player) {
        set(player, MAX_VALUE);
        sync(player, EVENT_NONE);
    }

    public static void sync(ServerPlayer player, byte eventType) {
        PacketDistributor.sendToPlayer(player, new PlateSyncPayload(get(player), eventType));
    }

    private static int cellIndex(float value) {
        // Counts the cells that are at least partly filled: 17 gives ceil(1.7) = 2, 20 gives 2,
        // and 0 gives 0.
        return (int)Math.ceil(value / CELL_VALUE);
    }
}
