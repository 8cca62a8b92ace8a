/*
 * Block side of the energy furnace. It declares the boolean LIT state and starts it false, creates
 * a StarEnergyFurnaceBlockEntity, and picks a separate ticker for client and server. Using it
 * opens the furnace menu on the server, and replacing it with another block drops the entity's
 * contents. Nothing here changes LIT after placement; that is left to the block entity.
 */
package cn.ixvemex.generated.stardust;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

/**
 * The energy furnace: LIT is kept by the block entity (glowing or mid-job) and gives the light
 * level in StardustBlocks; using the block opens the furnace menu.
 */
public class StarEnergyFurnaceBlock extends BaseEntityBlock {
    /**
     * Must stay registered in the state builder below, or setting the default state with LIT
     * fails.
     */
    public static final BooleanProperty LIT = BooleanProperty.m_61465_("lit");

    public StarEnergyFurnaceBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // A freshly placed furnace starts unlit.
        m_49959_(this.f_49792_.m_61090_().m_61124_(LIT, false));
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new StarEnergyFurnaceBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        if (type != StardustBlockEntities.STAR_ENERGY_FURNACE.get()) {
            return null;
        }
        // f_46443_ is the level's client flag, so the client runs clientTick and the server runs
        // serverTick. Each static method therefore only ever sees one side.
        if (level.f_46443_) {
            return (tickLevel, tickPos, tickState, blockEntity) ->
                    StarEnergyFurnaceBlockEntity.clientTick(tickLevel, tickPos, tickState, (StarEnergyFurnaceBlockEntity) blockEntity);
        }
        return (tickLevel, tickPos, tickState, blockEntity) ->
                StarEnergyFurnaceBlockEntity.serverTick(tickLevel, tickPos, tickState, (StarEnergyFurnaceBlockEntity) blockEntity);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Only the server opens the menu. NetworkHooks also writes pos to the opening packet so
        // the client-side menu can locate the block entity.
        if (!level.f_46443_ && player instanceof ServerPlayer serverPlayer
                && level.m_7702_(pos) instanceof StarEnergyFurnaceBlockEntity furnace) {
            NetworkHooks.openScreen(serverPlayer, furnace, pos);
        }
        // Sided success: SUCCESS on the client, CONSUME on the server. Use counts as handled on
        // both sides even when no menu opened.
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        // Contents drop only when the block itself changes. A state-only change such as LIT
        // flipping keeps the same block, so nothing is spilled.
        if (!state.m_60713_(newState.m_60734_()) && level.m_7702_(pos) instanceof StarEnergyFurnaceBlockEntity furnace) {
            StarEnergyFurnaceBlockEntity.dropContents(level, pos, furnace);
        }
        // Runs after dropping because the base removal clears the block entity; calling it first
        // would leave nothing to drop.
        super.m_6810_(state, level, pos, newState, moving);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Adds LIT to this block's state definition so every state carries it.
        builder.m_61104_(LIT);
    }

    /**
     * Draw the block's model instead of BaseEntityBlock's invisible default.
     */
    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }
}
