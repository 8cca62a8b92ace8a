// Stand-in for Minecraft's JukeboxBlock: a jukebox, with or without a record in it.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class JukeboxBlock extends Block {
    /**
     * A property made here, where Minecraft's jukebox uses BlockStateProperties.HAS_RECORD.
     */
    public static final BooleanProperty HAS_RECORD = BooleanProperty.create("has_record");

    public JukeboxBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(HAS_RECORD, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(HAS_RECORD);
    }
}
