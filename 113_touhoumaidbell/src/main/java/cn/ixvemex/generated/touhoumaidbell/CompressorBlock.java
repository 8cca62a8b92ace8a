/*
 * Gives the block a CompressorBlockEntity and sends right clicks to it, doing the work only on the
 * server. A stack that ModContent.isWineFoxBell accepts is fed by its count and shrunk by what
 * feed returns. An empty hand falls through to useWithoutItem, which calls interactEmptyHand. Both
 * sides report success for any handled click.
 */
package cn.ixvemex.generated.touhoumaidbell;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** 压缩机：用酒狐铃铛喂入进度，空手取出奇点或查看进度。 */
public class CompressorBlock extends BaseEntityBlock {
    /**
     * Built by simpleCodec from the block properties alone and handed out by codec().
     */
    public static final MapCodec<CompressorBlock> CODEC = simpleCodec(CompressorBlock::new);

    public CompressorBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Each placed compressor gets its own entity at its position, and both click handlers look
        // it up there.
        return new CompressorBlockEntity(pos, state);
    }

    /** 手持酒狐铃铛：整组喂入；手持其他物品不做事。 */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                              InteractionHand hand, BlockHitResult hit) {
        // An empty hand is passed on so that useWithoutItem handles it.
        if (stack.isEmpty()) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // A stack that is not a bell is skipped, so the empty-hand handling is not run for it
        // either.
        if (!ModContent.isWineFoxBell(stack)) {
            return ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION;
        }
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof CompressorBlockEntity compressor) {
            // feed returns how many items it took, so only that many leave the stack; a result of
            // 0 leaves the stack unchanged.
            stack.shrink(compressor.feed(stack.getCount()));
        }
        // Returned on both sides so that the client also treats the click as handled.
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    /** 空手：取出奇点或显示进度。 */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Only the server changes the compressor; a missing or different block entity is ignored.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof CompressorBlockEntity compressor) {
            compressor.interactEmptyHand(player);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
