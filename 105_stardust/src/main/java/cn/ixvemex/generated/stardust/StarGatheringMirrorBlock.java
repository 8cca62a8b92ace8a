/*
 * Block side of the gathering mirror: it creates a StarGatheringMirrorBlockEntity and supplies a
 * server-only ticker for it. It has no use or removal handling of its own.
 */
package cn.ixvemex.generated.stardust;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The gathering mirror: its block entity gathers stardust at clear nights and from starshot hits
 * and passes it to a neighbouring stardust store.
 */
public class StarGatheringMirrorBlock extends BaseEntityBlock {
    public StarGatheringMirrorBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new StarGatheringMirrorBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // The client never gets a ticker, so StarGatheringMirrorBlockEntity.tick runs only on the
        // server. Foreign entity types are refused too, which keeps the cast below valid.
        if (level.f_46443_ || type != StardustBlockEntities.STAR_GATHERING_MIRROR.get()) {
            return null;
        }
        return (tickLevel, tickPos, tickState, blockEntity) ->
                StarGatheringMirrorBlockEntity.tick(tickLevel, tickPos, tickState, (StarGatheringMirrorBlockEntity) blockEntity);
    }

    /**
     * Use the block model rather than the invisible BaseEntityBlock default.
     */
    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }
}
