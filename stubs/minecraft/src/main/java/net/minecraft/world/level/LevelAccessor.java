// Stand-in for Minecraft's LevelAccessor: a world as events and spawning hand it on.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;

public interface LevelAccessor extends LevelReader {
    RandomSource getRandom();

    boolean isClientSide();

    int getMaxLocalRawBrightness(BlockPos pos);

    boolean canSeeSky(BlockPos pos);
}
