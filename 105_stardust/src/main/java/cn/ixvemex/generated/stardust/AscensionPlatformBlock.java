/*
 * Block for the ascension ritual platform that keeps two block-state properties in step with its
 * surroundings: the count of star iron blocks beneath it (0 to 9) and whether the sky is visible
 * above it. All ritual logic lives in AscensionPlatformBlockEntity. Both the server ticker and the
 * neighbour-change hook call that entity's updateState, so the properties refresh every tick and
 * also at once when an adjacent block changes.
 */
package cn.ixvemex.generated.stardust;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class AscensionPlatformBlock extends BaseEntityBlock {
    /**
     * The range 0 to 9 matches the nine cells of the 3x3 layer that the block entity counts.
     */
    public static final IntegerProperty IRON_COUNT = IntegerProperty.m_61631_("iron_count", 0, 9);
    public static final BooleanProperty SKY_OPEN = BooleanProperty.m_61465_("sky_open");

    public AscensionPlatformBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default state claims no iron and a closed sky until the first updateState corrects
        // it.
        m_49959_(this.f_49792_.m_61090_().m_61124_(IRON_COUNT, 0).m_61124_(SKY_OPEN, false));
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new AscensionPlatformBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // Other entity types get no ticker, so the cast in the lambda only ever sees a platform
        // entity.
        if (type != StardustBlockEntities.ASCENSION_PLATFORM.get()) {
            return null;
        }
        return (tickLevel, tickPos, tickState, blockEntity) ->
                AscensionPlatformBlockEntity.tick(tickLevel, tickPos, tickState, (AscensionPlatformBlockEntity) blockEntity);
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block block, BlockPos fromPos, boolean moving) {
        super.m_6861_(state, level, pos, block, fromPos, moving);
        AscensionPlatformBlockEntity.updateState(level, pos);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Both properties must be registered here, or setting them in the constructor or in
        // updateState would fail.
        builder.m_61104_(IRON_COUNT, SKY_OPEN);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        // BaseEntityBlock renders nothing by default, and MODEL makes the block draw its normal
        // model.
        return RenderShape.MODEL;
    }
}
