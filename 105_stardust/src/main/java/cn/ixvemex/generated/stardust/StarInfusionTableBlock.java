/*
 * Block side of the infusion table. It creates a StarInfusionTableBlockEntity and ticks it on both
 * sides with one shared method. Using it opens the table's menu on the server, and replacing it
 * with a different block drops the entity's contents before the entity is removed.
 */
package cn.ixvemex.generated.stardust;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

/**
 * The infusion table: using the block opens its 3x3 menu; the block entity ticks on both sides
 * and its contents drop when the block goes.
 */
public class StarInfusionTableBlock extends BaseEntityBlock {
    public StarInfusionTableBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new StarInfusionTableBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // A type mismatch yields no ticker, which protects the cast in the lambda.
        if (type != StardustBlockEntities.STAR_INFUSION_TABLE.get()) {
            return null;
        }
        // No side check is made, so StarInfusionTableBlockEntity.tick runs on client and server
        // alike.
        return (tickLevel, tickPos, tickState, blockEntity) ->
                StarInfusionTableBlockEntity.tick(tickLevel, tickPos, tickState, (StarInfusionTableBlockEntity) blockEntity);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // The menu opens from the server only; the table entity itself is the menu provider.
        if (!level.f_46443_ && player instanceof ServerPlayer serverPlayer
                && level.m_7702_(pos) instanceof StarInfusionTableBlockEntity table) {
            // pos travels with the opening packet, letting the client menu find the same table.
            NetworkHooks.openScreen(serverPlayer, table, pos);
        }
        // Reports SUCCESS on the client and CONSUME on the server, even when no entity was found.
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        // A state change that keeps this block does not spill the contents; only a different block
        // does.
        if (!state.m_60713_(newState.m_60734_()) && level.m_7702_(pos) instanceof StarInfusionTableBlockEntity table) {
            StarInfusionTableBlockEntity.dropContents(level, pos, table);
        }
        // The base removal discards the block entity, so dropping must come first.
        super.m_6810_(state, level, pos, newState, moving);
    }

    /**
     * Render the block's model instead of staying invisible.
     */
    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }
}
