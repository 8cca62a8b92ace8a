/*
 * Visits block columns around an origin in square rings of growing (nearest) or shrinking
 * (farthest) Chebyshev radius, passing each in-range cell to a Visitor until one accepts it. Ring
 * offsets are built once per radius and cached. Because rings are taken whole, a corner like (3,3)
 * at 4.24 is visited before (4,0) at 4.0.
 */
package cn.ixvemex.generated.twixxelsstalkerltwix.entity.ai;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;

public final class RadialScan {

    public static final double MAX_RADIUS = 64.0;

    /**
     * Holds rings 0 to 64 (ceil(64) + 1 slots); larger radii are rebuilt on every call.
     */
    private static final int[][][] RING_CACHE = new int[Mth.m_14165_(64.0) + 1][][];

    private RadialScan() {
    }

    public static boolean nearest(Level level, BlockPos origin, double minDist, double maxDist, Visitor visitor) {
        // E.g. minDist 3, maxDist 64 gives rings 3 to 64; ring radii are capped at 64 whatever
        // maxDist is.
        int maxR = Mth.m_14165_(Math.min(maxDist, 64.0));
        int minR = Math.max(1, Mth.m_14107_(minDist));
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int r = minR; r <= maxR; ++r) {
            int[][] ring;
            for (int[] cell : ring = RadialScan.ring(r)) {
                int x = origin.m_123341_() + cell[0];
                int z = origin.m_123343_() + cell[1];
                double distance = Math.sqrt(cell[0] * cell[0] + cell[1] * cell[1]);
                // Cells outside [minDist, maxDist] or rejected by the level check at origin height
                // are skipped before the visitor sees them.
                if (distance < minDist || distance > maxDist || !level.m_46805_(cursor.m_122178_(x, origin.m_123342_(), z)) || !visitor.visit(x, z, distance)) continue;
                return true;
            }
        }
        return false;
    }

    public static boolean farthest(Level level, BlockPos origin, double minDist, double maxDist, Visitor visitor) {
        int maxR = Mth.m_14165_(Math.min(maxDist, 64.0));
        int minR = Math.max(1, Mth.m_14107_(minDist));
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // Same filtering as nearest(), but outer rings first and each ring from its farthest cell
        // inward.
        for (int r = maxR; r >= minR; --r) {
            int[][] ring;
            for (int i = (ring = RadialScan.ring(r)).length - 1; i >= 0; --i) {
                int[] cell = ring[i];
                int x = origin.m_123341_() + cell[0];
                int z = origin.m_123343_() + cell[1];
                double distance = Math.sqrt(cell[0] * cell[0] + cell[1] * cell[1]);
                if (distance < minDist || distance > maxDist || !level.m_46805_(cursor.m_122178_(x, origin.m_123342_(), z)) || !visitor.visit(x, z, distance)) continue;
                return true;
            }
        }
        return false;
    }

    // Cells on the square ring at Chebyshev distance r, sorted by Euclidean distance; cached up to MAX_RADIUS.
    private static int[][] ring(int r) {
        if (r >= 0 && r < RING_CACHE.length) {
            int[][] cached = RING_CACHE[r];
            if (cached != null) {
                return cached;
            }
        }
        // Ring r ≥ 1 has 8r cells (r=1 → 8); r=0 is just the origin. The sort is stable, so equal
        // distances keep dx-then-dz order.
        List<int[]> cells = new ArrayList<int[]>(8 * Math.max(r, 1));
        for (int dx = -r; dx <= r; ++dx) {
            for (int dz = -r; dz <= r; ++dz) {
                if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
                cells.add(new int[]{dx, dz});
            }
        }
        cells.sort(Comparator.comparingInt(cell -> cell[0] * cell[0] + cell[1] * cell[1]));
        int[][] result = cells.toArray(new int[0][]);
        if (r >= 0 && r < RING_CACHE.length) {
            RadialScan.RING_CACHE[r] = result;
        }
        return result;
    }

    /**
     * Returning true stops the scan and makes nearest() or farthest() return true.
     */
    @FunctionalInterface
    public static interface Visitor {
        public boolean visit(int x, int z, double distance);
    }
}
