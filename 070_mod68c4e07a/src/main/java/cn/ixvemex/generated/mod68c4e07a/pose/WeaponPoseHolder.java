/*
 * Keeps one mutable pose per UUID in a process-wide ConcurrentHashMap. store copies into the
 * existing entry, so any reference returned earlier by getOrCreate or peek sees later updates.
 * Storing an all-zero pose deletes the entry.
 */
package cn.ixvemex.generated.mod68c4e07a.pose;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

/**
 * 按 UUID 保存武器姿态。
 */
public final class WeaponPoseHolder {

    private WeaponPoseHolder() {}

    private static final Map<UUID, WeaponPoseData> POSES = new ConcurrentHashMap<>();

    /** 找不到时返回 {@code null}。 */
    @Nullable
    public static WeaponPoseData peek(@Nullable UUID uuid) {
        return uuid == null ? null : POSES.get(uuid);
    }

    public static WeaponPoseData getOrCreate(UUID uuid) {
        // ConcurrentHashMap rejects null keys, so a null uuid throws NullPointerException here,
        // unlike peek and remove.
        return POSES.computeIfAbsent(uuid, id -> new WeaponPoseData());
    }

    /**
     * 复制进已保存的姿态；全零时移除该条目并返回 {@code null}。
     */
    @Nullable
    public static WeaponPoseData store(UUID uuid, @Nullable WeaponPoseData data) {
        if (uuid == null || data == null) {
            return null;
        }
        if (data.isZero()) {
            POSES.remove(uuid);
            return null;
        }
        // The values are copied rather than the caller's object being kept, so later changes to
        // data do not reach the map.
        WeaponPoseData pose = getOrCreate(uuid);
        pose.copyFrom(data);
        return pose;
    }

    public static void remove(UUID uuid) {
        if (uuid != null) {
            POSES.remove(uuid);
        }
    }

    public static void clear() {
        POSES.clear();
    }

}
