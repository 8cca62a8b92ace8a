/*
 * A two-block, bed-shaped table on which a player lies down to have implants fitted. Placing the
 * foot also places the head one step along FACING, and updateShape either keeps the OCCUPIED and
 * SCAN_PHASE values of the two halves matched or turns a half with no partner into air. An
 * empty-hand click starts surgery when the player stands on the table and no other player has it
 * recorded; later clicks open the implant menu, and a shift-click leaves. Clicking with an
 * ImplantItem stores one copy in that implant's slot of the player's container kept by
 * ImplantData. Public static helpers position the player, hold the lying pose and reset everything
 * on release.
 */
package cn.ixvemex.generated.generatedmod;

import com.mojang.serialization.MapCodec;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class SurgicalTableBlock extends BedBlock {
    /**
     * Typed as MapCodec<BedBlock> so that it matches the return type of the overridden codec().
     */
    public static final MapCodec<BedBlock> CODEC = simpleCodec(SurgicalTableBlock::new);
    public static final EnumProperty<BedPart> PART = BlockStateProperties.BED_PART;
    public static final BooleanProperty OCCUPIED = BlockStateProperties.OCCUPIED;
    /**
     * Holds values 0 to 3; setOccupied writes whatever phase it is given into both halves, and
     * every call in this class passes 0.
     */
    public static final IntegerProperty SCAN_PHASE = IntegerProperty.create("scan_phase", 0, 3);
    /**
     * Both halves share a full-width box 10 pixels high, so the top surface sits at 10/16 = 0.625
     * blocks, the height that the standing, alignment and lying checks below measure from.
     */
    private static final VoxelShape FOOT_SHAPE = Block.box(0.0D, 0.0D, 0.0D, 16.0D, 10.0D, 16.0D);
    private static final VoxelShape HEAD_SHAPE = Block.box(0.0D, 0.0D, 0.0D, 16.0D, 10.0D, 16.0D);

    public SurgicalTableBlock(BlockBehaviour.Properties properties) {
        super(DyeColor.GRAY, properties);
        this.registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH)
                .setValue(PART, BedPart.FOOT).setValue(OCCUPIED, false).setValue(SCAN_PHASE, 0));
    }

    @Override
    public MapCodec<BedBlock> codec() {
        return CODEC;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Returning null means neither half gets the block entity that a bed would otherwise
        // create.
        return null;
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The foot goes at the clicked spot and the head one block further in the player's facing
        // direction; placement is refused with null when that head spot cannot be replaced or lies
        // outside the world border.
        Direction direction = context.getHorizontalDirection();
        BlockPos headPos = context.getClickedPos().relative(direction);
        Level level = context.getLevel();
        if (!level.getBlockState(headPos).canBeReplaced(context) || !level.getWorldBorder().isWithinBounds(headPos)) {
            return null;
        }
        return this.defaultBlockState().setValue(FACING, direction).setValue(PART, BedPart.FOOT)
                .setValue(OCCUPIED, false).setValue(SCAN_PHASE, 0);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        if (!level.isClientSide) {
            // Writes the head half only on the server, with flag 3 so that neighbours are updated
            // and clients are told, and then notifies the neighbours of the foot.
            level.setBlock(pos.relative(state.getValue(FACING)), state.setValue(PART, BedPart.HEAD), 3);
            level.blockUpdated(pos, this);
        }
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState,
                                     LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // From the foot the partner lies along FACING, and from the head it lies against FACING;
        // for example, a north-facing foot at z=5 links to the head at z=4, which links back south
        // to z=5.
        Direction linkedDirection = state.getValue(PART) == BedPart.FOOT
                ? state.getValue(FACING) : state.getValue(FACING).getOpposite();
        if (direction == linkedDirection) {
            // When the linked neighbour is the other half of this table, its OCCUPIED and
            // SCAN_PHASE are copied so both halves stay in step; otherwise this half becomes air,
            // so breaking one half removes both.
            if (neighborState.is(this) && neighborState.getValue(PART) != state.getValue(PART)) {
                return state.setValue(OCCUPIED, neighborState.getValue(OCCUPIED))
                        .setValue(SCAN_PHASE, neighborState.getValue(SCAN_PHASE));
            }
            return Blocks.AIR.defaultBlockState();
        }
        return super.updateShape(state, direction, neighborState, level, pos, neighborPos);
    }

    /**
     * Anything that is not an ImplantItem passes on to the default block interaction, and on the
     * server an implant is fitted only while the player lies on this very table.
     */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        if (!(stack.getItem() instanceof ImplantItem implant)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // The client only consumes the click, and all checks and changes happen on the server.
        if (level.isClientSide) {
            return ItemInteractionResult.CONSUME;
        }
        // Either half resolves to the foot position, which is the key that ImplantData stores and
        // that the check below compares against.
        BlockPos footPos = getFootPosition(pos, state);
        if (!ImplantData.isLying(player)) {
            // When starting fails, beginSurgeryIfPossible has already shown the player the reason,
            // so the click just ends.
            if (beginSurgeryIfPossible((ServerLevel) level, player, footPos)) {
                // Allow a single right click to start surgery and insert the first implant.
            } else {
                return ItemInteractionResult.CONSUME;
            }
        }
        // A player whose recorded table is a different one, or who has no recorded table, cannot
        // fit an implant through this table.
        if (ImplantData.tablePos(player).filter(footPos::equals).isEmpty()) {
            return ItemInteractionResult.CONSUME;
        }
        SimpleContainer inventory = ImplantData.loadImplants(player);
        // The ordinal of the implant's slot picks the container index, so each slot holds at most
        // one implant and a filled slot refuses a second.
        int slotIndex = implant.slot().ordinal();
        if (!inventory.getItem(slotIndex).isEmpty()) {
            player.displayClientMessage(Component.translatable("message.generated_mod.implant_slot_occupied"), true);
            return ItemInteractionResult.CONSUME;
        }
        // Only one copy goes in, even from a larger stack, and the container is saved before the
        // held stack shrinks; creative players keep their item.
        inventory.setItem(slotIndex, stack.copyWithCount(1));
        ImplantData.saveImplants(player, inventory);
        if (!player.isCreative()) {
            stack.shrink(1);
        }
        player.level().playSound(null, player.blockPosition(), SoundEvents.ANVIL_USE, SoundSource.BLOCKS, 0.9F, 1.0F);
        player.displayClientMessage(Component.translatable("message.generated_mod.implant_installed",
                Component.translatable("implant_slot.generated_mod." + implant.slot().id())), true);
        // After every install, server players get syncArmState called.
        if (player instanceof ServerPlayer serverPlayer) {
            PalmCannonManager.syncArmState(serverPlayer);
        }
        return ItemInteractionResult.CONSUME;
    }

    /**
     * On the server a lying, unlocked player either leaves with shift, is released if they are no
     * longer near this table, or opens the implant menu, while a standing player tries to begin
     * surgery.
     */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        if (level.isClientSide) {
            return InteractionResult.CONSUME;
        }
        BlockPos footPos = getFootPosition(pos, state);
        if (ImplantData.isLying(player)) {
            // While ImplantData reports the table interaction as locked, clicks do nothing, so the
            // player can neither leave nor open the menu.
            if (ImplantData.isTableInteractionLocked(player)) {
                return InteractionResult.CONSUME;
            }
            if (player.isShiftKeyDown()) {
                releasePlayer(player, true);
                player.displayClientMessage(Component.translatable("message.generated_mod.left_table"), true);
                return InteractionResult.CONSUME;
            }
            // The check uses the clicked table, but releasePlayer clears and pushes off from the
            // table recorded for the player.
            if (!isOnSurgicalTable(player, footPos)) {
                releasePlayer(player, true);
                return InteractionResult.CONSUME;
            }
            openImplantMenu((ServerPlayer) player);
            return InteractionResult.CONSUME;
        }
        if (!beginSurgeryIfPossible((ServerLevel) level, player, footPos)) {
            return InteractionResult.CONSUME;
        }
        // The lie_down message appears only after surgery has actually begun.
        player.displayClientMessage(Component.translatable("message.generated_mod.lie_down"), true);
        return InteractionResult.CONSUME;
    }

    /**
     * Occupancy is checked first and position second, and each failure returns false with an
     * action-bar message; only when both pass does ImplantData record the table, both halves
     * become OCCUPIED, and the player is centred and held in the lying pose.
     */
    private static boolean beginSurgeryIfPossible(ServerLevel level, Player player, BlockPos footPos) {
        if (hasOtherOccupant(level, footPos, player)) {
            player.displayClientMessage(Component.translatable("message.generated_mod.table_occupied"), true);
            return false;
        }
        if (!isStandingOnTable(player, footPos)) {
            player.displayClientMessage(Component.translatable("message.generated_mod.must_stand_on_table"), true);
            return false;
        }
        ImplantData.beginSurgery(player, footPos);
        setOccupied(level, footPos, true, 0);
        alignPlayerToTable(player, footPos);
        maintainLyingPose(player, footPos);
        return true;
    }

    /**
     * Another occupant is any other server player whose recorded table equals this foot position.
     * When none is found, an OCCUPIED flag left on the table is cleared, so the block state
     * follows the players' records.
     */
    private static boolean hasOtherOccupant(ServerLevel level, BlockPos footPos, Player player) {
        boolean occupied = false;
        for (ServerPlayer serverPlayer : level.players()) {
            if (serverPlayer != player && ImplantData.tablePos(serverPlayer).filter(footPos::equals).isPresent()) {
                occupied = true;
                break;
            }
        }
        if (!occupied) {
            BlockState state = level.getBlockState(footPos);
            if (state.is(GeneratedMod.SURGICAL_TABLE.get()) && state.getValue(OCCUPIED)) {
                setOccupied(level, footPos, false, 0);
            }
        }
        return occupied;
    }

    /**
     * The menu receives only the container id and the player's inventory, not the table position.
     */
    private static void openImplantMenu(ServerPlayer player) {
        player.openMenu(new SimpleMenuProvider(
                (containerId, inventory, menuPlayer) -> new ImplantMenu(containerId, inventory),
                Component.translatable("container.generated_mod.implants")));
    }

    /**
     * Requires the feet to be within 0.30 of the top surface and inside both halves' combined
     * footprint inset by 0.08. Example: a foot at (10,64,10) facing east puts the head at
     * (11,64,10), which gives x from 10.08 to 11.92, z from 10.08 to 10.92 and feet y from 64.325
     * to 64.925.
     */
    public static boolean isStandingOnTable(Player player, BlockPos footPos) {
        BlockState state = player.level().getBlockState(footPos);
        if (!state.is(GeneratedMod.SURGICAL_TABLE.get())) {
            return false;
        }
        BlockPos headPos = footPos.relative(state.getValue(FACING));
        double minX = Math.min(footPos.getX(), headPos.getX()) + 0.08D;
        double maxX = Math.max(footPos.getX() + 1.0D, headPos.getX() + 1.0D) - 0.08D;
        double minZ = Math.min(footPos.getZ(), headPos.getZ()) + 0.08D;
        double maxZ = Math.max(footPos.getZ() + 1.0D, headPos.getZ() + 1.0D) - 0.08D;
        double topY = footPos.getY() + 0.625D;
        return Math.abs(player.getY() - topY) <= 0.30D
                && player.getX() >= minX && player.getX() <= maxX
                && player.getZ() >= minZ && player.getZ() <= maxZ;
    }

    /**
     * A looser check than isStandingOnTable: the centre sits on the seam between foot and head,
     * and the player may be up to 1.15 from it on each horizontal axis and 1.0 above or below the
     * surface. Example: a foot at (10,64,10) facing east gives the centre x 11.0, z 10.5.
     */
    public static boolean isOnSurgicalTable(Player player, BlockPos footPos) {
        BlockState state = player.level().getBlockState(footPos);
        if (!state.is(GeneratedMod.SURGICAL_TABLE.get())) {
            return false;
        }
        net.minecraft.core.Direction facing = state.getValue(FACING);
        double centerX = footPos.getX() + 0.5D + facing.getStepX() * 0.5D;
        double centerZ = footPos.getZ() + 0.5D + facing.getStepZ() * 0.5D;
        return Math.abs(player.getX() - centerX) <= 1.15D
                && Math.abs(player.getZ() - centerZ) <= 1.15D
                && Math.abs(player.getY() - (footPos.getY() + 0.625D)) <= 1.0D;
    }

    /**
     * Snaps the player to the seam centre at surface height and turns the body, head and view to
     * FACING with level pitch. Each value is written only when it is off, by more than 0.02 blocks
     * (0.0004 is that distance squared) or 0.01 degrees, so repeat calls on an aligned player
     * change nothing.
     */
    public static void alignPlayerToTable(Player player, BlockPos footPos) {
        BlockState state = player.level().getBlockState(footPos);
        if (!state.is(GeneratedMod.SURGICAL_TABLE.get())) {
            return;
        }
        Direction facing = state.getValue(FACING);
        double centerX = footPos.getX() + 0.5D + facing.getStepX() * 0.5D;
        double centerZ = footPos.getZ() + 0.5D + facing.getStepZ() * 0.5D;
        double bodyY = footPos.getY() + 0.625D;
        if (player.distanceToSqr(centerX, bodyY, centerZ) > 0.0004D) {
            player.setPos(centerX, bodyY, centerZ);
        }
        float yaw = facing.toYRot();
        if (Math.abs(player.getYRot() - yaw) > 0.01F) {
            player.setYRot(yaw);
        }
        if (Math.abs(player.getYHeadRot() - yaw) > 0.01F) {
            player.setYHeadRot(yaw);
        }
        if (Math.abs(player.yBodyRot - yaw) > 0.01F) {
            player.setYBodyRot(yaw);
        }
        if (Math.abs(player.getXRot()) > 0.01F) {
            player.setXRot(0.0F);
        }
    }

    /**
     * Does nothing once the foot is no longer a table; otherwise it re-aligns the player, forces
     * the swimming pose, and stops falling by marking the player grounded, turning off gravity and
     * zeroing motion and fall distance.
     */
    public static void maintainLyingPose(Player player, BlockPos footPos) {
        if (!player.level().getBlockState(footPos).is(GeneratedMod.SURGICAL_TABLE.get())) {
            return;
        }
        alignPlayerToTable(player, footPos);
        if (player.getForcedPose() != Pose.SWIMMING) {
            player.setForcedPose(Pose.SWIMMING);
        }
        if (player.getPose() != Pose.SWIMMING) {
            player.setPose(Pose.SWIMMING);
        }
        player.setOnGround(true);
        player.setNoGravity(true);
        player.setDeltaMovement(0.0D, 0.0D, 0.0D);
        player.resetFallDistance();
    }

    public static void releasePlayer(Player player, boolean pushOff) {
        // The recorded table is read before endSurgery so that it can still be cleared and used
        // for the push-off below.
        BlockPos tablePos = ImplantData.tablePos(player).orElse(null);
        ImplantData.endSurgery(player);
        if (player.isSleeping()) {
            player.stopSleeping();
        }
        player.setForcedPose(null);
        player.setNoGravity(false);
        player.setPose(Pose.STANDING);
        player.setDeltaMovement(0.0D, 0.0D, 0.0D);
        if (player.containerMenu instanceof ImplantMenu) {
            player.closeContainer();
        }
        // Without a recorded table, only the player's own state is reset.
        if (tablePos != null) {
            BlockState state = player.level().getBlockState(tablePos);
            setOccupied(player.level(), tablePos, false, 0);
            if (pushOff && state.is(GeneratedMod.SURGICAL_TABLE.get())) {
                // The push-off lands 1.15 blocks to the clockwise side of the foot, 0.1 above its
                // floor; a north-facing foot at (10,64,10) has east as its clockwise side, which
                // gives (11.65, 64.1, 10.5).
                net.minecraft.core.Direction side = state.getValue(FACING).getClockWise();
                double pushX = tablePos.getX() + 0.5D + side.getStepX() * 1.15D;
                double pushY = tablePos.getY() + 0.1D;
                double pushZ = tablePos.getZ() + 0.5D + side.getStepZ() * 1.15D;
                // Server players are moved with teleportTo, and other players only have their
                // position set.
                if (player instanceof ServerPlayer serverPlayer) {
                    serverPlayer.teleportTo(pushX, pushY, pushZ);
                } else {
                    player.setPos(pushX, pushY, pushZ);
                }
            }
        }
    }

    /**
     * Accepts either half and first steps from a head back to its foot, then writes the same
     * OCCUPIED and SCAN_PHASE to both halves with flag 2, which sends the change to clients
     * without neighbour updates; a missing head is skipped.
     */
    public static void setOccupied(Level level, BlockPos pos, boolean occupied, int phase) {
        BlockState state = level.getBlockState(pos);
        if (!state.is(GeneratedMod.SURGICAL_TABLE.get())) {
            return;
        }
        if (state.getValue(PART) == BedPart.HEAD) {
            pos = pos.relative(state.getValue(FACING).getOpposite());
            state = level.getBlockState(pos);
        }
        if (!state.is(GeneratedMod.SURGICAL_TABLE.get())) {
            return;
        }
        BlockPos head = pos.relative(state.getValue(FACING));
        BlockState headState = level.getBlockState(head);
        BlockState updated = state.setValue(OCCUPIED, occupied).setValue(SCAN_PHASE, phase);
        // Block states are shared instances, so reference inequality means a value really changed,
        // and unchanged halves are not rewritten.
        if (updated != state) {
            level.setBlock(pos, updated, 2);
        }
        if (headState.is(GeneratedMod.SURGICAL_TABLE.get())) {
            BlockState updatedHead = headState.setValue(OCCUPIED, occupied).setValue(SCAN_PHASE, phase);
            if (updatedHead != headState) {
                level.setBlock(head, updatedHead, 2);
            }
        }
    }

    /**
     * Example: clicking the head of a north-facing table at z=4 steps south to the foot at z=5.
     */
    public static BlockPos getFootPosition(BlockPos clicked, BlockState state) {
        return state.getValue(PART) == BedPart.FOOT
                ? clicked : clicked.relative(state.getValue(FACING).getOpposite());
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // A bed draws through its block entity, but MODEL draws from the block model, which fits
        // with newBlockEntity returning null.
        return RenderShape.MODEL;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return state.getValue(PART) == BedPart.HEAD ? HEAD_SHAPE : FOOT_SHAPE;
    }

    @Override
    public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state) {
        return new ItemStack((ItemLike) GeneratedMod.SURGICAL_TABLE_ITEM.get());
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Replaces the bed's property set, and adding SCAN_PHASE here is what lets the
        // constructor, placement and setOccupied set it.
        builder.add(FACING, PART, OCCUPIED, SCAN_PHASE);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // Mirroring becomes the matching rotation of FACING, so PART and the other values carry
        // over unchanged.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }
}
