// Stand-in for Minecraft's BoneMealItem: bone meal, which grows a bonemealable block.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.state.BlockState;

public class BoneMealItem extends Item {
    public BoneMealItem(Item.Properties properties) {
        super(properties);
    }

    /** Used on a block: grows it, with the bone meal particles (level event 1505), where it can grow. */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        if (growCrop(context.getItemInHand(), level, context.getClickedPos())) {
            if (!level.isClientSide) {
                level.levelEvent(1505, context.getClickedPos(), 15);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        // A block in water is not tried next here, unlike Minecraft, which then grows seagrass or
        // coral there.
        return InteractionResult.PASS;
    }

    /** Grows the block there, as one use of the stack does (which it uses up on the server); false when it can't grow. */
    public static boolean growCrop(ItemStack stack, Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (state.getBlock() instanceof BonemealableBlock block && block.isValidBonemealTarget(level, pos, state, level.isClientSide)) {
            if (level instanceof ServerLevel serverLevel) {
                if (block.isBonemealSuccess(level, level.random, pos, state)) {
                    block.performBonemeal(serverLevel, level.random, pos, state);
                }
                stack.shrink(1);
            }
            return true;
        }
        return false;
    }
}
