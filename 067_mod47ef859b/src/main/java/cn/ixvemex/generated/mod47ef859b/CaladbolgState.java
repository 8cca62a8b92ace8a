/*
 * Holds the record for one launch: who fired it, in which dimension, from where, toward which
 * center and at what yaw and pitch. A mutable tick counter and stage flags mark which parts of the
 * timeline have already run. The constants are tick positions within a 460-tick span.
 */
package cn.ixvemex.generated.mod47ef859b;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** 单次发射的状态：时间轴档位与各阶段进度标记。 */
public final class CaladbolgState {

    public static final int TOTAL_TICKS = 460;
    public static final int RELEASE_TICK = 252;
    public static final int IMPACT_TICK = 297;
    /**
     * Later stages are offsets from the impact tick: flash at 297+16=313, detonation at 297+23=320
     * and aftermath at 297+129=426, all before TOTAL_TICKS.
     */
    public static final int FLASH_TICK = IMPACT_TICK + 16;
    public static final int DETONATION_TICK = IMPACT_TICK + 23;
    public static final int AFTERMATH_TICK = IMPACT_TICK + 129;

    public final UUID playerId;
    public final ResourceKey<Level> dimension;
    public final Vec3 origin;
    public final Vec3 targetCenter;
    public final float yaw;
    public final float pitch;
    public int tick = 0;
    public boolean finished = false;
    public boolean piercingImpactDone = false;
    public boolean detonationDone = false;
    public int carvedShellCursor = 0;

    /**
     * Keyed by entity UUID, so each entity has at most one frozen record per launch.
     */
    public final Map<UUID, IshtarVenusState.FrozenEntityData> frozenEntities = new HashMap<>();

    public CaladbolgState(UUID playerId, ResourceKey<Level> dimension, Vec3 origin, Vec3 targetCenter,
                          float yaw, float pitch) {
        this.playerId = playerId;
        this.dimension = dimension;
        this.origin = origin;
        this.targetCenter = targetCenter;
        this.yaw = yaw;
        this.pitch = pitch;
    }
}
