/*
 * Implements the nether reactor core as a block with a block entity, a STAGE value from 0 to 4
 * kept in the block state, and a ticker attached only on the server. When an entity places it in a
 * server level, setPlacedBy calls NetherReactorBlockEntity.activateChunk for its position. From
 * then on the block entity's serverTick runs on each server tick. Because STAGE is part of the
 * block state, each of its five values is a separate state and model variant.
 */
package cn.ixvemex.generated.netherarmy;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

import com.mojang.serialization.MapCodec;

/**
 * The nether reactor core. Placed outside the Nether it activates its chunk; its block entity does the
 * rest. {@link #STAGE} shows the Nether countdown (0 to 4).
 */
public final class NetherReactorBlock extends BaseEntityBlock {
    public static final IntegerProperty STAGE = IntegerProperty.create("stage", 0, 4);
    /**
     * simpleCodec builds the block from its properties alone, so the codec carries no other
     * fields.
     */
    public static final MapCodec<NetherReactorBlock> CODEC = simpleCodec(NetherReactorBlock::new);

    public NetherReactorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Every freshly placed core starts at stage 0.
        registerDefaultState(stateDefinition.any().setValue(STAGE, 0));
    }

    /** Hardness and tool are not given anywhere: a plain iron-block-like core. */
    public static BlockBehaviour.Properties defaultProperties() {
        // ofFullCopy takes all of the iron block's properties, such as hardness, resistance and
        // sound. requiresCorrectToolForDrops makes the block drop nothing when it is broken with
        // the wrong tool.
        return BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK).requiresCorrectToolForDrops();
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Without adding STAGE here, the setValue call in the constructor would throw, because the
        // property would not exist on the state.
        builder.add(STAGE);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // BaseEntityBlock renders as INVISIBLE by default, so without this override the block
        // model would not be drawn.
        return RenderShape.MODEL;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new NetherReactorBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The client gets no ticker. createTickerHelper also returns null unless the given type is
        // the registered reactor block entity type, so serverTick only runs for that type.
        return level.isClientSide() ? null
                : createTickerHelper(type, GeneratedMod.NETHER_REACTOR_BLOCK_ENTITY.get(), NetherReactorBlockEntity::serverTick);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // activateChunk takes a ServerLevel, so on the client the placement has no further effect;
        // blocks set without a placer, for example by /setblock, never reach this method.
        if (level instanceof ServerLevel serverLevel) {
            NetherReactorBlockEntity.activateChunk(serverLevel, pos);
        }
    }
}
