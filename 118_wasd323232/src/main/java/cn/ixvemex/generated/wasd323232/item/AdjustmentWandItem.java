/*
 * Handles use of the wand on a villager material block; any other block returns PASS so other
 * handlers can act. Changes are made only on the server, and the client side just reports success.
 * Sneaking on the upper half calls rotateInPlace at the root position. Sneaking on the lower half
 * calls adjustAngle there and reports the returned angle. A plain click calls rotateInPlace at the
 * clicked position itself and shows a hint.
 */
package cn.ixvemex.generated.wasd323232.item;

import cn.ixvemex.generated.wasd323232.block.ModBlocks;
import cn.ixvemex.generated.wasd323232.block.VillagerMaterialBlock;
import cn.ixvemex.generated.wasd323232.util.Msg;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

public class AdjustmentWandItem extends Item {
    public AdjustmentWandItem(Properties properties) {
        // stacksTo(1) is applied here as well as at registration, so the wand never stacks
        // whatever properties are passed in.
        super(properties.stacksTo(1));
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockState state = level.getBlockState(pos);
        if (!state.is(ModBlocks.VILLAGER_MATERIAL.get())) return InteractionResult.PASS;

        if (!level.isClientSide) {
            if (context.getPlayer() != null && context.getPlayer().isShiftKeyDown()) {
                // The sneaking branches work on the position rootPos returns, not on the clicked
                // one, so the half that was clicked only decides which action runs.
                BlockPos root = VillagerMaterialBlock.rootPos(state, pos);
                boolean upper = state.getValue(VillagerMaterialBlock.HALF) == DoubleBlockHalf.UPPER;
                if (upper) {
                    VillagerMaterialBlock.rotateInPlace(level, root);
                    context.getPlayer().sendSystemMessage(Msg.of("block.wand_above"));
                } else {
                    int nextAngle = VillagerMaterialBlock.adjustAngle(level, root, false);
                    context.getPlayer().sendSystemMessage(Msg.of("block.wand_below", nextAngle));
                }
            } else {
                VillagerMaterialBlock.rotateInPlace(level, pos);
                // The player can be null for non-player use, so the hint is only sent when one
                // exists, while the rotation still happens.
                if (context.getPlayer() != null) context.getPlayer().sendSystemMessage(Msg.of("block.wand_hint"));
            }
        }
        // sidedSuccess gives SUCCESS on the client and CONSUME on the server, so the hand swings
        // without the server acting twice.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
