/*
 * Holds one cast's fixed parameters and its changing phase counters. The manager's tick loop
 * advances tick and sets the flags, and the query methods derive cutscene and domain status from
 * them.
 */
package cn.ixvemex.generated.mod47ef859b;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class UbwState {
    public static final int CUTSCENE_TICKS = 792;           // 39.6 s — 施放演出（玩家定身）
    public static final int WORLD_REVEAL_TICK = 716;        // 35.8 s — 世界顯現，釋放凍結實體
    public static final int DOMAIN_DURATION_TICKS = 900;    // 45 s — 固有結界持續時間
    public static final int COLLAPSE_TICKS = 40;            // 2 s  — 結界收回
    /**
     * 792 + 900 = 1692 ticks.
     */
    public static final int TOTAL_END_TICK = CUTSCENE_TICKS + DOMAIN_DURATION_TICKS; // 84.6 s — 開始收回

    public final UUID playerId;
    public final ResourceKey<Level> dimension;
    public final Vec3 origin;
    public final float yaw;
    public final float pitch;

    /**
     * Counts ticks through the cutscene and the domain, and stops advancing once collapsing is
     * set.
     */
    public int tick = 0;
    public boolean cutsceneDone = false;
    public boolean collapsing = false;
    public int collapseTick = 0;
    public boolean finished = false;
    /**
     * Maps each entity's UUID to its captured pose and original flags; the map is emptied at the
     * reveal tick or when the cast ends.
     */
    public final Map<UUID, IshtarVenusState.FrozenEntityData> frozenEntities = new HashMap<>();

    public UbwState(UUID playerId, ResourceKey<Level> dimension, Vec3 origin, float yaw, float pitch) {
        this.playerId = playerId;
        this.dimension = dimension;
        this.origin = origin;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    /**
     * The tick bound ends the cutscene even before cutsceneDone is set.
     */
    public boolean isInCutscene() { return !finished && !collapsing && !cutsceneDone && tick < CUTSCENE_TICKS; }

    public boolean isInActiveDomain() {
        return !finished && !collapsing && cutsceneDone;
    }

    /**
     * For example, at tick 1000, 1692 − 1000 = 692 ticks remain.
     */
    public int domainRemainingTicks() {
        if (!isInActiveDomain()) return 0;
        return Math.max(0, TOTAL_END_TICK - tick);
    }
}
