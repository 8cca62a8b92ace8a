// Stand-in for Minecraft's BlockInWorld: a block at a position of a world, looked at by a rule.
package net.minecraft.world.level.block.state.pattern;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class BlockInWorld {
    private final Level level;
    private final BlockPos pos;

    public BlockInWorld(Level level, BlockPos pos, boolean loadChunks) {
        this.level = level;
        this.pos = pos;
    }

    public BlockState getState() {
        return level.getBlockState(pos);
    }

    public BlockPos getPos() {
        return pos;
    }
}
