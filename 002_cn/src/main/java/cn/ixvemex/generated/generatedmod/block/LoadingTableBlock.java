/*
 * Block for the table that holds one core item and links it to a nearby anchor device. A click
 * with an empty hand goes to the table's block entity, which loads the core, unloads it or fires
 * it. When a table that still holds a core is replaced by another block, the first running anchor
 * device found within 16 blocks on each axis is made to collapse, and then the core drops. The
 * block entity gets a ticker, which does nothing on the client.
 */
package cn.ixvemex.generated.generatedmod.block;

import cn.ixvemex.generated.generatedmod.OmegaModule;
import cn.ixvemex.generated.generatedmod.blockentity.LoadingTableBlockEntity;
import cn.ixvemex.generated.generatedmod.blockentity.OmegaDeviceBlockEntity;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public final class LoadingTableBlock extends BaseEntityBlock {
    public LoadingTableBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        // Only the block properties are serialized, and the codec rebuilds the block through this
        // same constructor.
        return simpleCodec(LoadingTableBlock::new);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new LoadingTableBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(
            BlockState state, Level level, BlockPos pos, Player player, BlockHitResult result) {
        // If the position holds another block entity or none, the click falls through as PASS.
        if (level.getBlockEntity(pos) instanceof LoadingTableBlockEntity table) {
            return table.interact(player);
        }
        return InteractionResult.PASS;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // This runs only when the block itself is replaced, not when the same block only changes
        // state, and only on the server, so the cast to ServerLevel below holds.
        if (!state.is(newState.getBlock()) && !level.isClientSide()
                && level.getBlockEntity(pos) instanceof LoadingTableBlockEntity table) {
            // takeCore clears the table's slot and hands back the stack, so this method owns the
            // item it drops.
            ItemStack core = table.takeCore();
            if (!core.isEmpty()) {
                // Removing a loaded table collapses the nearby running device
                triggerDeviceCollapse((ServerLevel) level, pos);
                popResource(level, pos, core);
            }
        }
        // The superclass call comes last, so the block entity can still be read during the steps
        // above.
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    /**
     * Scans the 33x33x33 cube centered on the table, 35,937 positions, with x outermost, then y,
     * then z, starting from the negative corner. It stops at the first anchor device whose
     * beginCollapse returns true. Devices that are idle or have no live orb return false, and the
     * scan moves on.
     */
    private static void triggerDeviceCollapse(ServerLevel level, BlockPos loadingTablePos) {
        for (int dx = -16; dx <= 16; dx++) {
            for (int dy = -16; dy <= 16; dy++) {
                for (int dz = -16; dz <= 16; dz++) {
                    BlockPos candidate = loadingTablePos.offset(dx, dy, dz);
                    BlockState candidateState = level.getBlockState(candidate);
                    if (candidateState.is(OmegaModule.OMEGA_DEVICE.get())
                            && candidateState.getValue(OmegaDeviceBlock.ANCHOR)
                            && level.getBlockEntity(candidate)
                                    instanceof OmegaDeviceBlockEntity omega
                            && omega.beginCollapse()) {
                        return;
                    }
                }
            }
        }
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(
            Level level, BlockState state, BlockEntityType<T> type) {
        // The ticker is attached only for the table's own block-entity type, and tick itself skips
        // client levels.
        return type == OmegaModule.LOADING_TABLE_BE.get() ? LoadingTableBlockEntity::tick : null;
    }
}
