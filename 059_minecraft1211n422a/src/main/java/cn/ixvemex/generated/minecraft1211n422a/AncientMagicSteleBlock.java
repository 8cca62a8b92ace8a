/*
 * Defines the stele, a horizontally facing block. Using it with an empty hand on the server sends
 * the player a payload that opens the research screen. The payload carries the stele's position
 * and that player's research data.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.network.PacketDistributor;

/** The altar's stele: using it opens the research screen with the player's research state. */
public final class AncientMagicSteleBlock extends HorizontalDirectionalBlock {
    public static final MapCodec<AncientMagicSteleBlock> CODEC = simpleCodec(AncientMagicSteleBlock::new);

    public AncientMagicSteleBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default state faces north; FACING exists here because the parent constructor has
        // already built the state definition from createBlockStateDefinition.
        registerDefaultState(stateDefinition.any().setValue(FACING, net.minecraft.core.Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() { return CODEC; }

    /**
     * FACING must be added here or the state setters above and below would fail.
     */
    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(FACING); }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Faces the placing player: someone looking north places a stele facing south.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Only the server sends the open payload, built from this position and the player's stored
        // research data. The client side only reports success.
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
            PacketDistributor.sendToPlayer(serverPlayer, OpenSteleResearchPayload.open(pos, SteleResearchData.get(serverPlayer)));
        }
        // Succeeds on both sides, so the hand swings on the client while the server consumes the
        // interaction.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
