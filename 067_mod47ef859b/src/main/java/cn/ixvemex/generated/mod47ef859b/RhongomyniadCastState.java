/*
 * Holds one cast's fixed setup (player, dimension, origin, yaw, pitch and beam length, all set
 * once in the constructor) plus mutable progress: tick age, a finished flag, a grace counter, an
 * unfrozen flag and per-entity frozen records keyed by UUID. Two helpers turn the stored angles
 * into unit vectors with one shared yaw mapping; one includes pitch and one is flattened to the
 * horizontal plane.
 */
package cn.ixvemex.generated.mod47ef859b;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceKey;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class RhongomyniadCastState {

    public static final int TOTAL_TICKS = 1182;
    public static final int GRACE_TICKS = 30;

    public final UUID playerId;
    public final ResourceKey<Level> dimension;
    public final Vec3 origin;
    public final float yaw;
    public final float pitch;

    public final double beamLength;

    /**
     * Immutable snapshot of one entity's position, three rotations and two boolean flags, all
     * fixed at construction.
     */
    public static class FrozenEntityRecord {
        public final Vec3 pos;
        public final float yRot;
        public final float xRot;
        public final float yHeadRot;
        public final boolean wasNoAi;
        public final boolean wasNoGravity;

        public FrozenEntityRecord(Vec3 pos, float yRot, float xRot,
                float yHeadRot, boolean wasNoAi, boolean wasNoGravity) {
            this.pos = pos;
            this.yRot = yRot;
            this.xRot = xRot;
            this.yHeadRot = yHeadRot;
            this.wasNoAi = wasNoAi;
            this.wasNoGravity = wasNoGravity;
        }
    }

    /**
     * A ConcurrentHashMap, so iterating it while entries are added or removed does not throw.
     */
    public final Map<UUID, FrozenEntityRecord> frozenEntities = new ConcurrentHashMap<>();

    public boolean entitiesUnfrozen = false;

    public int tickAge = 0;
    public boolean finished = false;
    public int graceRemaining = 0;

    public RhongomyniadCastState(UUID playerId, ResourceKey<Level> dimension,
            Vec3 origin, float yaw, float pitch, double beamLength) {
        this.playerId = playerId;
        this.dimension = dimension;
        this.origin = origin;
        this.yaw = yaw;
        this.pitch = pitch;
        this.beamLength = beamLength;
    }

    /**
     * Pitch is not clamped here, unlike the shield normal. Yaw 180 with pitch 0 gives (0, 0, -1),
     * and pitch 90 gives about (0, -1, 0).
     */
    public Vec3 getBeamDirection() {
        float pitchRad = pitch * Mth.DEG_TO_RAD;
        float yawRad = -yaw * Mth.DEG_TO_RAD;
        float cosYaw = Mth.cos(yawRad);
        float sinYaw = Mth.sin(yawRad);
        float cosPitch = Mth.cos(pitchRad);
        float sinPitch = Mth.sin(pitchRad);
        return new Vec3(sinYaw * cosPitch, -sinPitch, cosYaw * cosPitch).normalize();
    }

    /**
     * Uses the same yaw mapping with pitch dropped, so the result stays level however far the beam
     * tilts.
     */
    public Vec3 getHorizontalForward() {
        float yawRad = -yaw * Mth.DEG_TO_RAD;
        return new Vec3(Mth.sin(yawRad), 0.0, Mth.cos(yawRad)).normalize();
    }
}
