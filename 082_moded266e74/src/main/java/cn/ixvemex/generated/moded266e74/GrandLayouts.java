/*
 * Builds one plan per kind, seed and entry rise and shares it among every piece of that landmark,
 * so each cell does not rebuild it. The cache holds at most 8 plans and evicts the least recently
 * used. Both get methods are synchronized, so lookup, build and eviction happen under one lock.
 */
package cn.ixvemex.generated.moded266e74;

import java.util.LinkedHashMap;
import java.util.Map;

/** 大构底图缓存：同一方案的各分片共用一份内存计划。 */
public final class GrandLayouts {
    /**
     * The access-ordered map keeps the least recently used key first in iteration, which is the
     * entry the eviction below removes.
     */
    private static final Map<Key, GrandPlan> CACHE =
            new LinkedHashMap<>(8, 0.75f, true);

    private GrandLayouts() {}

    /**
     * Inclusive local bounds around the origin. The KNIGHT top equals rise. TOWER and any other
     * kind throw.
     */
    public static GrandPlan.Box bounds(RenewedLandmarkPiece.Kind kind, int rise) {
        return switch (kind) {
            case MAZE -> new GrandPlan.Box(-78, -74, -78, 78, 7, 78);
            case KNIGHT -> new GrandPlan.Box(-112, -110, -112, 111, rise, 111);
            case YETI -> new GrandPlan.Box(-112, -92, -112, 111, 95, 111);
            case TOWER -> throw new IllegalArgumentException("恶魂高塔已恢复原生结构");
            default -> throw new IllegalArgumentException("未重构的建筑：" + kind);
        };
    }

    public static synchronized GrandPlan get(RenewedLandmarkPiece.Kind kind, long seed) {
        return get(kind, seed, 0);
    }

    public static synchronized GrandPlan get(RenewedLandmarkPiece.Kind kind, long seed, int entryRise) {
        Key key = new Key(kind, seed, entryRise);
        GrandPlan plan = CACHE.get(key);
        if (plan != null) return plan;
        plan = switch (kind) {
            case MAZE -> GrandMazeLayout.create(seed);
            case KNIGHT -> GrandKnightLayout.create(seed, entryRise);
            case YETI -> GrandYetiLayout.create(seed);
            case TOWER -> throw new IllegalArgumentException("恶魂高塔已恢复原生结构");
            default -> throw new IllegalArgumentException("未重构的建筑：" + kind);
        };
        // Once 8 plans are held, evicts the least recently used before inserting.
        if (CACHE.size() >= 8) CACHE.remove(CACHE.keySet().iterator().next());
        CACHE.put(key, plan);
        return plan;
    }

    /**
     * Keys compare by value, so different entry rises give different cached plans.
     */
    private record Key(RenewedLandmarkPiece.Kind kind, long seed, int entryRise) {}
}
