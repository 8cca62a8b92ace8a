/*
 * Levels the ground around a landmark piece, one column at a time, and writes only columns inside
 * both the piece's box and the clip box. It skips inactive kinds and YETI. For each column inside
 * a kind-specific square, it finds the highest natural ground block and fills stone up to a
 * foundation. Columns outside the core get dirt topped with grass at a height blended between the
 * origin's Y and the natural ground. Everything from just above that height up to the worldgen
 * surface is then cleared to air.
 */
package cn.ixvemex.generated.moded266e74;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * 为巨构平整地基。
 *
 * 核心区从原始地面垫石至原点下三格；外围按距离从原点高度平滑过渡回原始地貌，
 * 铺上泥土与草方块，最后清空目标高度以上的方块。
 */
public final class LandmarkGroundwork {
    private LandmarkGroundwork() {}

    /**
     * Only these tags and blocks count as original terrain; anything else, such as leaves or
     * water, is passed over by the downward scan.
     */
    private static boolean naturalGround(BlockState state) {
        return state.is(BlockTags.DIRT)
                || state.is(BlockTags.BASE_STONE_OVERWORLD)
                || state.is(BlockTags.SAND)
                || state.is(Blocks.CLAY)
                || state.is(Blocks.GRAVEL)
                || state.is(Blocks.SNOW_BLOCK)
                || state.is(Blocks.PACKED_ICE);
    }

    public static void prepare(RenewedLandmarkPiece piece, WorldGenLevel level, BoundingBox clip) {
        RenewedLandmarkPiece.Kind kind = piece.kind();
        if (!kind.active() || kind == RenewedLandmarkPiece.Kind.YETI) return;
        BlockPos origin = piece.origin();
        BoundingBox box = piece.getBoundingBox();
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // The X and Z ranges are the overlap of the piece box and clip, so an empty overlap runs
        // zero iterations.
        for (int x = Math.max(box.minX(), clip.minX()); x <= Math.min(box.maxX(), clip.maxX()); x++) {
            for (int z = Math.max(box.minZ(), clip.minZ()); z <= Math.min(box.maxZ(), clip.maxZ()); z++) {
                int dx = x - origin.getX();
                int dz = z - origin.getZ();
                int distance;
                boolean core;
                if (kind == RenewedLandmarkPiece.Kind.MAZE) {
                    // MAZE measures square rings around the origin; dx=5, dz=-12 gives distance
                    // 12, which is outside the core of 9 but within the cutoff of 16, so the
                    // column is blended.
                    distance = Math.max(Math.abs(dx), Math.abs(dz));
                    core = distance <= 9;
                    if (distance > 16) continue;
                } else {
                    // Other kinds measure from a centre 41 blocks toward negative Z, since dz + 41
                    // is zero at z = origin Z - 41.
                    distance = Math.max(Math.abs(dx), Math.abs(dz + 41));
                    core = distance <= 8;
                    if (distance > 14) continue;
                }
                int top = Math.min(level.getMaxBuildHeight() - 1,
                        level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z));
                // If no natural block exists down to the bottom, natural stays at the minimum
                // build height and stone fills from there.
                int natural = level.getMinBuildHeight();
                for (int y = top; y >= level.getMinBuildHeight(); y--) {
                    if (naturalGround(level.getBlockState(p.set(x, y, z)))) {
                        natural = y;
                        break;
                    }
                }
                // These repeat the core and cutoff radii tested above, so both places must change
                // together.
                int inner = kind == RenewedLandmarkPiece.Kind.MAZE ? 9 : 8;
                int outer = kind == RenewedLandmarkPiece.Kind.MAZE ? 16 : 14;
                // Weight falls linearly from 1 at the core edge to 0 at the cutoff; MAZE distance
                // 12 gives 1 - 3/7 ≈ 0.571.
                double weight = core ? 1.0 :
                        1.0 - (double) (distance - inner) / (outer - inner);
                // With natural 60, origin Y 70 and weight 0.571, the target is round(25.71 + 40.0)
                // = 66; at the cutoff the target equals natural.
                int target = (int) Math.round(natural * (1.0 - weight) + origin.getY() * weight);
                // Core columns always stop stone three below the origin's Y; ring columns stop
                // three below their own target, so the example gets stone at 61 to 63.
                int foundation = core ? origin.getY() - 3 : target - 3;
                // When natural ground already reaches the foundation, this loop runs zero times
                // and nothing below is removed.
                for (int y = natural + 1; y <= foundation; y++) {
                    set(level, p, x, y, z, Blocks.STONE.defaultBlockState());
                }
                // Core columns get no dirt, and Y from the foundation + 1 up to the origin's Y is
                // left as it was.
                if (!core) {
                    // Starts three below the target, so dirt also covers stone that is already
                    // higher than natural + 1, and leaves the foundation below it.
                    for (int y = target - 3; y <= target; y++) {
                        set(level, p, x, y, z,
                                (y == target ? Blocks.GRASS_BLOCK : Blocks.DIRT).defaultBlockState());
                    }
                }
                // Clearing stops at top, so blocks above the worldgen surface height are not
                // touched.
                for (int y = target + 1; y <= top; y++) {
                    set(level, p, x, y, z, Blocks.AIR.defaultBlockState());
                }
            }
        }
    }

    /**
     * Drops any Y outside the build range, so target - 3 below the bottom is ignored; flag 18
     * combines the client update flag 2 with 16, which skips neighbour shape updates.
     */
    private static void set(WorldGenLevel level, BlockPos.MutableBlockPos p,
                            int x, int y, int z, BlockState state) {
        if (y >= level.getMinBuildHeight() && y < level.getMaxBuildHeight()) {
            level.setBlock(p.set(x, y, z), state, 18);
        }
    }
}
