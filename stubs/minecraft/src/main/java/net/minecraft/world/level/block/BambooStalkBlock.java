// Stand-in for Minecraft's BambooStalkBlock, as NeoForge patches it: bamboo, whose top grows a stalk
// higher on a third of its random ticks while there is air above, up to 16 tall; the loaders hear
// the growth. (Its leaves, stages, light and bone meal are the engine's and not here.)
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import standin.GameEvents;

public class BambooStalkBlock extends Block {
    public BambooStalkBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (level.isEmptyBlock(pos.above())) {
            int height = getHeightBelowUpToMax(level, pos) + 1;
            if (height < 16 && random.nextInt(3) == 0) {
                growBamboo(state, level, pos, random, height);
                GameEvents.fire(l -> l.cropGrown(level, pos, state));
            }
        }
    }

    /** How many bamboo blocks stand right below, at most 16. */
    protected int getHeightBelowUpToMax(BlockGetter level, BlockPos pos) {
        int height = 0;
        while (height < 16 && level.getBlockState(pos.below(height + 1)).is(Blocks.BAMBOO)) {
            height++;
        }
        return height;
    }

    /** A new stalk on top of this one (the stalk that makes the bamboo that tall). */
    protected void growBamboo(BlockState state, Level level, BlockPos pos, RandomSource random, int height) {
        level.setBlock(pos.above(), defaultBlockState(), 3);
    }
}
