/*
 * Lantern block that owns a DustLanternBlockEntity and hands each of its ticks to
 * DustLanternBlockEntity.tick, with one extra placement rule for hanging under a vertical chain.
 */
package cn.ixvemex.generated.stardust;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.ChainBlock;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class DustLanternBlock extends LanternBlock implements EntityBlock {
    public DustLanternBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * MODEL keeps the block drawn from its block model even though it carries a block entity.
     */
    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        // If the state has f_153459_ set and the block directly above is a ChainBlock on the Y
        // axis, placement survives regardless of the parent's rules; every other case falls
        // through to LanternBlock.
        if (state.m_61143_(f_153459_)) {
            BlockState above = level.m_8055_(pos.m_7494_());
            if (above.m_60734_() instanceof ChainBlock && above.m_61143_(BlockStateProperties.f_61365_) == Direction.Axis.Y) {
                return true;
            }
        }
        return super.m_7898_(state, level, pos);
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new DustLanternBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // A ticker is returned only for the DUST_LANTERN_BE type, and null for any other type,
        // which is why the cast inside the lambda holds.
        if (type != StardustGoetyCompat.DUST_LANTERN_BE.get()) return null;
        return (tickLevel, tickPos, tickState, blockEntity) ->
                DustLanternBlockEntity.tick(tickLevel, tickPos, tickState, (DustLanternBlockEntity) blockEntity);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // m_46747_ runs for this position only when the replacing state belongs to a different
        // block; a state change within the same block skips it, and the parent handling always
        // follows.
        if (!state.m_60713_(newState.m_60734_())) {
            level.m_46747_(pos);
        }
        super.m_6810_(state, level, pos, newState, movedByPiston);
    }
}
