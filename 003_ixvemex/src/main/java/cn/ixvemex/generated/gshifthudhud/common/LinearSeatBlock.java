/*
 * Defines a block that takes its facing from the placer, keeps a LinearSeatBlockEntity at its
 * position, and on an empty-hand use passes the position, stored facing and player to
 * LinearSeatRiderEntity.mount on the server. FACING must already be in the state definition, added
 * by createBlockStateDefinition, before the constructor's default state and getStateForPlacement
 * can set it.
 */
package cn.ixvemex.generated.gshifthudhud.common;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Seat block (linear_seat and unicorn_linear_seat): faces the placer, carries a
 * LinearSeatBlockEntity for its renderer, and seats the player on a LinearSeatRiderEntity anchor.
 */
public class LinearSeatBlock extends HorizontalDirectionalBlock implements EntityBlock {
    /**
     * simpleCodec rebuilds the block from its Properties alone, through the one-argument
     * constructor.
     */
    public static final MapCodec<LinearSeatBlock> CODEC = simpleCodec(LinearSeatBlock::new);

    public LinearSeatBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // NORTH is the facing of any state built without a placement context. setValue only works
        // here because the superclass constructor has already called createBlockStateDefinition,
        // which added FACING.
        registerDefaultState(defaultBlockState().setValue(FACING, net.minecraft.core.Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The opposite of the placer's horizontal look: a player looking north places a seat whose
        // FACING is south, pointing back at them.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Each position gets its own block entity instance, created from this position and state.
        return new LinearSeatBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Mounting runs only on the server, where the rider entity can exist in the world. The
        // client side just returns its result.
        if (!level.isClientSide) {
            LinearSeatRiderEntity.mount(level, pos, state.getValue(FACING), player);
        }
        // sidedSuccess gives SUCCESS on the client, which swings the hand, and CONSUME on the
        // server. The click counts as handled on both sides either way.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
