// Stand-in for Minecraft's Level: a world with its game rules.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Level {
    private final GameRules gameRules;
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    /** The blocks placed in the world; every other position is air. */
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();

    protected Level(GameRules gameRules) {
        this.gameRules = gameRules;
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    /** The world's spawn, where players start: the origin, as the stand-in places joining players there. */
    public BlockPos getSharedSpawnPos() {
        return BlockPos.ZERO;
    }

    public float getSharedSpawnAngle() {
        return 0.0F;
    }

    /** The block entity at the position, or null. */
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /** Puts the block entity in at its position, in place of any one there. */
    public void setBlockEntity(BlockEntity blockEntity) {
        blockEntity.setLevel(this);
        blockEntities.put(blockEntity.getBlockPos(), blockEntity);
    }

    public abstract boolean isClientSide();

    /** Shows a particle on the client; the stand-in draws none. */
    public void addParticle(ParticleOptions particle, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
    }

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    /** Places the state; false when it was there already. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        BlockState previous = state.isAir() ? blocks.remove(pos) : blocks.put(pos, state);
        return previous != state && !(previous == null && state.isAir());
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }
}
