/*
 * A portal block whose state records the horizontal axis it spans, X or Z, with X as the default.
 * On the server, a player standing inside it is passed to PortalMechanics.handleEntrance. Whenever
 * a neighbour changes, PortalMechanics.validPortalAt re-checks the frame along the stored axis,
 * and the block turns to air if the check fails.
 */
package cn.ixvemex.generated.mode539c988.dimension;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/**
 * The lit inside of a trolley block frame: a player inside travels through PortalMechanics, and
 * the portal goes out when its frame no longer stands.
 */
public class TrolleyPortalBlock extends Block {
    /**
     * Only X and Z are allowed, so the portal plane is always vertical; the frame check receives
     * this value.
     */
    public static final EnumProperty<Direction.Axis> AXIS =
            EnumProperty.create("axis", Direction.Axis.class, Direction.Axis.X, Direction.Axis.Z);

    public TrolleyPortalBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(AXIS, Direction.Axis.X));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AXIS);
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
        // Client levels and non-player entities are ignored here; only a ServerPlayer in a
        // ServerLevel is handed on.
        if (level instanceof ServerLevel server && entity instanceof ServerPlayer player) {
            PortalMechanics.handleEntrance(server, player);
        }
    }

    @Override
    public void neighborChanged(BlockState state, Level level, BlockPos pos, Block block, BlockPos fromPos, boolean isMoving) {
        if (!PortalMechanics.validPortalAt(level, pos, state.getValue(AXIS))) {
            // UPDATE_ALL notifies the neighbours, so adjacent portal blocks run this same check
            // and can go out in turn.
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        }
    }
}
