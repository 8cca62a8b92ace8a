/*
 * Defines the crystal processor block, whose block entity holds the slots and the work. The block
 * creates that entity and gives it a server-only ticker. Using the block opens the entity's menu.
 * When the block is replaced by a different block, the entity's stored items are dropped.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Containers;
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

/** The crystal processor: its block entity digests crystals into mana and runs the processing jobs. */
public final class CrystalProcessorBlock extends BaseEntityBlock {
    /**
     * The codec only carries block properties.
     */
    public static final MapCodec<CrystalProcessorBlock> CODEC = simpleCodec(CrystalProcessorBlock::new);

    public CrystalProcessorBlock(BlockBehaviour.Properties properties) { super(properties); }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() { return CODEC; }

    @Override
    protected RenderShape getRenderShape(BlockState state) { return RenderShape.MODEL; }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new CrystalProcessorBlockEntity(pos, state); }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Only the server ticks, and only when the type matches the processor's registered type;
        // createTickerHelper returns null otherwise.
        return level.isClientSide ? null
                : createTickerHelper(type, GeneratedMod.CRYSTAL_PROCESSOR_BLOCK_ENTITY.get(), CrystalProcessorBlockEntity::serverTick);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Opens the menu only on the server, and only when the entity here really is a processor;
        // the block entity supplies the menu.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof CrystalProcessorBlockEntity processor) {
            player.openMenu(processor);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Drops the contents only when the block becomes another block, not when only its state
        // changes. The entity is still present here because super.onRemove, which removes it, runs
        // after.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof CrystalProcessorBlockEntity processor) {
            Containers.dropContents(level, pos, processor);
        }
        super.onRemove(state, level, pos, newState, moved);
    }
}
