// Stand-in for Minecraft's WorldGenRegion: the chunks around one in generation, as the step's writes see them
// (world generation is the engine's: the region reads and writes the server level's blocks).
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StaticCache2D;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.chunk.status.ChunkStep;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Hands world generation's reads and writes to the server level, checking only chunk lookups and
 * block writes against the cached chunks around the center.
 */
public class WorldGenRegion implements WorldGenLevel {
    private final ServerLevel level;
    private final StaticCache2D<GenerationChunkHolder> cache;
    private final ChunkStep generatingStep;
    private final ChunkAccess center;

    public WorldGenRegion(ServerLevel level, StaticCache2D<GenerationChunkHolder> cache, ChunkStep generatingStep, ChunkAccess center) {
        this.level = level;
        this.cache = cache;
        this.generatingStep = generatingStep;
        this.center = center;
    }

    public ChunkPos getCenter() {
        return center.getPos();
    }

    /** Whether the chunk is one of the region's. */
    public boolean hasChunk(int chunkX, int chunkZ) {
        return cache.contains(chunkX, chunkZ);
    }

    public ChunkAccess getChunk(int chunkX, int chunkZ, ChunkStatus status, boolean load) {
        return hasChunk(chunkX, chunkZ) ? level.getChunk(chunkX, chunkZ, status, load) : null;
    }

    public RegistryAccess registryAccess() {
        return level.registryAccess();
    }

    /** A write of the generation step; false when refused. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        // Minecraft writes into the region's chunk itself and refuses writes outside the step's
        // write radius; this stub checks only that the chunk is in the region, then writes through
        // the server level.
        if (!hasChunk(pos.getX() >> 4, pos.getZ() >> 4)) return false;
        return level.setBlock(pos, state, flags);
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        return setBlock(pos, state, flags, 512);
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return level.getBlockState(pos);
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return level.getBlockEntity(pos);
    }

    @Override
    public boolean addFreshEntity(Entity entity) {
        return level.addFreshEntity(entity);
    }

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        return level.getHeight(type, x, z);
    }

    @Override
    public int getMinBuildHeight() {
        return level.getMinBuildHeight();
    }

    @Override
    public int getMaxBuildHeight() {
        return level.getMaxBuildHeight();
    }

    @Override
    public ServerLevel getLevel() {
        return level;
    }

    @Override
    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        return level.getCurrentDifficultyAt(pos);
    }

    @Override
    public RandomSource getRandom() {
        return level.getRandom();
    }

    @Override
    public boolean isClientSide() {
        return false;
    }

    @Override
    public int getMaxLocalRawBrightness(BlockPos pos) {
        return level.getMaxLocalRawBrightness(pos);
    }

    @Override
    public boolean canSeeSky(BlockPos pos) {
        return level.canSeeSky(pos);
    }
}
