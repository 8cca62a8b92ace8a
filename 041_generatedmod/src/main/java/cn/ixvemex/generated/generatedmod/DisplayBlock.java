/*
 * Each placement gets a new DisplayBlockEntity. The use handler acts only on the client, where
 * PhoneClientHooks.openDisplay gets the block's position; the server does nothing but return a
 * result.
 */
package cn.ixvemex.generated.generatedmod;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** The web display: holds a DisplayBlockEntity; using it opens the display screen on the client. */
public class DisplayBlock extends Block implements EntityBlock {
    public DisplayBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new DisplayBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (level.isClientSide()) {
            PhoneClientHooks.openDisplay(pos);
        }
        // sidedSuccess gives SUCCESS on the client and CONSUME on the server, so both sides count
        // the use as handled.
        return InteractionResult.sidedSuccess(level.isClientSide());
    }
}
