// Stand-in for Minecraft's LadderBlock: a ladder facing one of the four sides.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

public class LadderBlock extends HorizontalDirectionalBlock {
    public LadderBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // No WATERLOGGED here, unlike Minecraft's ladder.
        builder.add(FACING);
    }
}
