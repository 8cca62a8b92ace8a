// Stand-in for Minecraft's DaylightDetectorBlock: the daylight detector, with its power (its redstone behaviour is the engine's; the state is kept).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class DaylightDetectorBlock extends Block {
    public static final net.minecraft.world.level.block.state.properties.IntegerProperty POWER = BlockStateProperties.POWER;

    public DaylightDetectorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(POWER, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // No INVERTED here, unlike the game's daylight detector.
        builder.add(POWER);
    }
}
