// Stand-in for Minecraft's RailBlock: a plain rail, its shape a state property (no minecart logic).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.RailShape;

public class RailBlock extends Block {
    public static final EnumProperty<RailShape> SHAPE = EnumProperty.create("shape", RailShape.class);

    public RailBlock(Properties properties) {
        // No default shape or WATERLOGGED, unlike Minecraft's rail.
        super(properties);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(SHAPE);
    }
}
