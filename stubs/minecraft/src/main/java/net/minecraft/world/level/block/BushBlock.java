// Stand-in for Minecraft's BushBlock as Forge patches it: a plant that survives where the soil
// below sustains it (the soil's canSustainPlant, which asks mayPlaceOn first).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.IPlantable;

public class BushBlock extends Block implements IPlantable {
    public BushBlock(Properties properties) {
        super(properties);
    }

    protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) {
        // Only the plain dirt block counts here; the game accepts any block in the dirt tag.
        return state.is(Blocks.DIRT) || state.is(Blocks.FARMLAND);
    }

    @Override
    public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        BlockPos below = pos.below();
        if (state.getBlock() == this) {
            return level.getBlockState(below).canSustainPlant(level, below, Direction.UP, this);
        }
        return mayPlaceOn(level.getBlockState(below), level, below);
    }

    @Override
    public BlockState getPlant(BlockGetter level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        return state.getBlock() != this ? defaultBlockState() : state;
    }
}
