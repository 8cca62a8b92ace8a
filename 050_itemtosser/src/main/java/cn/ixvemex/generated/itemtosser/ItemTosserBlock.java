/*
 * Defines the tosser block, which stores a facing and a POWERED flag in its state and hands
 * inventory, timing and throwing to ItemTosserBlockEntity. On the server, a click either raises
 * the entity's throw power, when player.m_6144_() is true, or opens the entity's menu. Neighbour
 * updates compare the redstone signal with POWERED and switch auto mode on only on a rising edge.
 * The ticker returned for the matching entity type forwards every tick to
 * ItemTosserBlockEntity.serverTick. Replacing the block with a different block drops the stored
 * items before the base removal runs.
 */
package cn.ixvemex.generated.itemtosser;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

public final class ItemTosserBlock extends BaseEntityBlock {
    public static final DirectionProperty FACING = BlockStateProperties.f_61372_;
    public static final BooleanProperty POWERED = BlockStateProperties.f_61448_;

    public ItemTosserBlock() {
        super(BlockBehaviour.Properties.m_284310_().m_60978_(3.0F).m_60918_(SoundType.f_56742_));
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH).m_61124_(POWERED, false));
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new ItemTosserBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // Comparing the type first makes the cast in the lambda valid. Any other entity type gets
        // null, so no ticker is installed.
        return type == GeneratedMod.ITEM_TOSSER_ENTITY.get()
                ? (level2, pos, state2, blockEntity) -> ItemTosserBlockEntity.serverTick(level2, pos, state2, (ItemTosserBlockEntity) blockEntity)
                : null;
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        return m_49966_().m_61124_(FACING, context.m_7820_().m_122424_());
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Both properties must be declared here. Otherwise setting FACING or POWERED on the
        // default state in the constructor would fail, because those properties would not belong
        // to this block's states.
        builder.m_61104_(FACING, POWERED);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // When f_46443_ is set, the method returns SUCCESS without reading or changing the block
        // entity. All changes below happen in the other branch.
        if (level.f_46443_) {
            return InteractionResult.SUCCESS;
        }
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof ItemTosserBlockEntity tosser) {
            // This branch adds 1 to power and shows the result instead of opening the menu. For
            // example, power 2 becomes 3 and the message shows 60; at power 5 setPower clamps, so
            // further clicks keep it at 5 and show 100.
            if (player.m_6144_()) {
                tosser.adjustPower(1);
                player.m_5661_(Component.m_237110_("block.auto_tosser.auto_tosser.power", tosser.getPowerPercent()), true);
                return InteractionResult.CONSUME;
            }
            MenuProvider provider = state.m_60750_(level, pos);
            // openScreen needs a ServerPlayer. Passing pos writes it into the buffer that the
            // client-side menu factory in GeneratedMod reads.
            if (provider != null && player instanceof ServerPlayer serverPlayer) {
                NetworkHooks.openScreen(serverPlayer, provider, pos);
            }
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block block, BlockPos fromPos, boolean isMoving) {
        boolean hasSignal = level.m_276867_(pos);
        boolean wasPowered = state.m_61143_(POWERED);
        // Only a change from unpowered to powered calls onRedstoneActivated. Losing the signal
        // updates POWERED but leaves auto mode on, so the shutdown timer or the menu has to stop
        // it. Without the POWERED comparison, every neighbour update while powered would restart
        // the timer; with ShutdownSeconds 10 it would reset remainingTicks to 200 each time. Flag
        // 3 both notifies neighbours and sends the change to clients.
        if (hasSignal != wasPowered) {
            level.m_7731_(pos, state.m_61124_(POWERED, hasSignal), 3);
            if (hasSignal && !wasPowered && level.m_7702_(pos) instanceof ItemTosserBlockEntity tosser) {
                tosser.onRedstoneActivated();
            }
        }
    }

    @Nullable
    @Override
    public MenuProvider m_7246_(BlockState state, Level level, BlockPos pos) {
        BlockEntity blockEntity = level.m_7702_(pos);
        return blockEntity instanceof MenuProvider provider ? provider : null;
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Contents drop only when newState is not this block. A state change that keeps the block,
        // such as the POWERED update written in m_6861_, leaves the inventory in place.
        if (!state.m_60713_(newState.m_60734_())) {
            BlockEntity blockEntity = level.m_7702_(pos);
            if (blockEntity instanceof ItemTosserBlockEntity tosser) {
                tosser.dropContents();
            }
            level.m_46747_(pos);
        }
        super.m_6810_(state, level, pos, newState, isMoving);
    }
}
