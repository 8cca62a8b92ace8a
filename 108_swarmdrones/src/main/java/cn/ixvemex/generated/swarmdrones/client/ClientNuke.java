/*
 * Stores five nuke tier values and a terrain flag pushed by apply. tier clamps a stored value to
 * its kind's ladder, and tierValue turns that tier into the ladder's stat.
 */
package cn.ixvemex.generated.swarmdrones.client;

import cn.ixvemex.generated.swarmdrones.nuke.NukeKind;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Client-side cache of the synced nuclear upgrade tiers.
 */
@OnlyIn(Dist.CLIENT)
public final class ClientNuke {

    /**
     * The array is indexed by enum ordinal, so its size follows NukeKind. Slots that apply never
     * writes stay 0.
     */
    private static final int[] TIERS = new int[NukeKind.values().length];
    /** Default: on, until a loadout arrives. */
    private static boolean terrainAllowed = true;
    /**
     * This stays false until the first apply. Callers can use it to tell defaults apart from
     * synced data.
     */
    private static boolean received;

    private ClientNuke() {}

    public static void apply(int range, int damage, int terrain, int shockwave, int ember,
            boolean allowTerrain) {
        TIERS[NukeKind.RANGE.ordinal()] = range;
        TIERS[NukeKind.DAMAGE.ordinal()] = damage;
        TIERS[NukeKind.TERRAIN.ordinal()] = terrain;
        TIERS[NukeKind.SHOCKWAVE.ordinal()] = shockwave;
        TIERS[NukeKind.EMBER.ordinal()] = ember;
        terrainAllowed = allowTerrain;
        received = true;
    }

    public static boolean terrainAllowed() {
        return terrainAllowed;
    }

    public static boolean received() {
        return received;
    }

    /** Synced tier index, clamped to the kind's ladder. */
    public static int tier(NukeKind kind) {
        if (kind == null) {
            return 0;
        }
        // The stored value is clamped on read, so a synced index outside the ladder cannot go past
        // the array's bounds.
        return NukeKind.clampTier(TIERS[kind.ordinal()], kind.ladder());
    }

    /** Stat value at the current tier. */
    public static int tierValue(NukeKind kind) {
        if (kind == null) {
            // A null kind gets 100 rather than a ladder lookup.
            return 100;
        }
        int[] ladder = kind.ladder();
        return ladder[NukeKind.clampTier(tier(kind), ladder)];
    }
}
