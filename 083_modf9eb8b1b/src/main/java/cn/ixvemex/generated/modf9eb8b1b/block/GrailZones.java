package cn.ixvemex.generated.modf9eb8b1b.block;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * Registry of live grail positions per dimension, so proximity can be tested
 * against the known grails instead of scanning blocks. Entries are removed when
 * the block entity is removed.
 */
public final class GrailZones {
    private GrailZones() {}

    /**
     * Concurrent map and key sets, so adds, removes and lookups can interleave without a
     * ConcurrentModificationException while a set is being iterated.
     */
    private static final Map<ResourceKey<Level>, Set<BlockPos>> ZONES = new ConcurrentHashMap<>();

    public static void add(Level level, BlockPos pos) {
        // The position is stored as an immutable copy, so a mutable BlockPos changed later by its
        // owner cannot corrupt the set.
        ZONES.computeIfAbsent(level.dimension(), d -> ConcurrentHashMap.newKeySet()).add(pos.immutable());
    }

    /**
     * The dimension is not known here, so the position is removed from every dimension. A grail at
     * the same coordinates in another dimension is dropped too.
     */
    public static void remove(BlockPos pos) {
        for (Set<BlockPos> set : ZONES.values()) {
            set.remove(pos);
        }
    }

    /** True if any tracked grail sits within 32 blocks (Chebyshev) of center. */
    public static boolean nearGrail(Level level, BlockPos center) {
        Set<BlockPos> set = ZONES.get(level.dimension());
        if (set == null || set.isEmpty()) {
            return false;
        }
        for (BlockPos g : set) {
            // The test is inclusive, so a grail exactly 32 blocks away on each axis still counts.
            // A grail 33 blocks away on any single axis does not.
            if (Math.abs(g.getX() - center.getX()) <= 32
                    && Math.abs(g.getY() - center.getY()) <= 32
                    && Math.abs(g.getZ() - center.getZ()) <= 32) {
                return true;
            }
        }
        return false;
    }

    /** Drops every tracked position. */
    public static void clear() {
        ZONES.clear();
    }
}
