// Stand-in for Minecraft's LevelChunk: a loaded chunk of a level.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk extends ChunkAccess {
    private final Level level;
    private final int x;
    private final int z;

    public LevelChunk(Level level, int x, int z, LevelChunkSection[] sections) {
        super(sections);
        this.level = level;
        this.x = x;
        this.z = z;
    }

    public Level getLevel() {
        return level;
    }

    public ChunkPos getPos() {
        return new ChunkPos(x, z);
    }

    public int getMinBuildHeight() {
        return level.getMinBuildHeight();
    }

    public int getMaxBuildHeight() {
        return level.getMaxBuildHeight();
    }

    public int getHeight(net.minecraft.world.level.levelgen.Heightmap.Types type, int x, int z) {
        return level.getHeight(type, (this.x << 4) + x, (this.z << 4) + z);
    }

    /** Sets the state there in the chunk and its level (no neighbour updates, as the chunk's own set); answers the state that was there. */
    public BlockState setBlockState(BlockPos pos, BlockState state, boolean isMoving) {
        BlockState old = level.getBlockState(pos);
        sections[(pos.getY() >> 4) - level.getMinSection()].setBlockState(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15, state);
        level.setBlock(pos, state, 2);
        return old;
    }

    /** The structure starts this chunk refers to: the stand-in generates no structures. */
    public java.util.Map<net.minecraft.world.level.levelgen.structure.Structure, it.unimi.dsi.fastutil.longs.LongSet> getAllReferences() {
        return java.util.Map.of();
    }
}
