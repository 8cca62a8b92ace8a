// Stand-in for Minecraft's AbstractFurnaceBlock: a furnace of any kind, unlit until it burns fuel; a use
// opens its block entity's menu, and the server ticks the block entity.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public abstract class AbstractFurnaceBlock extends Block implements EntityBlock {
    public static final BooleanProperty LIT = BlockStateProperties.LIT;
    /** 1.21's furnaces face the player who set them (part 059). */
    public static final net.minecraft.world.level.block.state.properties.DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    public AbstractFurnaceBlock(Properties properties) {
        super(properties);
        // No getStateForPlacement here, so a placed furnace keeps facing north; Minecraft turns it
        // to face the player.
        registerDefaultState(stateDefinition.any().setValue(LIT, false).setValue(FACING, net.minecraft.core.Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LIT, FACING);
    }

    @Override
    public InteractionResult use(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (!level.isClientSide) {
            openContainer(level, pos, player);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /** Opens the furnace's menu to the player (a furnace kind may open its own). */
    protected void openContainer(Level level, BlockPos pos, Player player) {
        if (level.getBlockEntity(pos) instanceof AbstractFurnaceBlockEntity furnace && player instanceof ServerPlayer serverPlayer) {
            serverPlayer.openMenu(furnace);
        }
    }

    /** 1.21's form: the furnace ticker, for a block entity of the expected type only. */
    protected static <T extends BlockEntity> BlockEntityTicker<T> createFurnaceTicker(Level level, net.minecraft.world.level.block.entity.BlockEntityType<T> type,
            net.minecraft.world.level.block.entity.BlockEntityType<? extends AbstractFurnaceBlockEntity> expected) {
        return type == expected ? createFurnaceTicker(level) : null;
    }

    protected static <T extends BlockEntity> BlockEntityTicker<T> createFurnaceTicker(Level level) {
        return level.isClientSide ? null : (l, pos, state, furnace) -> AbstractFurnaceBlockEntity.serverTick(l, pos, state, (AbstractFurnaceBlockEntity) furnace);
    }
}
