package cn.ixvemex.generated.seobj28seseseses.block;

import cn.ixvemex.generated.seobj28seseseses.ModBlocks;
import cn.ixvemex.generated.seobj28seseseses.ModItems;
import cn.ixvemex.generated.seobj28seseseses.data.CabinetData;
import cn.ixvemex.generated.seobj28seseseses.net.ModNetwork;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.network.PacketDistributor;

public final class SwordCabinetBlock extends BaseEntityBlock {
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final EnumProperty<DoubleBlockHalf> HALF = BlockStateProperties.DOUBLE_BLOCK_HALF;

    private static final VoxelShape LOWER_SHAPE = Block.box(4.0, 0.0, 4.0, 12.0, 16.0, 12.0);
    private static final VoxelShape UPPER_SHAPE = Block.box(5.0, 0.0, 5.0, 11.0, 16.0, 11.0);

    public SwordCabinetBlock() {
        super(BlockBehaviour.Properties.of()
                .strength(2.5F)
                .sound(SoundType.WOOD)
                .noOcclusion()
                .noLootTable()
                .pushReaction(PushReaction.BLOCK));
        this.registerDefaultState((BlockState)((BlockState)((BlockState)this.stateDefinition.any().setValue(FACING, Direction.NORTH)).setValue(HALF, DoubleBlockHalf.LOWER)));
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        // Only the lower half renders the model; the upper half exists only for its shape and
        // interaction.
        return state.getValue(HALF) == DoubleBlockHalf.LOWER ? RenderShape.MODEL : RenderShape.INVISIBLE;
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return state.getValue(HALF) == DoubleBlockHalf.LOWER ? LOWER_SHAPE : UPPER_SHAPE;
    }

    @Override
    public BlockState updateShape(BlockState state, Direction direction, BlockState neighbour, LevelAccessor level, BlockPos pos, BlockPos neighbourPos) {
        DoubleBlockHalf half = (DoubleBlockHalf)state.getValue(HALF);
        Direction counterpart = half == DoubleBlockHalf.LOWER ? Direction.UP : Direction.DOWN;
        // A half is invalid when its partner is missing or when the block on the partner side is
        // this block but the same half; the half then turns to air.
        if (direction == counterpart && (!neighbour.is(this) || neighbour.getValue(HALF) == half)) {
            return Blocks.AIR.defaultBlockState();
        }
        return super.updateShape(state, direction, neighbour, level, pos, neighbourPos);
    }

    @Override
    public InteractionResult use(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        BlockPos lowerPos = lowerPos(state, pos);
        if (player.getItemInHand(hand).is(((Item)ModItems.CABINET_SPIRIT.get()))) {
            if (!level.isClientSide && level.getBlockEntity(lowerPos) instanceof SwordCabinetBlockEntity cabinet) {
                if (CabinetData.hasSpirit(cabinet.cabinet())) {
                    player.displayClientMessage(Component.translatable((String)"se_cabinet.spirit.already"), true);
                } else {
                    // The spirit is applied to a copy that is then stored with setCabinet. That
                    // resets the spirit list and the controllers for the new stack.
                    ItemStack upgraded = cabinet.cabinet().copy();
                    CabinetData.awakenSpirit(upgraded);
                    cabinet.setOwner(player.getUUID());
                    cabinet.setCabinet(upgraded);
                    // Creative players keep the item.
                    if (!player.getAbilities().instabuild) {
                        player.getItemInHand(hand).shrink(1);
                    }
                    level.playSound(null, lowerPos, SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.BLOCKS, 1.0f, 1.1f);
                    ((ServerLevel)level).sendParticles(ParticleTypes.END_ROD, (double)((double)lowerPos.getX() + 0.5), (double)(lowerPos.getY() + 1), (double)((double)lowerPos.getZ() + 0.5), 30, 0.6, 0.8, 0.6, 0.03);
                    player.displayClientMessage(Component.translatable((String)"se_cabinet.spirit.upgraded"), true);
                }
            }
            // On the client this returns success so the hand swings; the server does the actual
            // work.
            return InteractionResult.sidedSuccess((boolean)level.isClientSide);
        }
        if (player.isShiftKeyDown()) {
            // A sneak-use with a full hand passes so the held item can still be used or placed.
            if (!player.getItemInHand(hand).isEmpty()) {
                return InteractionResult.PASS;
            }
            if (!level.isClientSide && level.getBlockEntity(lowerPos) instanceof SwordCabinetBlockEntity cabinet) {
                ItemStack stack = cabinet.removeCabinet();
                // Whatever does not fit in the inventory is dropped at the player instead of being
                // lost.
                if (!stack.isEmpty() && !player.getInventory().add(stack)) {
                    player.drop(stack, false);
                }
                // The upper half is cleared before the lower one. Each half turns to air when its
                // partner disappears, so the reverse order would trigger a second update.
                level.setBlock(lowerPos.above(), Blocks.AIR.defaultBlockState(), 35);
                level.setBlock(lowerPos, Blocks.AIR.defaultBlockState(), 35);
            }
            return InteractionResult.sidedSuccess((boolean)level.isClientSide);
        }
        // The open message carries the lower position, whichever half was clicked.
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer && level.getBlockEntity(lowerPos) instanceof SwordCabinetBlockEntity) {
            ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> serverPlayer), (Object)new ModNetwork.MsgOpenPlaced(lowerPos));
        }
        return InteractionResult.sidedSuccess((boolean)level.isClientSide);
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        // Drops the stored cabinet only when the lower half is replaced by another block. The
        // emptied block entity then has nothing to drop again when the same break also runs the
        // player-break path.
        if (!level.isClientSide && !newState.is(this) && state.getValue(HALF) == DoubleBlockHalf.LOWER && level.getBlockEntity(pos) instanceof SwordCabinetBlockEntity cabinet) {
            ItemStack stack = cabinet.removeCabinet();
            if (!stack.isEmpty()) {
                Block.popResource((Level)level, (BlockPos)pos, (ItemStack)stack);
            }
        }
        super.onRemove(state, level, pos, newState, moving);
    }

    @Override
    public void playerWillDestroy$1_20(Level level, BlockPos pos, BlockState state, Player player) {
        if (!level.isClientSide) {
            BlockPos lowerPos = SwordCabinetBlock.lowerPos(state, pos);
            if (level.getBlockEntity(lowerPos) instanceof SwordCabinetBlockEntity cabinet) {
                ItemStack stack = cabinet.removeCabinet();
                // Creative players get no drop, but the stack is still removed, so the later
                // removal drops nothing either.
                if (!player.getAbilities().instabuild && !stack.isEmpty()) {
                    Block.popResource((Level)level, (BlockPos)lowerPos, (ItemStack)stack);
                }
            }
            // The partner half is cleared here with flags 35 so breaking either half removes both.
            BlockPos other = state.getValue(HALF) == DoubleBlockHalf.LOWER ? pos.above() : pos.below();
            if (level.getBlockState(other).is((Block)this)) {
                level.setBlock(other, Blocks.AIR.defaultBlockState(), 35);
            }
        }
        super.playerWillDestroy$1_20(level, pos, state, player);
    }

    /**
     * Maps either half to the position of the lower half, which holds the block entity.
     */
    private static BlockPos lowerPos(BlockState state, BlockPos pos) {
        return state.getValue(HALF) == DoubleBlockHalf.UPPER ? pos.below() : pos;
    }

    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The ticker runs on the server only. The client never ticks the spirit or blade
        // controllers.
        return level.isClientSide ? null : SwordCabinetBlock.createTickerHelper(type, (BlockEntityType)((BlockEntityType)ModBlocks.SWORD_CABINET_ENTITY.get()), (tickLevel, tickPos, tickState, tickEntity) -> SwordCabinetBlockEntity.serverTick(tickLevel, tickPos, tickState, (SwordCabinetBlockEntity)tickEntity));
    }

    @Nullable
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Only the lower half holds the block entity, so every lookup goes through lowerPos and
        // the upper half never has one.
        return state.getValue(HALF) == DoubleBlockHalf.LOWER ? new SwordCabinetBlockEntity(pos, state) : null;
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(new Property[]{FACING, HALF});
    }
}
