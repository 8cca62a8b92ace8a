/*
 * Replaces an original root piece with new landmark pieces. replace maps the root's class name to
 * a kind and picks a centre. It then derives a per-chunk seed and samples terrain height through
 * the chunk generator. The origin's Y is clamped so the layout's vertical bounds fit the build
 * height, and the rest goes to GrandLandmarkPiece.pieces. Unknown roots yield an empty list.
 */
package cn.ixvemex.generated.moded266e74;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;

/**
 * 将原结构的根件替换为新巨构件，并按地表高度确定放置原点。
 */
public final class LandmarkReplacement {
    private LandmarkReplacement() {}

    /**
     * Matching is by exact class name, so any other class name, subclasses included, yields null.
     */
    public static RenewedLandmarkPiece.Kind kindForRoot(String className) {
        return switch (className) {
            case "twilightforest.world.components.structures.YetiCaveComponent" ->
                    RenewedLandmarkPiece.Kind.YETI;
            case "twilightforest.world.components.structures.minotaurmaze.MazeRuinsComponent" ->
                    RenewedLandmarkPiece.Kind.MAZE;
            case "twilightforest.world.components.structures.stronghold.StrongholdEntranceComponent" ->
                    RenewedLandmarkPiece.Kind.KNIGHT;
            default -> null;
        };
    }

    /**
     * YETI centres 34 blocks in from the original box's minimum X and Z; other kinds use the given
     * coordinates.
     */
    public static BlockPos originFor(RenewedLandmarkPiece.Kind kind, BoundingBox original, int x, int y, int z) {
        return kind == RenewedLandmarkPiece.Kind.YETI
                ? new BlockPos(original.minX() + 34, original.minY(), original.minZ() + 34) :
                new BlockPos(x, y, z);
    }

    /**
     * The base height minus one is the Y of the topmost ocean-floor block, not the air above it.
     */
    private static int surface(Structure.GenerationContext context, BlockPos center, int dx, int dz) {
        return context.chunkGenerator().getBaseHeight(
                center.getX() + dx, center.getZ() + dz,
                Heightmap.Types.OCEAN_FLOOR_WG,
                context.heightAccessor(), context.randomState()) - 1;
    }

    public static List<GrandLandmarkPiece> replace(StructurePiece original,
                                                   Structure.GenerationContext context,
                                                   int x, int y, int z) {
        RenewedLandmarkPiece.Kind kind = kindForRoot(original.getClass().getName());
        if (kind == null) return List.of();
        BlockPos center = originFor(kind, original.getBoundingBox(), x, y, z);
        ChunkPos chunk = context.chunkPos();
        // Chunk (2, -3) adds 2·25117 - 3·151121 = -403,129 to the world seed.
        long seed = context.seed() + chunk.x * 25117L + chunk.z * 151121L;
        GrandPlan.Box bounds = GrandLayouts.bounds(kind, 0);
        int surface = surface(context, center, 0, 0);
        int entryRise = 0;
        if (kind == RenewedLandmarkPiece.Kind.KNIGHT) {
            // 采样整片区域与入口处的地表：整体沉到最低地表以下，入口抬升量补足到开口最高处以上八格。
            int minSurface = Integer.MAX_VALUE;
            int entrySurface = Integer.MAX_VALUE;
            int openingTop = Integer.MIN_VALUE;
            for (int ix = 0; ix < 10; ix++) {
                for (int iz = 0; iz < 10; iz++) {
                    // Ten samples per axis from -112 to 111 by integer division, e.g. ix=1 gives
                    // -88 and ix=9 gives 111.
                    minSurface = Math.min(minSurface, surface(context, center,
                            -112 + ix * 223 / 9, -112 + iz * 223 / 9));
                }
            }
            // An 8×8 grid around the entrance feeds both the lowest and the highest entrance
            // height.
            for (int dx = -7; dx <= 7; dx += 2) {
                for (int dz = -105; dz <= -91; dz += 2) {
                    int height = surface(context, center, dx, dz);
                    entrySurface = Math.min(entrySurface, height);
                    openingTop = Math.max(openingTop, height);
                }
            }
            // A 3×3 grid at -16, 0 and 16 raises only openingTop.
            for (int dx = -16; dx <= 16; dx += 16) {
                for (int dz = -16; dz <= 16; dz += 16) {
                    openingTop = Math.max(openingTop, surface(context, center, dx, dz));
                }
            }
            // With minSurface 60, entrySurface 70 and openingTop 75, surface becomes 52 and
            // entryRise becomes 75 + 8 - 52 = 31.
            surface = Math.min(minSurface - 8, entrySurface);
            entryRise = Math.max(0, openingTop + 8 - surface);
            bounds = GrandLayouts.bounds(kind, entryRise);
        }
        // lowest keeps the layout's bottom at least four above the minimum build height, and
        // highest keeps its top at or below max - 1.
        int lowest = context.heightAccessor().getMinBuildHeight() + 4 - bounds.y1();
        int highest = context.heightAccessor().getMaxBuildHeight() - 1 - bounds.y2();
        if (lowest > highest) {
            throw new IllegalStateException("暮色维度高度不足，无法完整放置巨构：" + kind);
        }
        BlockPos origin = new BlockPos(center.getX(),
                Math.max(lowest, Math.min(highest, surface)), center.getZ());
        return GrandLandmarkPiece.pieces(kind, origin, seed, entryRise);
    }
}
