/*
 * A block that carries a NicheBlockEntity and renders as a normal model. On the server it ticks
 * that entity through NicheBlockEntity::tick; clients get no ticker.
 */
package cn.ixvemex.generated.moded266e74;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** The sealed niche of the serpent's court; its block entity opens it once the court is won. */
public final class NicheBlock extends BaseEntityBlock {
    public NicheBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return simpleCodec(NicheBlock::new);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // BaseEntityBlock renders as INVISIBLE by default, so MODEL is needed for the block to be
        // drawn.
        return RenderShape.MODEL;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new NicheBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // createTickerHelper returns null unless the block entity type is NICHE_ENTITY, so the
        // tick runs only for the matching entity.
        return level.isClientSide ? null : createTickerHelper(type, GeneratedMod.NICHE_ENTITY.get(), NicheBlockEntity::tick);
    }
}
