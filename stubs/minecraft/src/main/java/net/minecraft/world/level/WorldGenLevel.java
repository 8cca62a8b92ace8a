// Stand-in for Minecraft's WorldGenLevel: the world as structure pieces write into it (the server level here).
package net.minecraft.world.level;

public interface WorldGenLevel extends ServerLevelAccessor {
    int getHeight(net.minecraft.world.level.levelgen.Heightmap.Types type, int x, int z);

    int getMinBuildHeight();

    boolean setBlock(net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState state, int flags);
}
