// Stand-in for Minecraft's PistonBaseBlock: a piston's base, extended or not (its redstone behaviour is the engine's; the state is kept).
package net.minecraft.world.level.block.piston;

import net.minecraft.world.level.block.Block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class PistonBaseBlock extends Block {
    public static final net.minecraft.world.level.block.state.properties.BooleanProperty EXTENDED = BlockStateProperties.EXTENDED;

    public PistonBaseBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(EXTENDED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Only EXTENDED here; vanilla's piston also has FACING.
        builder.add(EXTENDED);
    }
}
