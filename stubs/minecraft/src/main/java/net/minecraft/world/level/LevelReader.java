// Stand-in for Minecraft's LevelReader: a world read for its blocks, as a block's survival asks it.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface LevelReader extends BlockGetter {
    /** The biome at the position (the stand-in world is one biome). */
    default net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> getBiome(BlockPos pos) {
        throw new UnsupportedOperationException("this reader keeps no biomes");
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
