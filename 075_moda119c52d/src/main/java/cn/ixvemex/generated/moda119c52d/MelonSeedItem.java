/*
 * Plants a melon seedling when the seed is used on the top face of farmland. Every check that
 * fails returns PASS, so other use handlers may still act. When the target above is free and the
 * player may build there, the server places the seedling and takes one seed from the held stack.
 */
package cn.ixvemex.generated.moda119c52d;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

/**
 * Seed item that plants a melon seedling on the top face of farmland.
 */
public class MelonSeedItem extends Item {
    public MelonSeedItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos soil = context.getClickedPos();
        // Only the top face of farmland accepts the seed.
        if (context.getClickedFace() != Direction.UP || !level.getBlockState(soil).is(Blocks.FARMLAND)) {
            return InteractionResult.PASS;
        }
        BlockPos plantPos = soil.above();
        // The seedling goes into the block directly above the soil. A target outside the world
        // height or not empty stops planting.
        if (!level.isInWorldBounds(plantPos) || !level.isEmptyBlock(plantPos)) {
            return InteractionResult.PASS;
        }
        Player player = context.getPlayer();
        // With no player in the context, the permission check is skipped.
        if (player != null && !player.mayUseItemAt(plantPos, context.getClickedFace(), context.getItemInHand())) {
            return InteractionResult.PASS;
        }
        // Only the server changes the world and the stack. sidedSuccess gives SUCCESS on the
        // client and CONSUME on the server.
        if (!level.isClientSide) {
            level.setBlockAndUpdate(plantPos, GeneratedMod.MELON_SEEDLING.get().defaultBlockState());
            context.getItemInHand().shrink(1);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
