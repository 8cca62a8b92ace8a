/*
 * A two-block-tall cabinet block. Only its lower half holds a block entity storing the cabinet
 * item, and the upper half is invisible and only adds a narrower shape. Every interaction first
 * resolves the clicked half to the lower position. From there it either awakens a spirit when a
 * spirit item is used, lets a sneaking empty-handed player pick the whole cabinet up, or sends the
 * player a message to open the placed cabinet. Breaking or replacing either half empties the block
 * entity, drops the item where allowed and clears the partner half. A server-only ticker drives
 * the block entity.
 */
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
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;
    public static final EnumProperty<DoubleBlockHalf> HALF = BlockStateProperties.f_61401_;

    /**
     * Sizes are in sixteenths of a block: the lower half is an 8-by-8 column (4 to 12) and the
     * upper half a 6-by-6 column (5 to 11), each at full height.
     */
    private static final VoxelShape LOWER_SHAPE = Block.m_49796_(4.0, 0.0, 4.0, 12.0, 16.0, 12.0);
    private static final VoxelShape UPPER_SHAPE = Block.m_49796_(5.0, 0.0, 5.0, 11.0, 16.0, 11.0);

    public SwordCabinetBlock() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_60978_(2.5F)
                .m_60918_(SoundType.f_56736_)
                .m_60955_()
                .m_222994_()
                .m_278166_(PushReaction.BLOCK));
        // The default state is the lower half facing north, so a half left unset counts as the one
        // that owns the block entity.
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH).m_61124_(HALF, DoubleBlockHalf.LOWER));
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        // The upper half draws nothing, so only the lower block renders a model.
        return state.m_61143_(HALF) == DoubleBlockHalf.LOWER ? RenderShape.MODEL : RenderShape.INVISIBLE;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return state.m_61143_(HALF) == DoubleBlockHalf.LOWER ? LOWER_SHAPE : UPPER_SHAPE;
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighbour, LevelAccessor level, BlockPos pos, BlockPos neighbourPos) {
        DoubleBlockHalf half = state.m_61143_(HALF);
        // A lower half checks its partner above and an upper half checks below.
        Direction counterpart = half == DoubleBlockHalf.LOWER ? Direction.UP : Direction.DOWN;
        // The half turns to air when its partner's block is no longer this cabinet, or is a
        // cabinet of the same half and so not a real partner. For example, removing the upper half
        // makes the lower half's update from above see air, and it disappears too.
        if (direction == counterpart && (!neighbour.m_60713_(this) || neighbour.m_61143_(HALF) == half)) {
            return Blocks.f_50016_.m_49966_();
        }
        return super.m_7417_(state, direction, neighbour, level, pos, neighbourPos);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // The block entity exists only on the lower block, so a click on the upper half at y 65 is
        // handled at y 64.
        BlockPos lowerPos = lowerPos(state, pos);
        // Using the spirit item is checked before sneaking, so it applies even while crouched.
        if (player.m_21120_(hand).m_150930_(ModItems.CABINET_SPIRIT.get())) {
            if (!level.f_46443_ && level.m_7702_(lowerPos) instanceof SwordCabinetBlockEntity cabinet) {
                if (CabinetData.hasSpirit(cabinet.cabinet())) {
                    player.m_5661_(Component.m_237115_("se_cabinet.spirit.already"), true);
                } else {
                    // The change is made on a copy, then stored through setCabinet, which resets
                    // the spirit controllers, clears the spirits list and syncs clients. The owner
                    // is set to the player who awakened it.
                    ItemStack upgraded = cabinet.cabinet().m_41777_();
                    CabinetData.awakenSpirit(upgraded);
                    cabinet.setOwner(player.m_20148_());
                    cabinet.setCabinet(upgraded);
                    // The held item is used up only when this ability flag is off.
                    if (!player.m_150110_().f_35937_) {
                        player.m_21120_(hand).m_41774_(1);
                    }
                    level.m_5594_(null, lowerPos, SoundEvents.f_11887_, SoundSource.BLOCKS, 1.0f, 1.1f);
                    ((ServerLevel)level).m_8767_(ParticleTypes.f_123810_, (double)lowerPos.m_123341_() + 0.5, (double)(lowerPos.m_123342_() + 1), (double)lowerPos.m_123343_() + 0.5, 30, 0.6, 0.8, 0.6, 0.03);
                    player.m_5661_(Component.m_237115_("se_cabinet.spirit.upgraded"), true);
                }
            }
            // The same side-based result is returned whether the spirit was applied, refused or
            // the entity was missing.
            return InteractionResult.m_19078_(level.f_46443_);
        }
        if (player.m_6144_()) {
            // With an item in hand the sneak click passes, so the held item can act instead.
            if (!player.m_21120_(hand).m_41619_()) {
                return InteractionResult.PASS;
            }
            if (!level.f_46443_ && level.m_7702_(lowerPos) instanceof SwordCabinetBlockEntity cabinet) {
                ItemStack stack = cabinet.removeCabinet();
                // The item goes to the inventory first and is dropped at the player only if it
                // does not fit.
                if (!stack.m_41619_() && !player.m_150109_().m_36054_(stack)) {
                    player.m_36176_(stack, false);
                }
                // removeCabinet has already emptied the entity, so the removal hook below finds an
                // empty stack and does not drop a second copy.
                level.m_7731_(lowerPos.m_7494_(), Blocks.f_50016_.m_49966_(), 35);
                level.m_7731_(lowerPos, Blocks.f_50016_.m_49966_(), 35);
            }
            return InteractionResult.m_19078_(level.f_46443_);
        }
        // The open message goes only to the clicking player and carries the lower position.
        if (!level.f_46443_ && player instanceof ServerPlayer serverPlayer && level.m_7702_(lowerPos) instanceof SwordCabinetBlockEntity) {
            ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> serverPlayer), (Object)new ModNetwork.MsgOpenPlaced(lowerPos));
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        // The item is dropped only on the server, only from the lower half, and only when the
        // block is replaced by a different block, so state changes within this block keep it.
        if (!level.f_46443_ && !newState.m_60713_(this) && state.m_61143_(HALF) == DoubleBlockHalf.LOWER && level.m_7702_(pos) instanceof SwordCabinetBlockEntity cabinet) {
            ItemStack stack = cabinet.removeCabinet();
            // After a pickup or a player break the stack is already empty, which prevents
            // duplicate drops.
            if (!stack.m_41619_()) {
                Block.m_49840_(level, pos, stack);
            }
        }
        super.m_6810_(state, level, pos, newState, moving);
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        if (!level.f_46443_) {
            BlockPos lowerPos = SwordCabinetBlock.lowerPos(state, pos);
            if (level.m_7702_(lowerPos) instanceof SwordCabinetBlockEntity cabinet) {
                // The item is always taken out, but only dropped for players without that ability
                // flag, so such a break yields nothing.
                ItemStack stack = cabinet.removeCabinet();
                if (!player.m_150110_().f_35937_ && !stack.m_41619_()) {
                    Block.m_49840_(level, lowerPos, stack);
                }
            }
            // The partner half is cleared only if it is still this block.
            BlockPos other = state.m_61143_(HALF) == DoubleBlockHalf.LOWER ? pos.m_7494_() : pos.m_7495_();
            if (level.m_8055_(other).m_60713_((Block)this)) {
                level.m_7731_(other, Blocks.f_50016_.m_49966_(), 35);
            }
        }
        super.m_5707_(level, pos, state, player);
    }

    private static BlockPos lowerPos(BlockState state, BlockPos pos) {
        return state.m_61143_(HALF) == DoubleBlockHalf.UPPER ? pos.m_7495_() : pos;
    }

    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // Ticking runs only on the server and only when the type matches the registered cabinet
        // entity type.
        return level.f_46443_ ? null : SwordCabinetBlock.m_152132_(type, (BlockEntityType)ModBlocks.SWORD_CABINET_ENTITY.get(), (tickLevel, tickPos, tickState, tickEntity) -> SwordCabinetBlockEntity.serverTick(tickLevel, tickPos, tickState, (SwordCabinetBlockEntity)tickEntity));
    }

    @Nullable
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // The upper half gets no block entity, which is why every lookup goes through lowerPos.
        return state.m_61143_(HALF) == DoubleBlockHalf.LOWER ? new SwordCabinetBlockEntity(pos, state) : null;
    }

    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(new Property[]{FACING, HALF});
    }
}
