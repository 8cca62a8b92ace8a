/*
 * Runs on every chunk load and acts only on freshly generated overworld chunks. A chunk qualifies
 * when it sits halfway between two points of a 56-chunk grid along either axis. The chunk then
 * passes a seeded 60% roll, and one or two adventurer positions are handed to WorldgenSpawnQueue
 * rather than spawned directly.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.event.level.ChunkEvent;

/**
 * 游历者的世界生成放置：主世界新生成的区块若落在间距网格的中点上，按种子决定是否排队生成 1–2 名游历者。
 */
public final class AdventurerSpawning {

    private static final int ALTAR_SPACING_CHUNKS = 56;
    private static final int MIDPOINT = ALTAR_SPACING_CHUNKS / 2;
    private static final long SALT = 0x41D7E917A11L;

    public static void onChunkLoad(ChunkEvent.Load event) {
        if (!event.isNewChunk() || !(event.getLevel() instanceof ServerLevel level)
                || level.dimension() != Level.OVERWORLD) {
            return;
        }
        ChunkPos chunk = event.getChunk().getPos();
        // floorMod keeps negative coordinates within 0–55. For example, chunk x -56 gives 0 and
        // chunk z 84 gives 28, which makes an east-west midpoint.
        int localX = Math.floorMod(chunk.x, ALTAR_SPACING_CHUNKS);
        int localZ = Math.floorMod(chunk.z, ALTAR_SPACING_CHUNKS);
        // 区块须位于网格东西向或南北向相邻两格之间的中点上。
        boolean betweenEastWest = localX == 0 && localZ == MIDPOINT;
        boolean betweenNorthSouth = localZ == 0 && localX == MIDPOINT;
        if (!betweenEastWest && !betweenNorthSouth) {
            return;
        }
        // The generator is seeded from the world seed and the chunk position, so the same world
        // and chunk always make the same decision and positions.
        RandomSource random = RandomSource.create(level.getSeed() ^ chunk.toLong() ^ SALT);
        if (random.nextFloat() >= 0.60F) {
            return;
        }

        // The count is 1 or 2, and each position lies 4–11 blocks into the chunk on both axes,
        // clear of its edges.
        int count = 1 + random.nextInt(2);
        for (int i = 0; i < count; i++) {
            int x = chunk.getMinBlockX() + 4 + random.nextInt(8);
            int z = chunk.getMinBlockZ() + 4 + random.nextInt(8);
            // The surface height is taken from the heightmap that ignores leaves, so the
            // adventurer is placed on the ground rather than on a tree canopy.
            BlockPos pos = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    new BlockPos(x, 0, z));
            // 交给生成队列延后放置，而非直接加入实体。
            WorldgenSpawnQueue.queueAdventurer(level, pos);
        }
    }

    private AdventurerSpawning() {
    }
}
