// Stand-in for Minecraft's StairBlock: a stair made from a base block, facing one of the four sides.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

public class StairBlock extends Block {
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    private final BlockState baseState;

    public StairBlock(BlockState baseState, BlockBehaviour.Properties properties) {
        super(properties);
        this.baseState = baseState;
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    /** Forge's form: the base state given later, as its block may not be registered yet. */
    public StairBlock(java.util.function.Supplier<BlockState> baseState, BlockBehaviour.Properties properties) {
        super(properties);
        this.baseState = null;
        this.baseStateSupplier = baseState;
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    private java.util.function.Supplier<BlockState> baseStateSupplier;

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Only FACING here; Minecraft's stair also has half, shape and waterlogged.
        builder.add(FACING);
    }
}
