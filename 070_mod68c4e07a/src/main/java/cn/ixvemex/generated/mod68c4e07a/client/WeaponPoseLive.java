/*
 * Holds, per entity id, a pose that is being edited, so rendering can use it ahead of the stored
 * pose. put, get and remove work on a concurrent map. confirm and remove both just drop the entry,
 * and clearAll empties the map.
 */
package cn.ixvemex.generated.mod68c4e07a.client;

import cn.ixvemex.generated.mod68c4e07a.pose.WeaponPoseData;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 客户端"编辑中的武器姿态"：渲染时优先于 WeaponPoseHolder 中的姿态，从而调整时实时反映在手上。
 */
public final class WeaponPoseLive {

    private WeaponPoseLive() {
    }

    /** entityId → 正在编辑的武器姿态。 */
    private static final Map<Integer, WeaponPoseData> OVERRIDES = new ConcurrentHashMap<>();

    public static void put(int entityId, WeaponPoseData pose) {
        OVERRIDES.put(entityId, pose);
    }

    public static WeaponPoseData get(int entityId) {
        return OVERRIDES.get(entityId);
    }

    public static void remove(int entityId) {
        OVERRIDES.remove(entityId);
    }

    /** 确认姿态：清编辑值，后续渲染回落到 WeaponPoseHolder 中的姿态。 */
    public static void confirm(int entityId) {
        OVERRIDES.remove(entityId);
    }

    public static void clearAll() {
        OVERRIDES.clear();
    }
}
