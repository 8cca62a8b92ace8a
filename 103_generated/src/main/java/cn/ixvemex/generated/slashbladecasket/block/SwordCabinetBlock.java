/*
 * A placed cabinet that keeps the cabinet item in its block entity. A server-side use opens
 * CabinetMenu on that entity. The item is dropped when a player breaks the block or when the block
 * is replaced by something else. Both paths take the item out with removeCabinet, so each removal
 * sees it only once.
 */
package cn.ixvemex.generated.slashbladecasket.block;

import cn.ixvemex.generated.slashbladecasket.menu.CabinetMenu;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** The placed cabinet: its block entity keeps the cabinet item; use opens its menu, breaking hands the cabinet back. */
public final class SwordCabinetBlock extends BaseEntityBlock {
    /**
     * simpleCodec builds the block from its properties alone, which is what codec() must return
     * for this block type.
     */
    public static final MapCodec<SwordCabinetBlock> CODEC = simpleCodec(SwordCabinetBlock::new);

    public SwordCabinetBlock(Properties properties) { super(properties); }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() { return CODEC; }

    /**
     * BaseEntityBlock renders nothing by default, so MODEL is needed for the block to be visible.
     */
    @Override
    protected RenderShape getRenderShape(BlockState state) { return RenderShape.MODEL; }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new SwordCabinetBlockEntity(pos, state); }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Only the server opens the menu, and only for a ServerPlayer on a cabinet entity.
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer && level.getBlockEntity(pos) instanceof SwordCabinetBlockEntity placed) {
            CabinetMenu.open(serverPlayer, placed);
        }
        // Returns SUCCESS on the client, so the hand swings, and CONSUME on the server.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /** The block has no loot table: a player's break hands back the stored cabinet (creative players get none). */
    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof SwordCabinetBlockEntity placed) {
            ItemStack stack = placed.removeCabinet();
            if (!player.getAbilities().instabuild && !stack.isEmpty()) Block.popResource(level, pos, stack);
        }
        // The super call still runs the usual break behavior after the cabinet has been taken out.
        return super.playerWillDestroy(level, pos, state, player);
    }

    /** Replaced by another block otherwise (the emptied entity of a player's break drops nothing again). */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        // newState.is(this) skips changes that keep this same block, so a state update does not
        // spill the cabinet.
        if (!level.isClientSide && !newState.is(this) && level.getBlockEntity(pos) instanceof SwordCabinetBlockEntity placed) {
            ItemStack stack = placed.removeCabinet();
            if (!stack.isEmpty()) Block.popResource(level, pos, stack);
        }
        // The super call removes the block entity, so the cabinet must be taken out before it.
        super.onRemove(state, level, pos, newState, moving);
    }
}
