/*
 * Carves a roughly spherical crater out of a level over many server ticks instead of in one go.
 * schedule clamps the radius to 4..24, fetches or builds a cached table of sphere offsets sorted
 * from the center outward, force-loads the chunks the crater spans and queues a Job. tick must be
 * called every server tick; it advances each job by a budget of offsets and releases its forced
 * chunks when the job ends or its level is gone. releaseChunks(level) and clear cancel jobs early
 * and also release their chunks. A coordinate hash roughens the crater edge so it is not a perfect
 * sphere.
 */
package cn.ixvemex.generated.swarmdrones.killstreak;

import cn.ixvemex.generated.swarmdrones.config.SwarmConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class NukeCraterJob {
    /**
     * At 24 a table holds every integer point of a 49-block cube lying in the sphere, roughly
     * 58,000 entries.
     */
    private static final int MAX_RADIUS = 24;
    /**
     * Keyed by clamped radius and shared by every job of that radius, so each table is built at
     * most once.
     */
    private static final Map<Integer, int[][]> TABLES = new HashMap<>();
    /**
     * Jobs in scheduling order; only tick, releaseChunks(level) and clear remove them.
     */
    private static final List<Job> JOBS = new ArrayList<>();

    private NukeCraterJob() {
    }

    public static void schedule(ServerLevel level, BlockPos center) {
        schedule(level, center, SwarmConfig.NUKE_CRATER_RADIUS.get());
    }

    public static void schedule(ServerLevel level, BlockPos center, int radius) {
        // Example: a configured radius of 40 becomes 24, and 2 becomes 4.
        int clamped = Mth.m_14045_(radius, 4, MAX_RADIUS);
        int[][] offsets = TABLES.computeIfAbsent(clamped, NukeCraterJob::buildOffsets);
        Set<Long> forced = forceChunks(level, center, clamped);
        JOBS.add(new Job(level, center, clamped, offsets, forced));
    }

    public static void tick(MinecraftServer server) {
        if (JOBS.isEmpty()) {
            return;
        }
        // The budget counts offsets visited, skipped ones included, never drops below 100 whatever
        // the setting, and each job gets the full budget every tick.
        int budget = Math.max(100, SwarmConfig.NUKE_CRATER_BLOCKS_PER_TICK.get());
        Iterator<Job> it = JOBS.iterator();
        while (it.hasNext()) {
            Job job = it.next();
            // If the server no longer returns this same level object for the job's dimension, the
            // job is dropped unfinished.
            if (server.m_129880_(job.level.m_46472_()) != job.level) {
                releaseChunks(job.level, job.forced);
                it.remove();
                continue;
            }
            if (job.step(budget)) {
                releaseChunks(job.level, job.forced);
                it.remove();
            }
        }
    }

    public static void releaseChunks(ServerLevel level) {
        Iterator<Job> it = JOBS.iterator();
        while (it.hasNext()) {
            Job job = it.next();
            if (job.level == level) {
                releaseChunks(level, job.forced);
                it.remove();
            }
        }
    }

    public static void clear() {
        for (Job job : JOBS) {
            releaseChunks(job.level, job.forced);
        }
        JOBS.clear();
    }

    private static void releaseChunks(ServerLevel level, Set<Long> forced) {
        if (forced.isEmpty()) {
            return;
        }
        for (long packed : forced) {
            ChunkPos cp = new ChunkPos(packed);
            // Exceptions are swallowed so one failing chunk does not stop the rest from being
            // released.
            try {
                level.m_8602_(cp.f_45578_, cp.f_45579_, false);
            } catch (Exception ignored) {
            }
        }
        // Emptying the set makes any later release of the same job a no-op.
        forced.clear();
    }

    /**
     * Only chunks not already force-loaded are forced and recorded, so releasing never unforces
     * chunks that were forced for other reasons.
     */
    private static Set<Long> forceChunks(ServerLevel level, BlockPos center, int radius) {
        Set<Long> forced = new HashSet<>();
        // Shifting right by 4 floors the division by 16, which also holds for negatives: x = -5
        // with radius 10 spans -15..5, giving chunks -1..0.
        int minChunkX = (center.m_123341_() - radius) >> 4;
        int maxChunkX = (center.m_123341_() + radius) >> 4;
        int minChunkZ = (center.m_123343_() - radius) >> 4;
        int maxChunkZ = (center.m_123343_() + radius) >> 4;
        for (int cx = minChunkX; cx <= maxChunkX; cx++) {
            for (int cz = minChunkZ; cz <= maxChunkZ; cz++) {
                if (level.m_8602_(cx, cz, true)) {
                    forced.add(ChunkPos.m_45589_(cx, cz));
                }
            }
        }
        return forced;
    }

    /** sphere offsets [dx, dy, dz, distSq] sorted near-to-far, full 3D scan */
    private static int[][] buildOffsets(int radius) {
        int limit = radius * radius;
        List<int[]> out = new ArrayList<>();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -radius; dy <= radius; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    int distSq = dx * dx + dy * dy + dz * dz;
                    if (distSq <= limit) {
                        out.add(new int[]{dx, dy, dz, distSq});
                    }
                }
            }
        }
        // Sorting by squared distance means a job stopped midway has already cleared the inner
        // part, and work spreads outward evenly.
        out.sort((left, right) -> Integer.compare(left[3], right[3]));
        return out.toArray(new int[0][]);
    }

    /**
     * Deterministic per-position hash whose multiplications wrap on overflow; the low 16 bits are
     * scaled into 0..1, so the same block always gets the same value.
     */
    private static float noise(int x, int y, int z) {
        int h = x * 374761393 + y * 668265263 + z * 1442695041;
        h = (h ^ (h >>> 13)) * 1274126177;
        h ^= (h >>> 16);
        return (h & 0xFFFF) / 65535F;
    }

    private static final class Job {
        private final ServerLevel level;
        private final BlockPos center;
        private final int radius;
        private final int[][] offsets;
        private final Set<Long> forced;
        /**
         * Position in offsets; kept between ticks so each step resumes where the last one stopped.
         */
        private int index;

        private Job(ServerLevel level, BlockPos center, int radius, int[][] offsets, Set<Long> forced) {
            this.level = level;
            this.center = center;
            this.radius = radius;
            this.offsets = offsets;
            this.forced = forced;
        }

        /**
         * Returns true once every offset has been processed, false when the budget ran out first.
         */
        private boolean step(int budget) {
            // Settings are read once per step, so a change takes effect from the next tick.
            boolean blockEntityProof = SwarmConfig.NUKE_BLOCK_ENTITY_PROOF.get();
            boolean skipFluids = SwarmConfig.NUKE_CRATER_SKIPS_FLUIDS.get();
            int minBuildHeight = level.m_141937_();
            int visited = 0;
            while (index < offsets.length) {
                if (visited >= budget) {
                    return false;
                }
                int[] off = offsets[index++];
                visited++;
                int x = center.m_123341_() + off[0];
                int y = center.m_123342_() + off[1];
                int z = center.m_123343_() + off[2];
                // Offsets outside the build height range are passed over but still cost budget.
                if (y < minBuildHeight || y > level.m_151558_() - 1) {
                    continue;
                }
                float n = noise(x, y, z);
                // The effective radius ranges from 0.85 to 1.0 times the radius: with radius 20, n
                // = 0 gives 17 and keeps offsets with distSq above 289, while n = 1 allows the
                // full 400.
                float effective = radius * (0.85F + 0.15F * n);
                if (off[3] > effective * effective) {
                    continue;
                }
                BlockPos pos = new BlockPos(x, y, z);
                // Positions rejected by this level check are never revisited, since index has
                // already moved past them.
                if (!level.m_46805_(pos)) {
                    continue;
                }
                BlockState state = level.m_8055_(pos);
                // Blocks failing either state check stay in place; a negative result from m_60800_
                // exempts the block.
                if (state.m_60795_() || state.m_60800_(level, pos) < 0F) {
                    continue;
                }
                if (skipFluids && !state.m_60819_().m_76178_()) {
                    continue;
                }
                // With the block-entity setting on, any position holding a block entity is kept.
                if (blockEntityProof && level.m_7702_(pos) != null) {
                    continue;
                }
                level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
            }
            return index >= offsets.length;
        }
    }
}
