/*
 * Holds the state of one cinematic beam cast: who cast it, in which dimension, and the origin,
 * yaw, pitch and beam length fixed at construction. It also holds the mutable progress fields
 * (tick counter, finished flag, grace countdown, unfreeze flag), which are public and advanced by
 * other code. frozenEntities maps entity UUIDs to their frozen records. getBeamDirection turns the
 * stored angles into a unit vector.
 */
package cn.ixvemex.generated.mod47ef859b;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ExcaliburCinematicState {
    public static final double TOTAL_DURATION_SEC = 44.14d;
    /**
     * 44.14 s at 20 ticks per second is 882.8 ticks, rounded up here to 883.
     */
    public static final int TOTAL_TICKS = 883;
    // 结束后额外的宽限时长 (tick)，约 1.5s
    public static final int GRACE_TICKS = 30;

    public final UUID playerId;
    public final ResourceKey<Level> dimension;
    public final Vec3 origin;
    public final float yaw;
    public final float pitch;
    public final double beamLength;

    // 独立计时器
    public int tickAge = 0;

    // 结束状态
    public boolean finished = false;
    public int graceRemaining = 0;
    public boolean entitiesUnfrozen = false;
    public final Map<UUID, RhongomyniadCastState.FrozenEntityRecord> frozenEntities = new HashMap<>();

    public ExcaliburCinematicState(UUID playerId, ResourceKey<Level> dimension, Vec3 origin,
            float yaw, float pitch, double beamLength) {
        this.playerId = playerId;
        this.dimension = dimension;
        this.origin = origin;
        this.yaw = yaw;
        this.pitch = pitch;
        this.beamLength = beamLength;
    }

    /**
     * Positive pitch points down. Yaw 0 with pitch 0 gives (0, 0, 1), and pitch 90 gives (0, -1,
     * 0). The yaw is negated before the sine so the vector matches the entity's rotation
     * convention.
     */
    public Vec3 getBeamDirection() {
        float pitchRadians = pitch * Mth.DEG_TO_RAD;
        float yawRadians = -yaw * Mth.DEG_TO_RAD;
        float yawCos = Mth.cos(yawRadians);
        float yawSin = Mth.sin(yawRadians);
        float pitchCos = Mth.cos(pitchRadians);
        float pitchSin = Mth.sin(pitchRadians);
        return new Vec3((double) (yawSin * pitchCos), (double) -pitchSin, (double) (yawCos * pitchCos))
                .normalize();
    }
}
