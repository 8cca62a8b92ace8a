/*
 * Decides whether a goblin camp may start in a chunk. It rolls a size (rolls 0-3 SMALL, 4-6
 * MEDIUM, 7-9 LARGE) and a layout seed, then samples terrain on a 9 by 9 grid across the
 * footprint, counting wet samples. GoblinCampTerrainGate then accepts or rejects the site. On
 * acceptance a single GoblinCampPiece is added with the origin, the samples, the size and the
 * seed.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import com.mojang.serialization.MapCodec;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

public final class GoblinCampStructure extends Structure {
    public static final MapCodec<GoblinCampStructure> CODEC = simpleCodec(GoblinCampStructure::new);

    public GoblinCampStructure(StructureSettings settings) {
        super(settings);
    }

    @Override
    protected Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
        int roll = context.random().nextInt(10);
        GoblinCampLayout.Size size = roll < 4 ? GoblinCampLayout.Size.SMALL : roll < 7 ? GoblinCampLayout.Size.MEDIUM : GoblinCampLayout.Size.LARGE;
        long seed = context.random().nextLong();
        // Moves the origin back by whole chunks: 16 on x and z for SMALL, 32 and 16 for MEDIUM, 32
        // and 32 for LARGE.
        int originX = context.chunkPos().getMinBlockX() - size.width / 32 * 16;
        int originZ = context.chunkPos().getMinBlockZ() - size.depth / 32 * 16;
        ChunkGenerator generator = context.chunkGenerator();
        int grid = 9;
        int[] heights = new int[grid * grid];
        int wet = 0;
        for (int gz = 0; gz < grid; gz++) for (int gx = 0; gx < grid; gx++) {
            // Samples reach both edges: gx 0 maps to originX and gx 8 to originX+width-1. For
            // SMALL the step is 47/8 = 5.875 before rounding.
            int x = originX + Math.round(gx * (size.width - 1.0F) / (grid - 1));
            int z = originZ + Math.round(gz * (size.depth - 1.0F) / (grid - 1));
            int surface = generator.getBaseHeight(x, z, Heightmap.Types.WORLD_SURFACE_WG, context.heightAccessor(), context.randomState());
            int floor = generator.getBaseHeight(x, z, Heightmap.Types.OCEAN_FLOOR_WG, context.heightAccessor(), context.randomState());
            // A sample is wet when the surface sits more than 1 above the ocean floor or the floor
            // is at or below sea level.
            if (surface - floor > 1 || floor <= generator.getSeaLevel()) wet++;
            // Stores one below the WORLD_SURFACE_WG height, the top block rather than the first
            // air above it.
            heights[gz * grid + gx] = surface - 1;
        }
        if (!GoblinCampTerrainGate.accepts(heights, grid, wet, size)) return Optional.empty();
        // The origin's y is the centre sample, index 40 of 81 (gx 4, gz 4).
        BlockPos origin = new BlockPos(originX, heights[grid * grid / 2], originZ);
        return onTopOfChunkCenter(context, Heightmap.Types.WORLD_SURFACE_WG,
                builder -> builder.addPiece(new GoblinCampPiece(origin, heights, size, seed)));
    }

    @Override
    public StructureType<?> type() {
        return GeneratedMod.GOBLIN_CAMP_STRUCTURE_TYPE.get();
    }
}
