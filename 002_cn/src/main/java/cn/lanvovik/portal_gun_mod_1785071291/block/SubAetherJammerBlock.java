/*
 * Keeps a jammer block's POWERED state in step with the redstone signal it receives, and lets
 * other code ask whether a powered jammer sits near a position. The server-side neighborChanged
 * and onPlace hooks write POWERED, and isJammerInRange reads that property by scanning every block
 * in a cube around the queried position.
 */
package cn.lanvovik.portal_gun_mod_1785071291.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class SubAetherJammerBlock extends Block {
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;
    /**
     * Half-width of the scanned cube: each axis runs from -32 to +32, which is 65 positions, so a
     * scan that finds nothing reads 65×65×65 = 274,625 block states.
     */
    public static final int JAMMER_RANGE = 32;

    public SubAetherJammerBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.registerDefaultState(this.stateDefinition.any().setValue(POWERED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(POWERED);
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block block, BlockPos fromPos, boolean isMoving) {
        if (!level.isClientSide) {
            boolean hasSignal = level.hasNeighborSignal(pos);
            if (hasSignal != state.getValue(POWERED)) {
                // Flag 2 sends the change to clients. The state is written only when the signal
                // differs from POWERED, so repeated neighbour updates with an unchanged signal
                // cause no block writes.
                level.setBlock(pos, state.setValue(POWERED, hasSignal), 2);
            }
        }
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
        // The oldState check limits this to a fresh placement, so the setBlock below, which
        // replaces the jammer with itself, does not run this branch again.
        if (!level.isClientSide && !oldState.is(state.getBlock())) {
            boolean hasSignal = level.hasNeighborSignal(pos);
            if (hasSignal != state.getValue(POWERED)) {
                level.setBlock(pos, state.setValue(POWERED, hasSignal), 2);
            }
        }
    }

    public static boolean isJammerInRange(Level level, BlockPos checkPos) {
        int range = JAMMER_RANGE;
        BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();
        for (int dx = -range; dx <= range; dx++) {
            for (int dy = -range; dy <= range; dy++) {
                for (int dz = -range; dz <= range; dz++) {
                    mutable.set(checkPos.getX() + dx, checkPos.getY() + dy, checkPos.getZ() + dz);
                    BlockState state = level.getBlockState(mutable);
                    // The scan returns at the first powered jammer, so its cost depends on where
                    // that jammer lies; an unpowered jammer does not count.
                    if (state.getBlock() instanceof SubAetherJammerBlock && state.getValue(POWERED)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
