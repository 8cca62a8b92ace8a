/*
 * Stores the latest breath path received for each caster entity id, stamped with wall-clock
 * arrival time. It hands out only the snapshots still young enough.
 */
package cn.ixvemex.generated.eschatondragon;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.phys.Vec3;

public final class EschatonBreathSync {
    public record Snapshot(int casterId, Vec3 origin, List<Vec3> trunk, List<Vec3> branches, Vec3 hitNormal, float sizeScale, long receivedAtMillis) {
    }

    /**
     * Concurrent map, so apply and active can run from different threads.
     */
    private static final Map<Integer, Snapshot> LATEST = new ConcurrentHashMap<>();

    private EschatonBreathSync() {
    }

    public static void apply(int casterId, float x, float y, float z, float sizeScale, List<Vec3> trunk, List<Vec3> branches, float normalX, float normalY, float normalZ) {
        // A newer packet from the same caster replaces the older snapshot.
        LATEST.put(casterId, new Snapshot(casterId, new Vec3(x, y, z), trunk, branches, new Vec3(normalX, normalY, normalZ), sizeScale, System.currentTimeMillis()));
    }

    public static java.util.Collection<Snapshot> active(long nowMillis, long maxAgeMillis) {
        // Stale snapshots are removed from the shared map itself, and the live values view is
        // returned.
        LATEST.values().removeIf(snapshot -> nowMillis - snapshot.receivedAtMillis() > maxAgeMillis);
        return LATEST.values();
    }
}
