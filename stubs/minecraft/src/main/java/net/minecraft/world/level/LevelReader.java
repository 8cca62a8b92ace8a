// Stand-in for Minecraft's LevelReader: a world read for its blocks, as a block's survival asks it.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface LevelReader extends BlockGetter, LevelHeightAccessor {
    /** The biome at the position (the stand-in world is one biome). */
    default net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> getBiome(BlockPos pos) {
        throw new UnsupportedOperationException("this reader keeps no biomes");
    }

    /** The lowest y a block can be at (the overworld's). */
    @Override
    default int getMinBuildHeight() {
        return -64;
    }

    /** One above the highest y a block can be at (the overworld's). */
    @Override
    default int getMaxBuildHeight() {
        return 320;
    }

    /** One above the highest block of the column that the heightmap counts (its bottom when none). */
    default int getHeight(net.minecraft.world.level.levelgen.Heightmap.Types type, int x, int z) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int y = getMaxBuildHeight() - 1; y >= getMinBuildHeight(); y--) {
            pos.set(x, y, z);
            net.minecraft.world.level.block.state.BlockState state = getBlockState(pos);
            boolean counts = switch (type) {
                case MOTION_BLOCKING, MOTION_BLOCKING_NO_LEAVES -> !state.isAir() && (state.blocksMotion() || !state.getFluidState().isEmpty());
                case OCEAN_FLOOR, OCEAN_FLOOR_WG -> !state.isAir() && state.blocksMotion();
                default -> !state.isAir();
            };
            if (counts) {
                return y + 1;
            }
        }
        return getMinBuildHeight();
    }

    /** Air there. */
    default boolean isEmptyBlock(BlockPos pos) {
        return getBlockState(pos).isAir();
    }

    /** The light at a spot less the sky darkening (no light engine: full daylight everywhere). */
    default int getRawBrightness(BlockPos pos, int skyDarken) {
        return 15 - skyDarken;
    }
}
