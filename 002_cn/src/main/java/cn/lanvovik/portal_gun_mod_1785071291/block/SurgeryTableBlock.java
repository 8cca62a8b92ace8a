/*
 * A two-block table the player lies on. Placing it puts a HEAD half at the clicked spot and a FOOT
 * half one block along the facing direction, and each half removes the other when it goes. A click
 * on either half is redirected to the HEAD, which then puts the player on the table or takes them
 * off it. startSurgery and stopSurgery share two player attachments, the lying flag and the head
 * position, as well as the OCCUPIED value on both halves. stopSurgery finds the table again
 * through the head position that startSurgery stored.
 */
package cn.lanvovik.portal_gun_mod_1785071291.block;

import cn.lanvovik.portal_gun_mod_1785071291.component.ModAttachments;
import cn.lanvovik.portal_gun_mod_1785071291.network.payload.SyncSurgeryLyingPayload;

import com.mojang.serialization.MapCodec;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.network.PacketDistributor;

public class SurgeryTableBlock extends HorizontalDirectionalBlock {
    public static final MapCodec<SurgeryTableBlock> CODEC = simpleCodec(SurgeryTableBlock::new);
    public static final EnumProperty<BedPart> PART      = BlockStateProperties.BED_PART;
    public static final BooleanProperty       OCCUPIED  = BlockStateProperties.OCCUPIED;

    // Height above the block's base at which the lying player is placed
    public static final double LIE_HEIGHT = 0.45;

    // Slim table: 16×6.4×16
    protected static final VoxelShape COLLISION_SHAPE =
            Block.box(0, 0, 0, 16, 6.4, 16);

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() { return CODEC; }

    public SurgeryTableBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(PART, BedPart.FOOT)
                .setValue(OCCUPIED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, PART, OCCUPIED);
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos,
                                           CollisionContext context) {
        // Every facing and both halves use the same 0.4-block-high box (6.4 of 16 pixels), so
        // LIE_HEIGHT of 0.45 puts the lying player 0.05 above its top.
        return COLLISION_SHAPE;
    }

    // ── Multi-block placement ───────────────────────────────────────────────

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        Direction facing = ctx.getHorizontalDirection();
        BlockPos footPos = ctx.getClickedPos().relative(facing);
        // Returning null cancels placement, so the table is placed only when the block one step in
        // the player's facing direction can be replaced to hold the FOOT half.
        if (!ctx.getLevel().getBlockState(footPos).canBeReplaced()) return null;
        // Place the HEAD at the clicked position; FOOT is placed by setPlacedBy
        return this.defaultBlockState()
                .setValue(FACING, facing)
                .setValue(PART, BedPart.HEAD);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state,
                            @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Only the server writes the FOOT half. It copies the HEAD state, so it gets the same
        // FACING and OCCUPIED and differs only in PART. Example: facing east from a click at
        // (5,64,5) puts the foot at (6,64,5).
        if (!level.isClientSide) {
            level.setBlockAndUpdate(pos.relative(state.getValue(FACING)),
                    state.setValue(PART, BedPart.FOOT));
        }
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos,
                            BlockState newState, boolean moved) {
        // This runs only when the block is replaced by a different block, not when just its state
        // changes. A state change such as toggling OCCUPIED would otherwise tear down the partner
        // half.
        if (!state.is(newState.getBlock())) {
            super.onRemove(state, level, pos, newState, moved);
            if (!level.isClientSide) {
                BlockPos otherPos = pos.relative(getOtherPartDirection(state));
                BlockState other  = level.getBlockState(otherPos);
                // The is(this) check keeps this from erasing an unrelated block that sits where
                // the partner would be.
                if (other.is(this)) {
                    level.setBlock(otherPos, Blocks.AIR.defaultBlockState(), 3);
                    level.levelEvent(2001, otherPos, Block.getId(other));
                }
            }
        }
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction dir, BlockState neighborState,
                                     LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Only the neighbour on the partner side matters. If it is no longer this block, this half
        // turns to air, so one half cannot outlast the other.
        if (dir == getOtherPartDirection(state)) {
            return neighborState.is(this) ? state : Blocks.AIR.defaultBlockState();
        }
        return super.updateShape(state, dir, neighborState, level, pos, neighborPos);
    }

    // ── Interaction ──────────────────────────────────────────────────────────

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // The client only consumes the click; all occupancy and player changes happen on the
        // server.
        if (level.isClientSide) return InteractionResult.CONSUME;

        // Normalise to head position so OCCUPIED is always toggled on the canonical block
        if (state.getValue(PART) != BedPart.HEAD) {
            // A FOOT half sits one step along FACING from its head, so stepping the opposite way
            // reaches the HEAD. If that spot no longer holds a table, the click does nothing.
            pos = pos.relative(state.getValue(FACING).getOpposite());
            state = level.getBlockState(pos);
            if (!state.is(this)) return InteractionResult.CONSUME;
        }

        if (player instanceof ServerPlayer sp) {
            // A player who is already lying is taken off the table they are on, even if this click
            // hit a different table, and is not placed on the new one.
            if (sp.getData(ModAttachments.getSurgeryLying().get())) {
                // Already lying — stop and clean up
                stopSurgery(sp);
                return InteractionResult.SUCCESS;
            }
            if (state.getValue(OCCUPIED)) {
                // Passing true shows the message in the action bar rather than in chat.
                sp.displayClientMessage(
                        Component.translatable("block.portal_gun_mod_1785071291.surgery_table.occupied"), true);
                return InteractionResult.SUCCESS;
            }
            startSurgery(sp, level, pos, state);
        }
        return InteractionResult.SUCCESS;
    }

    private Direction getOtherPartDirection(BlockState state) {
        Direction facing = state.getValue(FACING);
        // HEAD looks along FACING and FOOT looks against it. Example: facing north with the head
        // at (0,64,0), the foot is at (0,64,-1), and from the foot the opposite direction, south,
        // leads back to (0,64,0).
        return state.getValue(PART) == BedPart.HEAD ? facing : facing.getOpposite();
    }

    // ── Surgery lifecycle ────────────────────────────────────────────────────

    public static void startSurgery(ServerPlayer player, Level level, BlockPos headPos, BlockState headState) {
        // The caller passes the HEAD position and state. The foot is found by stepping along
        // FACING and is marked only if a table is still there.
        Direction facing    = headState.getValue(FACING);
        BlockPos  footPos   = headPos.relative(facing);
        BlockState footState = level.getBlockState(footPos);

        level.setBlockAndUpdate(headPos, headState.setValue(OCCUPIED, true));
        if (footState.is(headState.getBlock())) {
            level.setBlockAndUpdate(footPos, footState.setValue(OCCUPIED, true));
        }

        // The use handler and stopSurgery read these two attachments to know that the player is
        // lying and where the table is.
        player.setData(ModAttachments.getSurgeryLying().get(), true);
        player.setData(ModAttachments.getSurgeryTablePos().get(), headPos);
        // The target is the centre of the head block at LIE_HEIGHT: for example, head (10,64,-3)
        // gives (10.5,64.45,-2.5). Yaw follows FACING and pitch is levelled.
        player.teleportTo(headPos.getX() + 0.5, headPos.getY() + LIE_HEIGHT, headPos.getZ() + 0.5);
        player.setYRot(headState.getValue(FACING).toYRot());
        player.setXRot(0);
        player.setForcedPose(Pose.SWIMMING); // compact collision box
        player.setDeltaMovement(Vec3.ZERO);
        player.setOnGround(true);

        PacketDistributor.sendToPlayer(player, new SyncSurgeryLyingPayload(true));
    }

    public static void stopSurgery(ServerPlayer player) {
        // Guard: nothing to do unless the player is lying
        if (!player.getData(ModAttachments.getSurgeryLying().get())) return;

        // The stored position may be missing, and the block there may have been replaced, so each
        // is checked before OCCUPIED is cleared. The player's own state is reset either way.
        BlockPos headPos = player.getData(ModAttachments.getSurgeryTablePos().get());
        if (headPos != null) {
            BlockState headState = player.level().getBlockState(headPos);
            if (headState.getBlock() instanceof SurgeryTableBlock) {
                player.level().setBlockAndUpdate(headPos, headState.setValue(OCCUPIED, false));
                BlockPos footPos   = headPos.relative(headState.getValue(FACING));
                BlockState footState = player.level().getBlockState(footPos);
                if (footState.is(headState.getBlock())) {
                    player.level().setBlockAndUpdate(footPos, footState.setValue(OCCUPIED, false));
                }
            }
        }

        player.setData(ModAttachments.getSurgeryLying().get(), false);
        player.removeData(ModAttachments.getSurgeryTablePos().get());
        // Passing null drops the forced SWIMMING pose set by startSurgery.
        player.setForcedPose(null); // restore natural pose
        player.setDeltaMovement(Vec3.ZERO);
        player.setOnGround(true);

        PacketDistributor.sendToPlayer(player, new SyncSurgeryLyingPayload(false));
    }

    // ── Helpers ──────────────────────────────────────────────────────────────

    /** Position the player is placed at while lying on the table at headPos. */
    public static Vec3 lyingPosition(BlockPos headPos) {
        // This is the same point that startSurgery teleports the player to.
        return new Vec3(headPos.getX() + 0.5, headPos.getY() + LIE_HEIGHT, headPos.getZ() + 0.5);
    }
}
