// Stand-in for Minecraft's BlockInWorld: a block at a position of a world, looked at by a rule.
package net.minecraft.world.level.block.state.pattern;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

public class BlockInWorld {
    private final BlockGetter level;
    private final BlockPos pos;

    public BlockInWorld(BlockGetter level, BlockPos pos, boolean loadChunks) {
        this.level = level;
        this.pos = pos;
    }

    public BlockState getState() {
        return level.getBlockState(pos);
    }

    public BlockPos getPos() {
        return pos;
    }

    /** A rule on the block's state. */
    public static Predicate<BlockInWorld> hasState(Predicate<BlockState> predicate) {
        return block -> block != null && predicate.test(block.getState());
    }
}
