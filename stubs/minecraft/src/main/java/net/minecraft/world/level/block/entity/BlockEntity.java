// Stand-in for Minecraft's BlockEntity: the data a block keeps at its position in a level.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BlockEntity {
    protected final BlockPos worldPosition;
    protected Level level;

    private BlockEntityType<?> type;

    protected BlockEntity(BlockPos pos) {
        this.worldPosition = pos;
    }

    protected BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this(pos);
        this.type = type;
    }

    public BlockEntityType<?> getType() {
        return type;
    }

    public BlockPos getBlockPos() {
        return worldPosition;
    }

    /** Marks the block entity as changed, to be saved (the stand-in saves no chunks). */
    public void setChanged() {
    }

    public Level getLevel() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }
}
