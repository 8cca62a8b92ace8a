// Stand-in for Minecraft's CarvedPumpkinBlock (carved pumpkin, jack o'lantern): placed, it tries to build a
// golem from the blocks under it (the snow and iron golem patterns are the engine's; a mixin may add its own).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.pattern.BlockInWorld;
import net.minecraft.world.level.block.state.pattern.BlockPattern;

public class CarvedPumpkinBlock extends Block {
    public CarvedPumpkinBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        if (!oldState.is(state.getBlock())) {
            this.trySpawnGolem(level, pos);
        }
    }

    /** Whether a golem could be built with a pumpkin placed here (a dispenser asks before placing). */
    public boolean canSpawnGolem(LevelReader level, BlockPos pos) {
        // Always false here, where the game checks the golem patterns below.
        return false;
    }

    /**
     * Empty here; the game builds the matching golem.
     */
    private void trySpawnGolem(Level level, BlockPos pos) {
    }

    /** Clears the blocks of a built golem's pattern. */
    public static void clearPatternBlocks(Level level, BlockPattern.BlockPatternMatch match) {
        for (int palm = 0; palm < match.getWidth(); palm++) {
            for (int thumb = 0; thumb < match.getHeight(); thumb++) {
                BlockInWorld block = match.getBlock(palm, thumb, 0);
                level.setBlock(block.getPos(), Blocks.AIR.defaultBlockState(), 2);
            }
        }
    }

    /** Tells the neighbours of the cleared pattern blocks. */
    public static void updatePatternBlocks(Level level, BlockPattern.BlockPatternMatch match) {
        for (int palm = 0; palm < match.getWidth(); palm++) {
            for (int thumb = 0; thumb < match.getHeight(); thumb++) {
                BlockInWorld block = match.getBlock(palm, thumb, 0);
                level.blockUpdated(block.getPos(), Blocks.AIR);
            }
        }
    }
}
