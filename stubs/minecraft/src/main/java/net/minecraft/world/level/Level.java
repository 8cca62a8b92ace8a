// Stand-in for Minecraft's Level: a world with its game rules.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Level {
    private final GameRules gameRules;
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    /** The blocks placed in the world; every other position is air. */
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    public final RandomSource random = RandomSource.create();
    private final DamageSources damageSources = new DamageSources();
    protected boolean raining;
    protected boolean thundering;

    protected Level(GameRules gameRules) {
        this.gameRules = gameRules;
    }

    public GameRules getGameRules() {
        return gameRules;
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

    public DamageSources damageSources() {
        return damageSources;
    }

    public boolean isRaining() {
        return raining;
    }

    public boolean isThundering() {
        return thundering;
    }

    /** Whether no block stands anywhere above the position. */
    public boolean canSeeSky(BlockPos pos) {
        return blocks.keySet().stream().noneMatch(p -> p.getX() == pos.getX() && p.getZ() == pos.getZ() && p.getY() > pos.getY());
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
