/*
 * Holds one player's cinematic beam state: fixed origin, view angles and beam length, plus mutable
 * age, grace and finish flags and the entities frozen during it. The two direction methods turn
 * the stored yaw and pitch in degrees into unit vectors.
 */
package cn.ixvemex.generated.mod47ef859b;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceKey;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class EaCinematicState {
    public final UUID playerId;
    public final ResourceKey<Level> dimension;
    public final Vec3 origin;
    public final float yaw;
    public final float pitch;
    public final double beamLength;
    /**
     * Concurrent map keyed by entity UUID.
     */
    public final Map<UUID, RhongomyniadCastState.FrozenEntityRecord> frozenEntities = new ConcurrentHashMap<>();
    public boolean entitiesUnfrozen = false;
    public int tickAge = 0;
    public boolean finished = false;
    public int graceRemaining = 0;

    public static final int TOTAL_TICKS = 832;
    public static final int GRACE_TICKS = 30;

    public EaCinematicState(UUID playerId, ResourceKey<Level> dimension, Vec3 origin, float yaw, float pitch, double beamLength) {
        this.playerId = playerId;
        this.dimension = dimension;
        this.origin = origin;
        this.yaw = yaw;
        this.pitch = pitch;
        this.beamLength = beamLength;
    }

    public Vec3 getBeamDirection() {
        // 0.017453292 is π/180, converting degrees to radians. With Minecraft's angle convention,
        // yaw 0 and pitch 0 give (0,0,1), and pitch 90 gives straight down (0,-1,0).
        float yawRad = -yaw * 0.017453292f;
        float pitchRad = pitch * 0.017453292f;
        float cosYaw = Mth.cos(yawRad);
        float sinYaw = Mth.sin(yawRad);
        float cosPitch = Mth.cos(pitchRad);
        float sinPitch = Mth.sin(pitchRad);
        return new Vec3(sinYaw * cosPitch, -sinPitch, cosYaw * cosPitch).normalize();
    }

    /**
     * Same yaw conversion with pitch ignored, so the result is always level.
     */
    public Vec3 getHorizontalForward() {
        float yawRad = -yaw * 0.017453292f;
        return new Vec3(Mth.sin(yawRad), 0.0, Mth.cos(yawRad)).normalize();
    }
}
