/*
 * Block side of the basin: it creates a MirrorStarBasinBlockEntity, gives that entity a ticker,
 * and passes right-click use to the entity's interact method. All basin state and rules live in
 * the entity; the block adds only the model render shape.
 */
package cn.ixvemex.generated.stardust;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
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

/**
 * The basin: buckets, bottles and flowers are handed to its block entity, which ticks the water
 * and flower changes.
 */
public class MirrorStarBasinBlock extends BaseEntityBlock {
    public MirrorStarBasinBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new MirrorStarBasinBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // Only the basin's own entity type gets a ticker, which keeps the cast in the lambda below
        // valid.
        if (type != StardustBlockEntities.MIRROR_STAR_BASIN.get()) {
            return null;
        }
        // No side check is made here, so the same tick method runs on both the logical client and
        // the logical server and must cope with either.
        return (tickLevel, tickPos, tickState, blockEntity) ->
                MirrorStarBasinBlockEntity.tick(tickLevel, tickPos, tickState, (MirrorStarBasinBlockEntity) blockEntity);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // With no basin entity at pos, use passes so other handlers and the held item can still
        // act.
        if (level.m_7702_(pos) instanceof MirrorStarBasinBlockEntity basin) {
            return basin.interact(player, hand);
        }
        return InteractionResult.PASS;
    }

    /**
     * BaseEntityBlock renders invisible by default; MODEL makes the block's model draw.
     */
    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }
}
