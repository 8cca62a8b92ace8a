// Stand-in for Minecraft's LanternBlock: a lantern, standing or hanging.
package net.minecraft.world.level.block;

public class LanternBlock extends Block {
    public static final net.minecraft.world.level.block.state.properties.BooleanProperty HANGING = net.minecraft.world.level.block.state.properties.BlockStateProperties.HANGING;

    public LanternBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(HANGING, false));
    }

    @Override
    protected void createBlockStateDefinition(net.minecraft.world.level.block.state.StateDefinition.Builder<Block, net.minecraft.world.level.block.state.BlockState> builder) {
        // No WATERLOGGED here, unlike Minecraft's lantern.
        builder.add(HANGING);
    }
}
