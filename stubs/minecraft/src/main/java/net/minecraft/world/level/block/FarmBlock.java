// Stand-in for Minecraft's FarmBlock: farmland, with its moisture 0 to 7; a fall on it may trample
// it back to dirt (turnToDirt). (Its own drying random tick is not here.)
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import standin.GameEvents;

public class FarmBlock extends Block {
    public static final IntegerProperty MOISTURE = BlockStateProperties.MOISTURE;

    public FarmBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(MOISTURE);
    }

    /**
     * Tramples the farmland to dirt as vanilla does (by chance, the further the fall the likelier),
     * unless a loader's listener keeps it (the loaders' farmland trample hook), then the fall's damage.
     */
    @Override
    public void fallOn(Level level, BlockState state, BlockPos pos, Entity entity, float fallDistance) {
        // Unlike the game, neither the mob-griefing rule for non-players nor a minimum body size
        // is checked.
        if (!level.isClientSide && level.random.nextFloat() < fallDistance - 0.5F && entity instanceof LivingEntity
                && !GameEvents.any(l -> l.farmlandTrample(level, pos, state, fallDistance, entity))) {
            turnToDirt(entity, state, level, pos);
        }
        super.fallOn(level, state, pos, entity, fallDistance);
    }

    /** The farmland turns back into dirt. */
    public static void turnToDirt(Entity entity, BlockState state, Level level, BlockPos pos) {
        level.setBlockAndUpdate(pos, Blocks.DIRT.defaultBlockState());
    }
}
