// Stand-in for Minecraft's BaseFireBlock: fire, which stays only on a block
// (its spreading and burning out are the engine's).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;

public class BaseFireBlock extends Block {
    public BaseFireBlock(Properties properties) {
        super(properties);
    }

    /** The fire to place at the position. */
    public static BlockState getState(BlockGetter level, BlockPos pos) {
        return Blocks.FIRE.defaultBlockState();
    }

    @Override
    public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        return !level.getBlockState(pos.below()).isAir();
    }
}
