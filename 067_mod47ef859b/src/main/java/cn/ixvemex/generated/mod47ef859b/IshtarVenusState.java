/*
 * Holds the data for one player's cast: identity fields fixed at construction, mutable progress
 * flags and a cursor, and a map of frozen entities keyed by UUID. The tick constants mark phases
 * on a 684-tick timeline, and getCasterYOffset turns the current tick into a hover height using
 * smooth.
 */
package cn.ixvemex.generated.mod47ef859b;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class IshtarVenusState {
    public static final int TOTAL_TICKS = 684;
    /**
     * The phase ticks work out to 465, 535, 569 and 642, so they occur in that order, all before
     * TOTAL_TICKS at 684.
     */
    public static final int FIRE_START_TICK = 345 + 120;
    public static final int IMPACT_START_TICK = 665 - 130;
    public static final int FIREBALL_START_TICK = IMPACT_START_TICK + 34;
    public static final int AFTERMATH_TICK = FIREBALL_START_TICK + 73;
    public static final double HOVER_HEIGHT = 28.0D;

    public final UUID playerId;
    public final ResourceKey<Level> dimension;
    public final Vec3 origin;
    public final Vec3 targetCenter;
    public final float yaw;
    public final float pitch;
    public int tick = 0;
    public boolean finished = false;
    public boolean initialImpactDone = false;
    public boolean fireballDetonationDone = false;
    public int carvedShellCursor = 0;
    public final Map<UUID, FrozenEntityData> frozenEntities = new HashMap<>();

    public IshtarVenusState(UUID playerId, ResourceKey<Level> dimension, Vec3 origin, Vec3 targetCenter, float yaw, float pitch) {
        this.playerId = playerId;
        this.dimension = dimension;
        this.origin = origin;
        this.targetCenter = targetCenter;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public double getCasterYOffset() {
        // Converts ticks to seconds at 20 per second. The rise eases in over the first 2.8 s and
        // the descent runs from 32 s to 34.05 s (ticks 640 to 681). Example: tick 28 gives t = 1.4
        // and up = 0.5, so the height is 14 plus a wave of about 0.13.
        double t = this.tick / 20.0D;
        double up = smooth(t, 0.0D, 2.8D);
        double down = 1.0D - smooth(t, 32.0D, 34.05D);
        // The wave is scaled by up and down, so it fades with the hover and is zero before the
        // rise and after the descent.
        double hoverWave = Math.sin(t * 1.8D) * 0.45D * up * down;
        return HOVER_HEIGHT * up * down + hoverWave;
    }

    private static double smooth(double t, double a, double b) {
        // Treats an empty or reversed range as an already finished step.
        if (b <= a) return 1.0D;
        double x = Math.max(0.0D, Math.min(1.0D, (t - a) / (b - a)));
        // Smoothstep 3x² − 2x³ on x clamped to 0..1, which gives zero slope at both ends.
        return x * x * (3.0D - 2.0D * x);
    }

    /**
     * Captures an entity's position, rotation and its noAi and noGravity flags as they were when
     * it was frozen.
     */
    public static class FrozenEntityData {
        public final Vec3 pos;
        public final float yRot;
        public final float xRot;
        public final boolean hadNoAi;
        public final boolean hadNoGravity;

        public FrozenEntityData(Vec3 pos, float yRot, float xRot, boolean hadNoAi, boolean hadNoGravity) {
            this.pos = pos;
            this.yRot = yRot;
            this.xRot = xRot;
            this.hadNoAi = hadNoAi;
            this.hadNoGravity = hadNoGravity;
        }
    }
}
