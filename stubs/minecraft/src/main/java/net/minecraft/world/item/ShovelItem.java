// Stand-in for Minecraft's ShovelItem: mines what shovels mine, and flattens grass and dirt into a
// path when used on their top or side with air above, at one point of durability.
package net.minecraft.world.item;

import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class ShovelItem extends DiggerItem {
    /**
     * Minecraft also flattens podzol, coarse dirt, mycelium and rooted dirt, and douses campfires;
     * here only grass and dirt.
     */
    protected static final Map<Block, BlockState> FLATTENABLES = Map.of(
        Blocks.GRASS_BLOCK, Blocks.DIRT_PATH.defaultBlockState(),
        Blocks.DIRT, Blocks.DIRT_PATH.defaultBlockState());

    public ShovelItem(Tier tier, Item.Properties properties) {
        super(tier, BlockTags.MINEABLE_WITH_SHOVEL, properties);
    }

    /** 1.20's form, with its attack damage and speed. */
    public ShovelItem(Tier tier, float attackDamage, float attackSpeed, Item.Properties properties) {
        super(attackDamage, attackSpeed, tier, BlockTags.MINEABLE_WITH_SHOVEL, properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockState path = FLATTENABLES.get(level.getBlockState(pos).getBlock());
        if (context.getClickedFace() == Direction.DOWN || path == null || !level.getBlockState(pos.above()).isAir()) {
            return InteractionResult.PASS;
        }
        level.setBlock(pos, path, 11);
        if (context.getPlayer() != null) {
            context.getItemInHand().hurtAndBreak(1, context.getPlayer(), LivingEntity.getSlotForHand(context.getHand()));
        }
        return InteractionResult.SUCCESS;
    }
}
