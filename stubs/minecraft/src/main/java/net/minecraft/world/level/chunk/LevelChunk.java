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

    @Override
    public ChunkPos getPos() {
        return new ChunkPos(x, z);
    }

    /** The structures placed in the server's level whose boxes reach into the chunk. */
    @Override
    public java.util.Map<net.minecraft.world.level.levelgen.structure.Structure, it.unimi.dsi.fastutil.longs.LongSet> getAllReferences() {
        java.util.Map<net.minecraft.world.level.levelgen.structure.Structure, it.unimi.dsi.fastutil.longs.LongSet> references = new java.util.LinkedHashMap<>();
        if (level instanceof net.minecraft.server.level.ServerLevel server) {
            for (net.minecraft.world.level.StructureManager.Placed placed : server.structures) {
                if (placed.box().minX() <= (x << 4) + 15 && placed.box().maxX() >= x << 4 && placed.box().minZ() <= (z << 4) + 15 && placed.box().maxZ() >= z << 4) {
                    references.put(placed.structure(), new it.unimi.dsi.fastutil.longs.LongOpenHashSet(new long[] {getPos().toLong()}));
                }
            }
        }
        return references;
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

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return level.getBlockState(pos);
    }

    public net.minecraft.world.level.block.entity.BlockEntity getBlockEntity(BlockPos pos) {
        return level.getBlockEntity(pos);
    }

    /** The positions in this chunk that hold a block entity. */
    public java.util.Set<BlockPos> getBlockEntitiesPos() {
        return level.blockEntityPositions(x, z);
    }
}
