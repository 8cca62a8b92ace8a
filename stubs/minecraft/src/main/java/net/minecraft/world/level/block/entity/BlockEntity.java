// Stand-in for Minecraft's BlockEntity: the data a block keeps at its position in a level.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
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

    public BlockState getBlockState() {
        return level == null ? null : level.getBlockState(worldPosition);
    }

    /** Reads the block entity's data back (what saveAdditional wrote). */
    public void load(CompoundTag tag) {
    }

    protected void saveAdditional(CompoundTag tag) {
    }

    /** The block entity's data, as a chunk saves it (without id and position). */
    public final CompoundTag saveWithoutMetadata() {
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag);
        return tag;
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
