/*
 * Holds one cast's data. This includes fixed inputs captured at start, a shot list built from the
 * seed with its impact ordering, and the counters and flags that BabylonDominionManager's tick
 * advances. It also keeps the UUID sets of entities frozen by this cast.
 */
package cn.ixvemex.generated.mod47ef859b;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class BabylonDominionState {
    public final UUID playerId;
    public final ResourceKey<Level> dimension;
    public final long seed;
    public final Vec3 origin;
    public final Vec3 targetCenter;
    public final float yaw;
    public final float pitch;
    public final List<BabylonDominionData.VaultShot> shots;
    /**
     * Indices into shots, walked in order through nextImpactCursor.
     */
    public final int[] impactOrder;
    /**
     * Counts ticks advanced by the manager. The cast ends when it reaches 360.
     */
    public int tick = 0;
    public int nextImpactCursor = 0;
    public boolean frozenReleased = false;
    public boolean zenithBlastTriggered = false;
    public boolean finished = false;
    /**
     * UUIDs whose AI or gravity this cast switched off. The sets are cleared on release.
     */
    public final Set<UUID> frozenMobs = new HashSet<>();
    public final Set<UUID> frozenNoGravity = new HashSet<>();

    public BabylonDominionState(
            UUID playerId,
            ResourceKey<Level> dimension,
            long seed,
            Vec3 origin,
            Vec3 targetCenter,
            float yaw,
            float pitch
    ) {
        this.playerId = playerId;
        this.dimension = dimension;
        this.seed = seed;
        this.origin = origin;
        this.targetCenter = targetCenter;
        this.yaw = yaw;
        this.pitch = pitch;
        // Both lists are built once here and never rebuilt, so the shot order is fixed for the
        // whole cast.
        this.shots = BabylonDominionData.generateVault(seed, origin, targetCenter, yaw);
        this.impactOrder = BabylonDominionData.sortIndicesByImpact(shots);
    }

    /**
     * Converts ticks to seconds at 20 per tick; for example, tick 254 gives 12.7.
     */
    public double elapsedSec() {
        return tick / 20.0;
    }
}
