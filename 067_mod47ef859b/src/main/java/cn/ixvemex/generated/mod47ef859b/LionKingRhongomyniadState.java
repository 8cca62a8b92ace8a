/*
 * Holds one cast's fixed inputs, captured at start, together with the counters the manager changes
 * each tick. Casts run for TOTAL_TICKS, then stay finished for GRACE_TICKS. frozenEntities stores
 * each frozen entity's original pose and flags for later restoration.
 */
package cn.ixvemex.generated.mod47ef859b;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class LionKingRhongomyniadState {

    public static final int TOTAL_TICKS = 738;
    public static final int GRACE_TICKS = 40;

    public final UUID playerId;
    public final ResourceKey<Level> dimension;
    public final Vec3 origin;
    public final Vec3 targetCenter;
    public final float yaw;
    public final float pitch;

    public int tickAge = 0;
    public boolean finished = false;
    /**
     * Set to GRACE_TICKS when the cast finishes and counted down once per tick until the entry is
     * removed.
     */
    public int graceRemaining = 0;
    public boolean entitiesUnfrozen = false;

    public final Map<UUID, RhongomyniadCastState.FrozenEntityRecord> frozenEntities = new HashMap<>();

    public LionKingRhongomyniadState(UUID playerId, ResourceKey<Level> dimension, Vec3 origin, Vec3 targetCenter, float yaw, float pitch) {
        this.playerId = playerId;
        this.dimension = dimension;
        this.origin = origin;
        this.targetCenter = targetCenter;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    /**
     * Uses the same yaw convention as the target fallback: yaw 0 faces +Z and yaw 90 faces -X.
     */
    public Vec3 getHorizontalForward() {
        float yawRad = -yaw * Mth.DEG_TO_RAD;
        return new Vec3(Mth.sin(yawRad), 0.0D, Mth.cos(yawRad)).normalize();
    }
}
