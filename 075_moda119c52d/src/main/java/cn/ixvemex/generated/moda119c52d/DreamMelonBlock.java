/*
 * Master block of the dream melon structure. It takes its facing from placement and owns a
 * DreamMelonBlockEntity. Its render shape hands all drawing to a block entity renderer. On the
 * server it passes building to MelonStructure.tryBuild after the base placement logic has run. It
 * passes teardown to MelonStructure.disassemble before the base removal logic, while the block
 * entity can still be read.
 */
package cn.ixvemex.generated.moda119c52d;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

/**
 * 梦幻西瓜主方块：2×2×2 结构的主脑，方块实体记下结构最小角的偏移，由方块实体渲染器整体绘制。
 * 放下时向远离放置者的方向搭起结构，放不下就收回成物品；被移除时拆除整个结构。
 */
public class DreamMelonBlock extends BaseEntityBlock {
    /**
     * The codec rebuilds the block from its properties through the constructor, and codec()
     * returns it.
     */
    public static final MapCodec<DreamMelonBlock> CODEC = simpleCodec(DreamMelonBlock::new);
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;

    public DreamMelonBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // South is the facing used whenever a state does not come from getStateForPlacement.
        this.registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.SOUTH));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The opposite of the placer's horizontal direction turns the block toward the placer; a
        // player looking west gets a block facing east.
        return this.defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new DreamMelonBlockEntity(pos, state);
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        // With ENTITYBLOCK_ANIMATED no baked block model is drawn, and only the block entity
        // renderer paints the melon.
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // The structure is built only on the server; the client receives the resulting blocks from
        // it.
        if (!level.isClientSide) {
            MelonStructure.tryBuild(level, pos, placer);
        }
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // As the slice does: leaving for another block takes the whole structure down.
        if (!state.is(newState.getBlock()) && !level.isClientSide
                && level.getBlockEntity(pos) instanceof DreamMelonBlockEntity master) {
            MelonStructure.disassemble(level, master);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
