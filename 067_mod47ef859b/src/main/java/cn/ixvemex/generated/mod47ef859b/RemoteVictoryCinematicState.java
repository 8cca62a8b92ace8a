/*
 * Holds one player's cinematic cast session. The constructor captures who cast, in which
 * dimension, from where, facing which way, with which hand, slot, item and strength profile, and
 * all of these stay final. The public counters and flags below are changed in place as the session
 * runs, and frozenEntities collects records keyed by entity UUID.
 */
package cn.ixvemex.generated.mod47ef859b;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Per-player remote victory cinematic session data.
 */
public class RemoteVictoryCinematicState {

    public static final int TOTAL_TICKS = 928;
    public static final int GRACE_TICKS = 40;

    public final UUID playerId;
    public final ResourceKey<Level> dimension;
    public final Vec3 origin;
    public final float yaw;
    public final float pitch;
    public final InteractionHand hand;
    public final int castSlot;
    public final Item sourceItem;
    /**
     * Stored as the exact reference passed in; the constructor makes no copy.
     */
    public final ItemStack sourceStackRef;
    public final RemoteVictoryStrength.Profile profile;

    /**
     * These progress fields start at zero or false, and whatever drives the session reads and
     * writes them directly.
     */
    public int tickAge = 0;
    public boolean finished = false;
    public int graceRemaining = 0;
    public boolean entitiesUnfrozen = false;
    public boolean mediumCostApplied = false;

    /** Frozen entity records: entityId -> FrozenEntityRecord */
    public final Map<UUID, RhongomyniadCastState.FrozenEntityRecord> frozenEntities = new HashMap<>();

    public RemoteVictoryCinematicState(UUID playerId, ResourceKey<Level> dimension,
            Vec3 origin, float yaw, float pitch,
            InteractionHand hand, int castSlot,
            Item sourceItem, ItemStack sourceStackRef,
            RemoteVictoryStrength.Profile profile) {
        this.playerId = playerId;
        this.dimension = dimension;
        this.origin = origin;
        this.yaw = yaw;
        this.pitch = pitch;
        this.hand = hand;
        this.castSlot = castSlot;
        this.sourceItem = sourceItem;
        this.sourceStackRef = sourceStackRef;
        this.profile = profile;
    }

    /**
     * Compute beam direction from the cast yaw and pitch.
     */
    public Vec3 getBeamDirection() {
        // Converts the cast yaw and pitch from degrees into a unit vector. Yaw 0 with pitch 0
        // gives (0, 0, 1), yaw 90 gives (-1, 0, 0), and pitch 90 gives (0, -1, 0), so a positive
        // pitch points downward.
        float pitchRad = pitch * Mth.DEG_TO_RAD;
        float yawRad = -yaw * Mth.DEG_TO_RAD;
        float cosYaw = Mth.cos(yawRad);
        float sinYaw = Mth.sin(yawRad);
        float cosPitch = Mth.cos(pitchRad);
        float sinPitch = Mth.sin(pitchRad);
        return new Vec3(sinYaw * cosPitch, -sinPitch, cosYaw * cosPitch).normalize();
    }
}
