// Stand-in for Minecraft's HoeItem: mines what hoes mine, and tills grass, paths and dirt into
// farmland when used on their top or side with air above, at one point of durability.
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
import net.neoforged.neoforge.common.ItemAbilities;

public class HoeItem extends DiggerItem {
    /**
     * Coarse and rooted dirt are left out here, unlike Minecraft, whose hoe turns both into dirt.
     */
    protected static final Map<Block, BlockState> TILLABLES = Map.of(
        Blocks.GRASS_BLOCK, Blocks.FARMLAND.defaultBlockState(),
        Blocks.DIRT_PATH, Blocks.FARMLAND.defaultBlockState(),
        Blocks.DIRT, Blocks.FARMLAND.defaultBlockState());

    public HoeItem(Tier tier, Item.Properties properties) {
        super(tier, BlockTags.MINEABLE_WITH_HOE, properties);
    }

    /** 1.20's form; as its TieredItem, an item given no durability takes its tier's uses (attack is the engine's). */
    public HoeItem(Tier tier, int attackDamage, float attackSpeed, Item.Properties properties) {
        this(tier, properties.maxDamage == 0 ? properties.durability(tier.getUses()) : properties);
    }

    /** The tilled state of the clicked block, or null when it can't be tilled from that side. */
    public static BlockState getHoeTillingState(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockState tilled = TILLABLES.get(level.getBlockState(pos).getBlock());
        return context.getClickedFace() == Direction.DOWN || !level.getBlockState(pos.above()).isAir() ? null : tilled;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockState tilled = level.getBlockState(pos).getToolModifiedState(context, ItemAbilities.HOE_TILL, false);
        if (tilled == null) {
            return InteractionResult.PASS;
        }
        // No tilling sound is played here, unlike Minecraft's hoe.
        level.setBlock(pos, tilled, 11);
        if (context.getPlayer() != null) {
            context.getItemInHand().hurtAndBreak(1, context.getPlayer(), LivingEntity.getSlotForHand(context.getHand()));
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
