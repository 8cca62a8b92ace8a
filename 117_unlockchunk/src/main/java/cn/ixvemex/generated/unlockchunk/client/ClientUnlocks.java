/*
 * Holds the client's copy of claim state: two sets of packed chunk longs and the active perk.
 * Every access goes through static synchronized methods that share the class lock. replace and
 * clear swap or reset everything under the lock and bump version, so a reader can detect any
 * change by comparing the number. Snapshots are new HashSets, so callers can iterate them without
 * holding the lock.
 */
package cn.ixvemex.generated.unlockchunk.client;

import cn.ixvemex.generated.unlockchunk.ChunkSpecials;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** Client-side copy of the claimed chunks. */
public final class ClientUnlocks {
    private ClientUnlocks() {}

    /** Every chunk the world has unlocked. */
    private static final Set<Long> ALL = new HashSet<>();
    /** The local player's own purchases. */
    private static final Set<Long> MINE = new HashSet<>();

    /** Active perk, used for the sell-value readout. */
    private static ChunkSpecials.Bonus bonus = ChunkSpecials.Bonus.NONE;

    /** Bumped on every change. */
    private static long version = 0;

    /**
     * Replaces the whole contents rather than merging; duplicate entries in the arrays collapse,
     * and a null bonus becomes NONE.
     */
    public static synchronized void replace(long[] owned, long[] mine,
                                            ChunkSpecials.Bonus newBonus) {
        ALL.clear();
        Arrays.stream(owned).forEach(ALL::add);
        MINE.clear();
        Arrays.stream(mine).forEach(MINE::add);
        bonus = newBonus == null ? ChunkSpecials.Bonus.NONE : newBonus;
        version++;
    }

    public static synchronized void clear() {
        ALL.clear();
        MINE.clear();
        bonus = ChunkSpecials.Bonus.NONE;
        version++;
    }

    public static synchronized ChunkSpecials.Bonus bonus() {
        return bonus;
    }

    public static synchronized long version() {
        return version;
    }

    public static synchronized boolean isClaimed(long packedChunk) {
        // MINE is checked too, so a chunk listed only in mine still counts as claimed.
        return ALL.contains(packedChunk) || MINE.contains(packedChunk);
    }

    public static synchronized boolean isMine(long packedChunk) {
        return MINE.contains(packedChunk);
    }

    public static synchronized Set<Long> snapshotAll() {
        return new HashSet<>(ALL);
    }

    public static synchronized Set<Long> snapshotMine() {
        return new HashSet<>(MINE);
    }
}
