/*
 * Implements a two-block-tall invisible block. Only its lower half holds a
 * VillagerMaterialBlockEntity, which stores a main module, add-on modules, a sign board,
 * ammunition, a sound schedule, a tilt angle and links to other frames. Every handler first maps
 * the clicked half to that lower root cell with rootPos, then reads or writes state there, so the
 * two halves act as one. Outline and collision shapes come from a rotated model box per facing,
 * angle and half, and are cached; the same transforms drive sign-board hit tests, gun aiming and
 * world bounds. Players change modules by using items on the block, by sneaking with empty hands,
 * or through a client panel whose requests return through handleModulePanel, while a server ticker
 * seats mobs and schedules speaker sounds.
 */
package cn.ixvemex.generated.wasd323232.block;

import cn.ixvemex.generated.wasd323232.SignTextData;
import cn.ixvemex.generated.wasd323232.VillagerVehicleConfig;
import cn.ixvemex.generated.wasd323232.entity.BodyShellEntity;
import cn.ixvemex.generated.wasd323232.entity.HeadBulletEntity;
import cn.ixvemex.generated.wasd323232.entity.ModEntities;
import cn.ixvemex.generated.wasd323232.entity.VillagerSeatEntity;
import cn.ixvemex.generated.wasd323232.entity.VillagerVehicleEntity;
import cn.ixvemex.generated.wasd323232.item.ItemData;
import cn.ixvemex.generated.wasd323232.item.ModItems;
import cn.ixvemex.generated.wasd323232.network.ModPackets;
import cn.ixvemex.generated.wasd323232.util.ModuleNames;
import cn.ixvemex.generated.wasd323232.util.Msg;

import com.mojang.serialization.MapCodec;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LevelEvent;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SignBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Two-block hitbox wrapper for one authored villager model. */
public class VillagerMaterialBlock extends BaseEntityBlock {
    /**
     * Tells which of the two stacked cells a state belongs to. Only LOWER states get a block
     * entity, and rootPos uses this value to reach that cell from either half.
     */
    public static final EnumProperty<DoubleBlockHalf> HALF = BlockStateProperties.DOUBLE_BLOCK_HALF;
    /**
     * Horizontal facing shared by both halves. rotateInPlace keeps the two halves equal, and the
     * shape and hit-test maths turn the model by the negated toYRot of this value.
     */
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    /**
     * Maps the packed int key built in shapeFor to a body shape, so each angle, facing and half
     * combination is built once and then reused by outline, collision and modelBounds queries from
     * any thread.
     */
    private static final Map<Integer, VoxelShape> SHAPE_CACHE = new ConcurrentHashMap<>();

    public VillagerMaterialBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(HALF, DoubleBlockHalf.LOWER).setValue(FACING, Direction.NORTH));
    }
    @Override protected MapCodec<? extends BaseEntityBlock> codec() { return simpleCodec(VillagerMaterialBlock::new); }

    /**
     * The upper half gets no block entity, so every read of frame data must first go through
     * rootPos; code that calls getBlockEntity on an upper position finds nothing.
     */
    @Nullable @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return state.getValue(HALF) == DoubleBlockHalf.LOWER ? new VillagerMaterialBlockEntity(pos, state) : null;
    }

    /**
     * Ticks run only on the server. createTickerHelper yields null when the requested type is not
     * VILLAGER_MATERIAL, so only cells holding this block entity, which means lower halves, tick.
     */
    @Nullable @SuppressWarnings("unchecked")
    @Override public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        if (level.isClientSide) return null;
        return createTickerHelper(type, ModBlockEntities.VILLAGER_MATERIAL.get(),
                (lvl, pos, st, be) -> serverTick(lvl, pos, st, be));
    }

    /**
     * Mob pickup runs first, then the speaker schedule; the sound step needs a ServerLevel because
     * it sends packets to tracking players.
     */
    private static void serverTick(Level level, BlockPos pos, BlockState state, VillagerMaterialBlockEntity be) {
        pickupNearbyMobsForFrame(level, pos, be);
        if (level instanceof ServerLevel serverLevel) serverSoundTick(serverLevel, pos, be);
    }

    /**
     * With mob riding enabled, a mob stepping into the frame's pickup box is seated automatically. Players are never
     * picked up this way.
     */
    private static void pickupNearbyMobsForFrame(Level level, BlockPos pos, VillagerMaterialBlockEntity be) {
        // Mob riding is a flag on the block entity; the mob-ride panel action lets it be toggled
        // only on passenger frames.
        if (!be.hasMobRiding()) return;
        // Only checked every 5 ticks to keep it cheap.
        if (level.getGameTime() % 5L != 0L) return;

        // The seat search covers the frame's own cell grown by 0.35 blocks. Only a non-gun seat
        // bound to this exact position is reused, so a gun seat on the same frame never takes a
        // mob.
        VillagerSeatEntity seat = null;
        for (Entity entity : level.getEntities((Entity) null, new AABB(pos).inflate(0.35),
                e -> e instanceof VillagerSeatEntity)) {
            // Gun seats are only ever mounted deliberately.
            if (entity instanceof VillagerSeatEntity candidate && !candidate.isGunSeat()
                    && candidate.getBoundPos().equals(pos)) {
                seat = candidate;
                break;
            }
        }
        // An occupied seat is left alone.
        if (seat != null && !seat.getPassengers().isEmpty()) return;

        // The pickup box is 1.4 blocks wide and deep, centred on the cell, and runs from 0.4 below
        // its floor to 1.6 above it. For a root at (10, 64, 10) it spans x and z 9.8 to 11.2 and y
        // 63.6 to 65.6.
        AABB pickupBox = new AABB(pos.getX() + 0.5 - 0.7, pos.getY() - 0.4, pos.getZ() + 0.5 - 0.7,
                pos.getX() + 0.5 + 0.7, pos.getY() + 1.6, pos.getZ() + 0.5 + 0.7);
        // Only the first eligible entity is seated on each check, so at most one mob boards every
        // five ticks. The seat is spawned lazily just before riding, so no empty seat appears when
        // no mob qualifies.
        for (Entity entity : level.getEntities((Entity) null, pickupBox, VillagerMaterialBlock::canRideAsMob)) {
            if (entity.isSpectator() || entity.isPassenger() || entity.isRemoved()) continue;
            if (seat == null) {
                seat = new VillagerSeatEntity(level, pos);
                level.addFreshEntity(seat);
            }
            entity.startRiding(seat);
            break;
        }
    }

    /** Living non-player entities that are neither aquatic nor monsters. */
    public static boolean canRideAsMob(Entity entity) {
        // The pattern match rejects every non-living entity, and players are excluded outright,
        // whatever their category.
        if (!(entity instanceof LivingEntity living) || entity instanceof Player) return false;
        if (entity instanceof WaterAnimal) return false;
        // Any category other than MONSTER passes, including creatures, ambient mobs and misc
        // living entities; aquatic animals were already refused by the WaterAnimal check above.
        return living.getType().getCategory() != MobCategory.MONSTER;
    }

    /**
     * A nextSoundGameTime below zero means no play is scheduled yet. The key "b:" plus the packed
     * position names this block's sound stream in the packet, so clients can tell streams from
     * different frames apart.
     */
    private static void serverSoundTick(ServerLevel level, BlockPos pos, VillagerMaterialBlockEntity be) {
        if (!be.hasSoundModule()) return;
        long now = level.getGameTime();
        int mode = be.getSoundPlayMode();
        String key = "b:" + pos.asLong();
        // Loop mode resends the current track every SOUND_LOOP_HEARTBEAT_TICKS and starts at once
        // when nothing is scheduled; the interval setting and the jitter are not used in this
        // mode.
        if (mode == VillagerMaterialBlockEntity.SOUND_MODE_LOOP) {
            if (be.getNextSoundGameTime() < 0 || now >= be.getNextSoundGameTime()) {
                be.setNextSoundGameTime(now + VillagerMaterialBlockEntity.SOUND_LOOP_HEARTBEAT_TICKS);
                ModPackets.sendSpeakerSoundToTracking(level, pos, key, mode,
                        be.getSoundTrackSource(), be.getSoundTrackName());
            }
            return;
        }
        // In interval mode an unscheduled timer is only armed here, without playing, so the first
        // sound comes one full interval later.
        if (be.getNextSoundGameTime() < 0) {
            be.setNextSoundGameTime(now + be.getSoundIntervalSeconds() * 20L);
            return;
        }
        // Example: with an interval of 10 seconds, a play at game time 1000 schedules the next one
        // for 1000 + 200 + r, where r is 0 to 19, so the next send falls between ticks 1200 and
        // 1219.
        if (now < be.getNextSoundGameTime()) return;
        // Up to one second of random jitter on top of the interval.
        be.setNextSoundGameTime(now + be.getSoundIntervalSeconds() * 20L + level.getRandom().nextInt(20));
        ModPackets.sendSpeakerSoundToTracking(level, pos, key, mode,
                be.getSoundTrackSource(), be.getSoundTrackName());
    }

    /**
     * The block draws no model of its own; only its shapes, block entity and interactions matter
     * here.
     */
    @Override protected RenderShape getRenderShape(BlockState state) { return RenderShape.INVISIBLE; }

    /**
     * Angle and sign flag are read from the root block entity. When it is missing, 360 is used,
     * which buildShape treats the same as 0, the upright pose.
     */
    @Override protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        DoubleBlockHalf half = state.getValue(HALF);
        BlockPos root = half == DoubleBlockHalf.UPPER ? pos.below() : pos;
        int angleDeg = 360;
        boolean signModule = false;
        if (level.getBlockEntity(root) instanceof VillagerMaterialBlockEntity be) {
            angleDeg = be.getAngle();
            signModule = be.hasSignModule();
        }
        // A sign next to the frame makes the shape use the upright pose.
        int effectiveAngle = hasAdjacentSign(level, pos) ? 0 : angleDeg;
        VoxelShape body = shapeFor(half, state.getValue(FACING), effectiveAngle);
        if (!signModule) return body;
        // The board is added only when it overlaps this half. At angle 0 facing north, it gives
        // the lower half a box from (0, 12, 13) to (16, 16, 15) and the upper half one from (0, 0,
        // 13) to (16, 5, 15), in sixteenths.
        VoxelShape board = signOutline(half, state.getValue(FACING), effectiveAngle);
        return board.isEmpty() ? body : Shapes.or(body, board);
    }

    /** Collision covers the body only, never the sign board. */
    @Override public VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Uses the same adjacent-sign rule as getShape, so the outline and the collision body
        // always share one pose.
        DoubleBlockHalf half = state.getValue(HALF);
        BlockPos root = half == DoubleBlockHalf.UPPER ? pos.below() : pos;
        int angleDeg = 360;
        if (level.getBlockEntity(root) instanceof VillagerMaterialBlockEntity be) angleDeg = be.getAngle();
        return shapeFor(half, state.getValue(FACING), hasAdjacentSign(level, pos) ? 0 : angleDeg);
    }

    /** Supports attached blocks like a full block, so signs can be placed against the frame. */
    @Override protected VoxelShape getBlockSupportShape(BlockState state, BlockGetter level, BlockPos pos) {
        return Shapes.block();
    }

    /** Whether any of the six neighbours is a sign. */
    private boolean hasAdjacentSign(BlockGetter level, BlockPos pos) {
        // Checks the six neighbours of this half's own cell, not of the root. A sign beside only
        // the upper half therefore makes the upper shape upright while the lower half keeps the
        // stored angle.
        for (Direction direction : Direction.values()) {
            if (isSignState(level.getBlockState(pos.relative(direction)))) return true;
        }
        return false;
    }

    /**
     * Any SignBlock subclass matches, so both standing and wall signs count.
     */
    private static boolean isSignState(BlockState state) { return state.getBlock() instanceof SignBlock; }

    /** World-space bounds of the whole two-block model rooted at {@code root}. */
    public static AABB modelBounds(Level level, BlockPos root) {
        BlockState state = level.getBlockState(root);
        // A position that is not a frame yields the plain unit box of that cell.
        if (!state.is(ModBlocks.VILLAGER_MATERIAL.get())) return new AABB(root);
        Direction facing = state.getValue(FACING);
        int angleDeg = level.getBlockEntity(root) instanceof VillagerMaterialBlockEntity be ? be.getAngle() : 360;
        // Both halves are built in their own cell's coordinates, so the upper box is lifted one
        // block before the union. At angle 0 facing north with root (10, 64, 10), the result is
        // (10.25, 64, 10.25) to (10.75, 65.95, 10.75).
        AABB lower = shapeFor(DoubleBlockHalf.LOWER, facing, angleDeg).bounds();
        AABB upper = shapeFor(DoubleBlockHalf.UPPER, facing, angleDeg).bounds().move(0, 1, 0);
        AABB local = lower.minmax(upper);
        return local.move(root);
    }

    /** Cached body shape of one half for the given facing and angle. */
    public static VoxelShape shapeFor(DoubleBlockHalf half, Direction facing, int angleDeg) {
        // Packing example: angle 90, facing EAST (2D value 3), upper half gives (90 << 3) | (3 <<
        // 1) | 1 = 727. floorMod keeps negative angles in range (-90 gives 630), while 0 and 360
        // get different keys even though they build the same shape.
        int key = ((Math.floorMod(angleDeg, 720) << 3) | (facing.get2DDataValue() << 1)
                | (half == DoubleBlockHalf.UPPER ? 1 : 0));
        VoxelShape cached = SHAPE_CACHE.get(key);
        if (cached != null) return cached;
        // On a miss the shape is built and stored. Threads that miss the same key together each
        // build an equal shape, and the later put replaces the earlier one.
        VoxelShape shape = buildShape(half, facing, angleDeg);
        SHAPE_CACHE.put(key, shape);
        return shape;
    }

    /**
     * Uses the same corner-rotation method as buildShape, applied to the board box. Unlike the
     * body, the result is clamped to the cell's 0 to 16 column on x and z, and an empty shape is
     * returned when the board misses this half or is flattened by the clamp.
     */
    public static VoxelShape signOutline(DoubleBlockHalf half, Direction facing, int angleDeg) {
        double angle = Math.toRadians(angleDeg == 360 ? 0.0 : angleDeg);
        // The yaw is the negated facing rotation. Facing north (toYRot 180) gives cos -1 and sin
        // about 0, so x and z both flip: the board's z of -7 to -5 becomes 5 to 7, then 13 to 15
        // after centring.
        double yaw = Math.toRadians(-facing.toYRot());
        double cosAngle = Math.cos(angle), sinAngle = Math.sin(angle);
        double cosYaw = Math.cos(yaw), sinYaw = Math.sin(yaw);
        // The board's extent in model sixteenths, rotated by the angle about x, then by the facing about y.
        double[] xEdge = {-8, 8}, yEdge = {-4, 5}, zEdge = {-7, -5};
        double x0 = Double.MAX_VALUE, y0 = Double.MAX_VALUE, z0 = Double.MAX_VALUE;
        double x1 = -Double.MAX_VALUE, y1 = -Double.MAX_VALUE, z1 = -Double.MAX_VALUE;
        // Rotating all eight corners and taking the min and max gives the axis-aligned box around
        // the rotated board. afterAngle is the tilted height; afterRotY is the tilted depth, which
        // the yaw step then spreads over world x and z.
        for (double ex : xEdge) for (double ey : yEdge) for (double ez : zEdge) {
            double afterAngle = ey * cosAngle - ez * sinAngle;
            double afterRotY = ey * sinAngle + ez * cosAngle;
            double afterRotX = ex * cosYaw + afterRotY * sinYaw;
            double afterRotZ = -ex * sinYaw + afterRotY * cosYaw;
            x0 = Math.min(x0, afterRotX); x1 = Math.max(x1, afterRotX);
            y0 = Math.min(y0, afterAngle); y1 = Math.max(y1, afterAngle);
            z0 = Math.min(z0, afterRotZ); z1 = Math.max(z1, afterRotZ);
        }
        // Converts from model-centred units to cell sixteenths: x and z move by 8 to the cell
        // centre, and y moves by 16 so the model origin sits on the seam between the two halves.
        double mx0 = x0 + 8, mx1 = x1 + 8, my0 = y0 + 16, my1 = y1 + 16, mz0 = z0 + 8, mz1 = z1 + 8;
        double clipLo = half == DoubleBlockHalf.LOWER ? 0.0 : 16.0;
        double clipHi = clipLo + 16.0;
        // Each half keeps only its own 16-unit slice of the model's height, and clipLo is
        // subtracted below so the upper half's box is local to its own cell.
        double cy0 = Math.max(my0, clipLo), cy1 = Math.min(my1, clipHi);
        if (cy0 >= cy1) return Shapes.empty();
        // The outline stays inside the block's own column.
        double cx0 = Math.max(0.0, Math.min(16.0, mx0)), cx1 = Math.max(0.0, Math.min(16.0, mx1));
        double cz0 = Math.max(0.0, Math.min(16.0, mz0)), cz1 = Math.max(0.0, Math.min(16.0, mz1));
        if (cx0 >= cx1 || cz0 >= cz1) return Shapes.empty();
        return Block.box(cx0, cy0 - clipLo, cz0, cx1, cy1 - clipLo, cz1);
    }

    /**
     * Body box is 8 wide and deep and runs from -16 to 15.2 high about the seam, tilted by the
     * angle about x, then turned by the facing about y. There is no x or z clamp, so a tilted body
     * may extend past the cell's sides.
     */
    private static VoxelShape buildShape(DoubleBlockHalf half, Direction facing, int angleDeg) {
        double angle = Math.toRadians(angleDeg == 360 ? 0.0 : angleDeg);
        double yaw = Math.toRadians(-facing.toYRot());
        double cosAngle = Math.cos(angle), sinAngle = Math.sin(angle);
        double cosYaw = Math.cos(yaw), sinYaw = Math.sin(yaw);
        double[] xEdge = {-4, 4}, yEdge = {-16, 15.2}, zEdge = {-4, 4};
        double x0 = Double.MAX_VALUE, y0 = Double.MAX_VALUE, z0 = Double.MAX_VALUE;
        double x1 = -Double.MAX_VALUE, y1 = -Double.MAX_VALUE, z1 = -Double.MAX_VALUE;
        for (double ex : xEdge) for (double ey : yEdge) for (double ez : zEdge) {
            double afterAngle = ey * cosAngle - ez * sinAngle;
            double afterRotY = ey * sinAngle + ez * cosAngle;
            double afterRotX = ex * cosYaw + afterRotY * sinYaw;
            double afterRotZ = -ex * sinYaw + afterRotY * cosYaw;
            x0 = Math.min(x0, afterRotX); x1 = Math.max(x1, afterRotX);
            y0 = Math.min(y0, afterAngle); y1 = Math.max(y1, afterAngle);
            z0 = Math.min(z0, afterRotZ); z1 = Math.max(z1, afterRotZ);
        }
        // Example at angle 0 facing north: x and z come out as 4 to 12 and y as 0 to 31.2. The
        // lower half clips to box(4, 0, 4, 12, 16, 12) and the upper half to box(4, 0, 4, 12,
        // 15.2, 12).
        double mx0 = x0 + 8, mx1 = x1 + 8, my0 = y0 + 16, my1 = y1 + 16, mz0 = z0 + 8, mz1 = z1 + 8;
        // Clip the model's vertical extent to this half's 16-unit slice.
        double clipLo = half == DoubleBlockHalf.LOWER ? 0.0 : 16.0;
        double clipHi = clipLo + 16.0;
        double cy0 = Math.max(my0, clipLo), cy1 = Math.min(my1, clipHi);
        if (cy0 >= cy1) return Shapes.empty();
        // Example at angle 90 facing north: height is 12 to 20 and z is -7.2 to 24. The lower box
        // is then (4, 12, -7.2) to (12, 16, 24) and the upper one (4, 0, -7.2) to (12, 4, 24).
        return Block.box(mx0, cy0 - clipLo, mz0, mx1, cy1 - clipLo, mz1);
    }

    /**
     * Placement fails by returning null when the clicked cell is the top build row or the cell
     * above cannot be replaced. Facing is set opposite the placer's horizontal direction, so the
     * model faces the player.
     */
    @Nullable @Override public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockPos pos = context.getClickedPos(); Level level = context.getLevel();
        if (pos.getY() >= level.getMaxBuildHeight() - 1 || !level.getBlockState(pos.above()).canBeReplaced(context)) return null;
        return defaultBlockState().setValue(HALF, DoubleBlockHalf.LOWER)
                .setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // Writes the upper half after the lower one exists. The resulting neighbour update finds a
        // matching partner, so updateShape keeps both halves.
        level.setBlock(pos.above(), state.setValue(HALF, DoubleBlockHalf.UPPER), Block.UPDATE_ALL);
    }

    @Override protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState,
            LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        DoubleBlockHalf half = state.getValue(HALF);
        // Each half watches only its vertical partner. When the partner is no longer this block
        // with the opposite half, the remaining half turns into air, whatever caused the change.
        if (direction.getAxis() == Direction.Axis.Y) {
            if (half == DoubleBlockHalf.LOWER && direction == Direction.UP) {
                if (!neighborState.is(this) || neighborState.getValue(HALF) != DoubleBlockHalf.UPPER) return Blocks.AIR.defaultBlockState();
            } else if (half == DoubleBlockHalf.UPPER && direction == Direction.DOWN) {
                if (!neighborState.is(this) || neighborState.getValue(HALF) != DoubleBlockHalf.LOWER) return Blocks.AIR.defaultBlockState();
            }
        }
        return super.updateShape(state, direction, neighborState, level, pos, neighborPos);
    }

    @Override public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // Stored modules, ammo and seats are handled from the root block entity before any cell is
        // cleared, because clearing the lower half removes that block entity.
        if (!level.isClientSide) {
            BlockPos root = rootPos(state, pos);
            if (level.getBlockEntity(root) instanceof VillagerMaterialBlockEntity be) {
                dropStoredContents(level, root, be);
                ejectSeats(level, root);
            }
            BlockPos otherPos = state.getValue(HALF) == DoubleBlockHalf.LOWER ? pos.above() : pos.below();
            BlockState otherState = level.getBlockState(otherPos);
            if (otherState.is(this)) {
                // The partner is cleared with UPDATE_SUPPRESS_DROPS so only the broken half drops
                // its own loot. The destroy-particle event is raised by hand because this call
                // shows none.
                level.setBlock(otherPos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL | Block.UPDATE_SUPPRESS_DROPS);
                level.levelEvent(player, LevelEvent.PARTICLES_DESTROY_BLOCK, otherPos, Block.getId(otherState));
            }
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    @Nullable @Override
    protected MenuProvider getMenuProvider(BlockState state, Level level, BlockPos pos) {
        BlockPos root = rootPos(state, pos);
        // A menu is offered only when the frame has ammo storage; otherwise null means no
        // container opens.
        return level.getBlockEntity(root) instanceof VillagerMaterialBlockEntity be && be.hasAmmoStorage() ? be : null;
    }

    @Override public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state) {
        // Pick-block gives a plain frame item with no module or sign data.
        return new ItemStack(ModItems.VILLAGER_MATERIAL.get());
    }
    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(HALF, FACING); }

    /**
     * The lower half is its own root, and the upper half's root is the cell below it.
     */
    public static BlockPos rootPos(BlockState state, BlockPos pos) {
        return state.getValue(HALF) == DoubleBlockHalf.UPPER ? pos.below() : pos;
    }

    /** The weapon module of the frame that was hit, or an empty string. */
    public static String gunModuleAt(Level level, BlockHitResult hit) {
        // Returns an empty string for a null level, a non-frame hit, a missing block entity or a
        // non-weapon main module, so callers can test for a weapon with isEmpty.
        if (level == null) return "";
        BlockPos pos = hit.getBlockPos();
        BlockState state = level.getBlockState(pos);
        if (!state.is(ModBlocks.VILLAGER_MATERIAL.get())) return "";
        BlockPos root = rootPos(state, pos);
        if (level.getBlockEntity(root) instanceof VillagerMaterialBlockEntity be) {
            String module = be.getModule();
            return isWeaponModule(module) ? module : "";
        }
        return "";
    }
    public static Component inspectionTextAt(Level level, BlockHitResult hit) {
        if (level == null) return Component.empty();
        BlockPos pos = hit.getBlockPos();
        BlockState state = level.getBlockState(pos);
        if (!state.is(ModBlocks.VILLAGER_MATERIAL.get())) return Component.empty();
        BlockPos root = rootPos(state, pos);
        if (level.getBlockEntity(root) instanceof VillagerMaterialBlockEntity be) {
            MutableComponent module = Component.empty().append(ModuleNames.display(
                    be.getModule().isEmpty() ? "\u65e0" : be.getModule()));
            // first starts true only when there is no main module, so the first add-on then uses
            // the material.tag_first form and each later one uses tag_more. With a main module
            // installed, every add-on uses tag_more.
            boolean first = be.getModule().isEmpty();
            if (be.hasHeadModule()) { module.append(inspectionTag("villager_vehicle.module.head", first)); first = false; }
            if (be.hasTurretLimiterModule()) { module.append(inspectionTag("villager_vehicle.module.turret_limiter", first)); first = false; }
            if (be.hasSignModule()) { module.append(inspectionTag("villager_vehicle.module.sign", first)); first = false; }
            if (be.hasGreenRobeModule()) { module.append(inspectionTag("villager_vehicle.module.green_robe", first)); first = false; }
            if (be.hasArmedOutfitModule()) { module.append(inspectionTag("villager_vehicle.module.armed_outfit", first)); first = false; }
            if (be.hasWhiteRobeModule()) { module.append(inspectionTag("villager_vehicle.module.white_robe", first)); first = false; }
            // At most one expression tag is shown, and it picks one variant: both features, crying
            // face only, beard only, or plain.
            if (be.hasExpressionModule()) {
                if (be.hasCryingFace() && be.hasBeard()) {
                    module.append(inspectionTag("villager_vehicle.msg.material.expr_both", first));
                } else if (be.hasCryingFace()) {
                    module.append(inspectionTag("villager_vehicle.msg.material.expr_crying", first));
                } else if (be.hasBeard()) {
                    module.append(inspectionTag("villager_vehicle.msg.material.expr_beard", first));
                } else {
                    module.append(inspectionTag("villager_vehicle.msg.material.expr_plain", first));
                }
            }
            // The inspection line combines the module list with a second message that says whether
            // the frame has any connections.
            return Msg.of("material.inspect", module, Msg.of(be.hasConnections()
                    ? "material.slime_used" : "material.slime_not_used"));
        }
        return Component.empty();
    }

    private static Component inspectionTag(String nameKey, boolean first) {
        // The translated module name is passed as the argument of the first-or-more template, so
        // the separator wording stays in the language files.
        return Component.translatable("villager_vehicle.msg." + (first
                ? "material.tag_first" : "material.tag_more"), Component.translatable(nameKey));
    }

    /**
     * With a turret limiter on an adjacent frame, a gun's yaw is kept within 80 degrees either side of the direction
     * pointing away from the limiter.
     */
    public static float clampGunYaw(Level level, BlockPos root, float desiredYaw) {
        Float limiterYaw = adjacentLimiterYaw(level, root);
        if (limiterYaw == null) return desiredYaw;
        // Centre of the allowed arc: opposite the limiter.
        float awayCenter = Mth.wrapDegrees(limiterYaw + 180.0f);
        // Example: a limiter to the east gives toYRot 270, so the centre is wrapDegrees(450) = 90.
        // A desired yaw of 0 gives delta -90, which is clamped to -80, and the result is yaw 10.
        float delta = Mth.wrapDegrees(desiredYaw - awayCenter);
        return Mth.wrapDegrees(awayCenter + Mth.clamp(delta, -80.0f, 80.0f));
    }

    /** Snaps the gunner's view into the allowed yaw and pitch range. */
    public static void clampGunLook(Level level, BlockPos root, Player player) {
        float clampedYaw = clampGunYaw(level, root, player.getYRot());
        // The 0.05-degree tolerance leaves a view already inside the arc untouched. The
        // previous-tick values are also overwritten so the client does not interpolate back from
        // the old angle.
        if (Math.abs(Mth.wrapDegrees(player.getYRot() - clampedYaw)) > 0.05f) {
            player.setYRot(clampedYaw);
            player.setYHeadRot(clampedYaw);
            player.yRotO = clampedYaw;
            player.yHeadRotO = clampedYaw;
        }
        // Pitch is limited to plus or minus 60 degrees whether or not a limiter is present.
        float clampedPitch = Mth.clamp(player.getXRot(), -60.0f, 60.0f);
        if (Math.abs(player.getXRot() - clampedPitch) > 0.05f) {
            player.setXRot(clampedPitch);
            player.xRotO = clampedPitch;
        }
    }

    /** Yaw toward an adjacent frame that carries a turret limiter, or null when there is none. */
    private static Float adjacentLimiterYaw(Level level, BlockPos root) {
        // Only the four horizontal cells at the root's own height are checked. Each neighbour is
        // resolved to its own root, so an upper half beside this root reads the limiter of the
        // frame whose root is one block lower.
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos neighbour = root.relative(direction);
            BlockState state = level.getBlockState(neighbour);
            if (!state.is(ModBlocks.VILLAGER_MATERIAL.get())) continue;
            BlockPos neighbourRoot = rootPos(state, neighbour);
            if (level.getBlockEntity(neighbourRoot) instanceof VillagerMaterialBlockEntity be
                    && be.hasTurretLimiterModule()) {
                // Returns the yaw that points toward the limiter frame; clampGunYaw centres the
                // allowed arc opposite this direction. When several neighbours carry a limiter,
                // the first one in the plane's iteration order wins.
                return direction.toYRot();
            }
        }
        return null;
    }

    public static void fireGun(Level level, BlockPos root, VillagerMaterialBlockEntity be, Player player) {
        if (level.isClientSide) return;
        // cannon is true only for the main-module name that moduleName gives for MODULE_CANNON;
        // the other weapon module is the machine gun.
        boolean cannon = "\u5927\u70ae".equals(be.getModule());
        if (!isWeaponModule(be.getModule())) return;
        // The cooldown check runs before any ammo is taken, so a shot attempted during cooldown
        // costs nothing.
        if (!be.canFireNow(level.getGameTime())) return;
        // takeAmmo receives a one-item template of the needed kind, a shell for the cannon and a
        // bullet otherwise. An empty result means no matching ammo, and the cooldown is then not
        // started.
        ItemStack ammo = be.takeAmmo(new ItemStack(cannon ? ModItems.BODY_SHELL.get()
                : ModItems.HEAD_BULLET.get()));
        if (ammo.isEmpty()) {
            player.displayClientMessage(Msg.of("block.no_ammo"), true);
            return;
        }
        // Fire cadence: 24 ticks for the cannon, 4 for the machine gun.
        be.scheduleNextFire(level.getGameTime(), cannon ? 24 : 4);
        // Shoot along the player's clamped look, starting just ahead of the frame's centre.
        clampGunLook(level, root, player);
        // Yaw and pitch are recomputed from the player's already-clamped view, so the shot follows
        // the same limits the player sees.
        float shotYaw = clampGunYaw(level, root, player.getYRot());
        float shotPitch = Mth.clamp(player.getXRot(), -60.0f, 60.0f);
        Vec3 shotDirection = Vec3.directionFromRotation(shotPitch, shotYaw);
        // Example: root (10, 64, 10) firing level due north (yaw 180, pitch 0) gives direction (0,
        // 0, -1), so the origin is (10.5, 65.15, 9.45).
        Vec3 origin = new Vec3(root.getX() + 0.5, root.getY() + 1.15, root.getZ() + 0.5)
                .add(shotDirection.scale(1.05));

        if (cannon) {
            BodyShellEntity shell = new BodyShellEntity(ModEntities.BODY_SHELL.get(), level, player);
            shell.setPos(origin);
            // The shell leaves 12 degrees above the aimed pitch, because smaller pitch means
            // looking up. It flies at speed 0.9 with inaccuracy 1.0, and whether it breaks blocks
            // follows the CANNON_BREAK_BLOCKS config value.
            shell.shootFromRotation(player, shotPitch - 12.0f, shotYaw, 0.0f, 0.9f, 1.0f);
            shell.lockVisualRotation(shotYaw, shotPitch);
            shell.setBreakBlocks(VillagerVehicleConfig.CANNON_BREAK_BLOCKS.get());
            level.addFreshEntity(shell);
        } else {
            HeadBulletEntity bullet = new HeadBulletEntity(ModEntities.HEAD_BULLET.get(), level, player);
            bullet.setPos(origin);
            // Bullets fly straight along the aimed direction at speed 3.0 with no inaccuracy.
            bullet.shootFromRotation(player, shotPitch, shotYaw, 0.0f, 3.0f, 0.0f);
            bullet.lockVisualRotation(shotYaw, shotPitch);
            level.addFreshEntity(bullet);
        }
        // The sound is played with a null player, so every nearby client hears it, including the
        // shooter.
        level.playSound(null, root, SoundEvents.VILLAGER_HURT, SoundSource.PLAYERS, 1.0f, 1.7f);
        for (int i = 0; i < 8; ++i) level.addParticle(ParticleTypes.LARGE_SMOKE,
                origin.x, origin.y, origin.z, 0.0, 0.04, 0.0);
        player.swing(player.getUsedItemHand(), true);
    }

    public static void mountGunSeat(Level level, BlockPos root, VillagerMaterialBlockEntity be, Player player) {
        // The gun seat search covers 2.5 blocks around the root and reuses only a gun seat bound
        // to this root. A missing seat is created with the current main module name passed to the
        // seat.
        if (level.isClientSide) return;
        if (player.isPassenger()) { player.sendSystemMessage(Msg.of("block.already_seated")); return; }
        VillagerSeatEntity seat = null;
        for (Entity entity : level.getEntities((Entity) null, new AABB(root).inflate(2.5),
                e -> e instanceof VillagerSeatEntity)) {
            if (entity instanceof VillagerSeatEntity candidate && candidate.isGunSeat()
                    && candidate.getBoundPos().equals(root)) { seat = candidate; break; }
        }
        if (seat == null) {
            seat = new VillagerSeatEntity(level, root, be.getModule());
            level.addFreshEntity(seat);
        }
        if (!seat.getPassengers().isEmpty()) {
            player.sendSystemMessage(Msg.of("block.gun_seat_taken")); return;
        }
        // startRiding can refuse, for example for lack of room, and the player is then told so in
        // the action bar.
        if (player.startRiding(seat)) {
            player.displayClientMessage(Msg.of("block.gun_seat_mounted", ModuleNames.display(be.getModule())), true);
            level.playSound(null, root, SoundEvents.ANVIL_USE, SoundSource.BLOCKS, 0.5f, 1.2f);
        } else {
            player.displayClientMessage(Msg.of("block.gun_seat_no_room"), true);
        }
    }

    /** Turns the placement facing of both halves clockwise. */
    public static void rotateInPlace(Level level, BlockPos pos) {
        // Accepts either half. The root is rotated first, then the upper half, each with its own
        // sendBlockUpdated so clients redraw both cells; the upper half is changed only if it is
        // still a frame.
        BlockState state = level.getBlockState(pos);
        if (!state.is(ModBlocks.VILLAGER_MATERIAL.get())) return;
        BlockPos root = rootPos(state, pos);
        BlockState rootState = level.getBlockState(root);
        Direction next = rootState.getValue(FACING).getClockWise();
        level.setBlock(root, rootState.setValue(FACING, next), Block.UPDATE_ALL);
        level.sendBlockUpdated(root, rootState, level.getBlockState(root), Block.UPDATE_ALL);
        BlockState top = level.getBlockState(root.above());
        if (top.is(ModBlocks.VILLAGER_MATERIAL.get())) {
            level.setBlock(root.above(), top.setValue(FACING, next), Block.UPDATE_ALL);
            level.sendBlockUpdated(root.above(), top, level.getBlockState(root.above()), Block.UPDATE_ALL);
        }
    }

    /**
     * Height of the rotated model body's top above the root block, in blocks.
     */
    public static double modelTopOffset(int angleDeg) {
        // Worked values: at angle 0 the highest corner is 15.2 sixteenths, so the result is 1 +
        // 0.95 = 1.95 blocks. At angle 90 the tilted height tops out at 4 sixteenths, giving 1.25.
        double angle = Math.toRadians(angleDeg == 360 ? 0.0 : angleDeg);
        double cosAngle = Math.cos(angle), sinAngle = Math.sin(angle);
        double maxY = -Double.MAX_VALUE;
        for (double ey : new double[]{-16, 15.2}) for (double ez : new double[]{-4, 4}) {
            maxY = Math.max(maxY, ey * cosAngle - ez * sinAngle);
        }
        return 1.0 + maxY / 16.0;
    }

    /**
     * Maps a world-space point into the model's local frame, centred one block above the root.
     */
    public static Vec3 toModelSpace(BlockPos root, Direction facing, int angleDeg, Vec3 worldHit) {
        // Coordinates are in blocks, measured from the root's centre one block up, which is the
        // same origin the shape maths uses in sixteenths. A point exactly there maps to (0, 0, 0).
        double dx = worldHit.x - (root.getX() + 0.5);
        double dy = worldHit.y - (root.getY() + 1.0);
        double dz = worldHit.z - (root.getZ() + 0.5);
        double yaw = Math.toRadians(-facing.toYRot());
        double cosYaw = Math.cos(yaw), sinYaw = Math.sin(yaw);
        // Undoes the facing turn with the transposed yaw rotation, and the lines below undo the
        // tilt the same way. Together they exactly invert the corner transform in buildShape and
        // signOutline.
        double afterRotX = dx * cosYaw - dz * sinYaw;
        double afterRotZ = dx * sinYaw + dz * cosYaw;
        double angle = Math.toRadians(angleDeg == 360 ? 0.0 : angleDeg);
        double cosAngle = Math.cos(angle), sinAngle = Math.sin(angle);
        // At angle 0 the local y is simply the height above the seam between the halves, so
        // positive y means the upper part of the upright model.
        double modelY = dy * cosAngle + afterRotZ * sinAngle;
        double modelZ = -dy * sinAngle + afterRotZ * cosAngle;
        return new Vec3(afterRotX, modelY, modelZ);
    }

    public static int adjustAngle(Level level, BlockPos pos, boolean reverse) {
        BlockState s = level.getBlockState(pos);
        if (!s.is(ModBlocks.VILLAGER_MATERIAL.get())) return 0;
        BlockPos root = rootPos(s, pos);
        if (level.getBlockEntity(root) instanceof VillagerMaterialBlockEntity be) {
            int step = reverse ? -15 : 15;
            // A stored 360 becomes 0 first, so results always fall between 0 and 345 in steps of
            // 15. Example for a boat frame: 255 plus 15 gives 270, which is not allowed, so the
            // step repeats and yields 285.
            int current = Math.floorMod(be.getAngle(), 360);
            int selected = Math.floorMod(current + step, 360);
            if (isBoatFrameModule(be.getModule()) && !isBoatFrameAngleAllowed(selected)) {
                selected = Math.floorMod(selected + step, 360);
            }
            be.setAngle(selected);
            BlockState rootState = level.getBlockState(root);
            // Old and new state are the same; the update only pushes the changed block-entity
            // angle to clients.
            level.sendBlockUpdated(root, rootState, rootState, Block.UPDATE_ALL | Block.UPDATE_IMMEDIATE);
            return selected;
        }
        // A non-frame position also returns 0, the same value as a real angle of 0.
        return 0;
    }

    @Override protected ItemInteractionResult useItemOn(ItemStack stack, BlockState s, Level level, BlockPos pos, Player player,
                                                        InteractionHand hand, BlockHitResult hit) {
        // Every later branch works on the root, so clicking either half behaves the same.
        BlockPos root = rootPos(s, pos);
        // A gunner seated on this frame's own gun seat fires instead of interacting.
        if (player.getVehicle() instanceof VillagerSeatEntity seat && seat.isGunSeat()
                && seat.getBoundPos().equals(root)) {
            // The client returns SUCCESS so the hand swings; only the server looks up the block
            // entity and fires.
            if (level.isClientSide) return ItemInteractionResult.SUCCESS;
            if (level.getBlockEntity(root) instanceof VillagerMaterialBlockEntity be) fireGun(level, root, be, player);
            return ItemInteractionResult.CONSUME;
        }
        // An empty hand is handled by useWithoutItem.
        if (stack.isEmpty()) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        if (stack.is(ModItems.ADJUSTMENT_WAND.get())) {
            // All wand actions change server state only; the client just reports success.
            if (level.isClientSide) return ItemInteractionResult.SUCCESS;
            // Sneaking: a hit above the model centre rotates the facing, a hit below steps the angle by 15 degrees.
            // Not sneaking: rotate the facing.
            if (player.isShiftKeyDown()) {
                BlockState rootState = level.getBlockState(root);
                int angle = level.getBlockEntity(root) instanceof VillagerMaterialBlockEntity be
                        ? be.getAngle() : 360;
                // The hit is mapped into model space with the stored facing and angle, so above
                // and below follow the tilted model rather than the world's vertical axis.
                Vec3 localHit = toModelSpace(root, rootState.getValue(FACING), angle, hit.getLocation());
                if (localHit.y > 0.0) {
                    rotateInPlace(level, root);
                    player.sendSystemMessage(Msg.of("block.wand_above"));
                } else {
                    // The wand below the centre only steps the angle forward; reverse stepping is
                    // available through adjustAngle's flag but is not used here.
                    int emittedAngle = adjustAngle(level, root, false);
                    player.sendSystemMessage(Msg.of("block.wand_below", emittedAngle));
                }
            } else {
                rotateInPlace(level, root);
                player.sendSystemMessage(Msg.of("block.wand_hint"));
            }
            return ItemInteractionResult.CONSUME;
        }
        // From here on, only the server mutates state, and a missing root block entity hands the
        // click to default handling.
        if (level.isClientSide) return ItemInteractionResult.SUCCESS;
        if (!(level.getBlockEntity(root) instanceof VillagerMaterialBlockEntity be)) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;

        // Each add-on branch below follows one pattern: refuse a duplicate or conflict with a chat
        // message, set the flag, take one item outside creative, notify clients, play a sound and
        // confirm. A refusal still returns CONSUME, so the click goes no further.
        if (stack.is(ModItems.MODULE_HEAD.get())) {
            if (be.hasHeadModule()) { player.sendSystemMessage(Msg.of("block.head_already")); return ItemInteractionResult.CONSUME; }
            be.setHeadModule(true);
            if (!player.isCreative()) stack.shrink(1);
            notifyUpdate(level, root);
            level.playSound(null, root, SoundEvents.ANVIL_LAND, SoundSource.BLOCKS, 0.55f, 1.7f);
            player.sendSystemMessage(Msg.of("block.head_installed"));
            return ItemInteractionResult.CONSUME;
        }
        // The limiter is refused on a frame with a weapon main module or a sound module; the
        // limiter and the sound module share panel row 2, so at most one of them is installed.
        if (stack.is(ModItems.MODULE_TURRET_LIMITER.get())) {
            if (be.hasTurretLimiterModule()) {
                player.sendSystemMessage(Msg.of("block.limiter_already")); return ItemInteractionResult.CONSUME;
            }
            if (isWeaponModule(be.getModule())) {
                player.sendSystemMessage(Msg.of("block.limiter_conflict_main",
                        ModuleNames.display(be.getModule()))); return ItemInteractionResult.CONSUME;
            }
            if (be.hasSoundModule()) {
                player.sendSystemMessage(Msg.of("block.limiter_conflict_sound")); return ItemInteractionResult.CONSUME;
            }
            be.setTurretLimiterModule(true);
            if (!player.isCreative()) stack.shrink(1);
            notifyUpdate(level, root);
            level.playSound(null, root, SoundEvents.ANVIL_LAND, SoundSource.BLOCKS, 0.55f, 1.7f);
            player.sendSystemMessage(Msg.of("block.limiter_installed"));
            return ItemInteractionResult.CONSUME;
        }
        if (stack.is(ModItems.MODULE_SIGN.get())) {
            if (be.hasSignModule()) { player.sendSystemMessage(Msg.of("block.sign_already")); return ItemInteractionResult.CONSUME; }
            if (isWeaponModule(be.getModule())) {
                player.sendSystemMessage(Msg.of("block.sign_conflict_main",
                        ModuleNames.display(be.getModule()))); return ItemInteractionResult.CONSUME;
            }
            // The board text is loaded from the item's SignData string before the flag is set, so
            // removing the module later can return the same text through signItem.
            be.loadSignData(ItemData.getString(stack, "SignData"));
            be.setSignModule(true);
            if (!player.isCreative()) stack.shrink(1);
            notifyUpdate(level, root);
            level.playSound(null, root, SoundEvents.ANVIL_LAND, SoundSource.BLOCKS, 0.55f, 1.4f);
            player.sendSystemMessage(Msg.of("block.sign_installed"));
            return ItemInteractionResult.CONSUME;
        }
        // The three outfit modules are mutually exclusive; a conflicting one is refused.
        if (stack.is(ModItems.MODULE_GREEN_ROBE.get())) {
            if (be.hasGreenRobeModule()) { player.sendSystemMessage(Msg.of("block.green_robe_already")); return ItemInteractionResult.CONSUME; }
            if (be.hasArmedOutfitModule()) { player.sendSystemMessage(Msg.of("block.green_robe_conflict_armed")); return ItemInteractionResult.CONSUME; }
            if (be.hasWhiteRobeModule()) { player.sendSystemMessage(Msg.of("block.green_robe_conflict_white")); return ItemInteractionResult.CONSUME; }
            be.setGreenRobeModule(true);
            if (!player.isCreative()) stack.shrink(1);
            notifyUpdate(level, root);
            level.playSound(null, root, SoundEvents.WOOL_PLACE, SoundSource.BLOCKS, 0.7f, 1.0f);
            player.sendSystemMessage(Msg.of("block.green_robe_installed"));
            return ItemInteractionResult.CONSUME;
        }
        if (stack.is(ModItems.MODULE_ARMED_OUTFIT.get())) {
            if (be.hasArmedOutfitModule()) { player.sendSystemMessage(Msg.of("block.armed_already")); return ItemInteractionResult.CONSUME; }
            if (be.hasGreenRobeModule()) { player.sendSystemMessage(Msg.of("block.armed_conflict_green")); return ItemInteractionResult.CONSUME; }
            if (be.hasWhiteRobeModule()) { player.sendSystemMessage(Msg.of("block.armed_conflict_white")); return ItemInteractionResult.CONSUME; }
            be.setArmedOutfitModule(true);
            if (!player.isCreative()) stack.shrink(1);
            notifyUpdate(level, root);
            level.playSound(null, root, SoundEvents.WOOL_PLACE, SoundSource.BLOCKS, 0.7f, 0.8f);
            player.sendSystemMessage(Msg.of("block.armed_installed"));
            return ItemInteractionResult.CONSUME;
        }
        if (stack.is(ModItems.MODULE_WHITE_ROBE.get())) {
            if (be.hasWhiteRobeModule()) { player.sendSystemMessage(Msg.of("block.white_robe_already")); return ItemInteractionResult.CONSUME; }
            if (be.hasGreenRobeModule()) { player.sendSystemMessage(Msg.of("block.white_robe_conflict_green")); return ItemInteractionResult.CONSUME; }
            if (be.hasArmedOutfitModule()) { player.sendSystemMessage(Msg.of("block.white_robe_conflict_armed")); return ItemInteractionResult.CONSUME; }
            be.setWhiteRobeModule(true);
            if (!player.isCreative()) stack.shrink(1);
            notifyUpdate(level, root);
            level.playSound(null, root, SoundEvents.WOOL_PLACE, SoundSource.BLOCKS, 0.7f, 1.1f);
            player.sendSystemMessage(Msg.of("block.white_robe_installed"));
            return ItemInteractionResult.CONSUME;
        }
        if (stack.is(ModItems.MODULE_EXPRESSION.get())) {
            if (be.hasExpressionModule()) { player.sendSystemMessage(Msg.of("block.expression_already")); return ItemInteractionResult.CONSUME; }
            be.setExpressionModule(true);
            if (!player.isCreative()) stack.shrink(1);
            notifyUpdate(level, root);
            level.playSound(null, root, SoundEvents.ANVIL_LAND, SoundSource.BLOCKS, 0.55f, 1.9f);
            player.sendSystemMessage(Msg.of("block.expression_installed"));
            return ItemInteractionResult.CONSUME;
        }
        if (stack.is(ModItems.MODULE_CRYING_FACE.get())) {
            // Crying face and beard both need the expression module installed first.
            if (!be.hasExpressionModule()) { player.sendSystemMessage(Msg.of("block.crying_needs_expression")); return ItemInteractionResult.CONSUME; }
            if (be.hasCryingFace()) { player.sendSystemMessage(Msg.of("block.crying_already")); return ItemInteractionResult.CONSUME; }
            be.setCryingFaceModule(true);
            if (!player.isCreative()) stack.shrink(1);
            notifyUpdate(level, root);
            level.playSound(null, root, SoundEvents.WOOL_PLACE, SoundSource.BLOCKS, 0.6f, 0.8f);
            player.sendSystemMessage(Msg.of("block.crying_applied"));
            return ItemInteractionResult.CONSUME;
        }
        if (stack.is(ModItems.MODULE_BEARD.get())) {
            if (!be.hasExpressionModule()) { player.sendSystemMessage(Msg.of("block.beard_needs_expression")); return ItemInteractionResult.CONSUME; }
            if (be.hasBeard()) { player.sendSystemMessage(Msg.of("block.beard_already")); return ItemInteractionResult.CONSUME; }
            be.setBeardModule(true);
            if (!player.isCreative()) stack.shrink(1);
            notifyUpdate(level, root);
            level.playSound(null, root, SoundEvents.WOOL_PLACE, SoundSource.BLOCKS, 0.6f, 0.9f);
            player.sendSystemMessage(Msg.of("block.beard_applied"));
            return ItemInteractionResult.CONSUME;
        }
        if (stack.is(ModItems.MODULE_SOUND.get())) {
            if (be.hasSoundModule()) { player.sendSystemMessage(Msg.of("block.sound_already")); return ItemInteractionResult.CONSUME; }
            if (be.hasTurretLimiterModule()) {
                player.sendSystemMessage(Msg.of("block.sound_conflict_limiter")); return ItemInteractionResult.CONSUME;
            }
            be.setSoundModule(true);
            // The first sound is due 20 ticks after installing, in either play mode.
            be.setNextSoundGameTime(level.getGameTime() + 20L);
            if (!player.isCreative()) stack.shrink(1);
            notifyUpdate(level, root);
            level.playSound(null, root, SoundEvents.NOTE_BLOCK_PLING.value(), SoundSource.BLOCKS, 0.7f, 1.2f);
            player.sendSystemMessage(Msg.of("block.sound_installed"));
            return ItemInteractionResult.CONSUME;
        }
        // Sign tools used on the board itself edit the sign.
        if (be.hasSignModule() && signZoneHit(level, root, s, hit)) {
            // An item that applySignItem does not handle falls through to the module checks below,
            // so dyes and similar items on the board do nothing else.
            ItemInteractionResult signResult = applySignItem(be, stack, level, root, player, hand);
            if (signResult != ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION) return signResult;
        }
        String moduleName = moduleName(stack);
        if (!moduleName.isEmpty()) {
            // Weapon conflicts are reported before the occupied-slot check, so a player sees the
            // conflict even when a main module is already fitted.
            if (isWeaponModule(moduleName) && be.hasTurretLimiterModule()) {
                player.sendSystemMessage(Msg.of("block.weapon_conflict_limiter",
                        ModuleNames.display(moduleName))); return ItemInteractionResult.CONSUME;
            }
            if (isWeaponModule(moduleName) && be.hasSignModule()) {
                player.sendSystemMessage(Msg.of("block.weapon_conflict_sign",
                        ModuleNames.display(moduleName))); return ItemInteractionResult.CONSUME;
            }
            // An existing main module is never replaced here; the click passes on instead.
            if (!be.getModule().isEmpty()) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
            be.setModule(moduleName);
            // A boat frame cannot sit at 270 degrees, so a frame already at that angle is reset to
            // 360, the upright pose.
            if (isBoatFrameModule(moduleName) && !isBoatFrameAngleAllowed(be.getAngle())) be.setAngle(360);
            if (!player.isCreative()) stack.shrink(1);
            notifyUpdate(level, root);
            level.playSound(null, root, SoundEvents.ANVIL_LAND, SoundSource.BLOCKS, 0.55f, 1.5f);
            player.sendSystemMessage(Msg.of("block.module_installed", ModuleNames.display(moduleName)));
            return ItemInteractionResult.CONSUME;
        }
        if (stack.is(ModItems.CONNECTING_SLIME.get())) {
            // One slime is used up even when connect finds no frame to link.
            connect(level, root, player);
            if (!player.isCreative()) stack.shrink(1);
            return ItemInteractionResult.CONSUME;
        }
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override protected InteractionResult useWithoutItem(BlockState s, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        BlockPos root = rootPos(s, pos);
        // A seated gunner fires with an empty hand too, the same way as in useItemOn.
        if (player.getVehicle() instanceof VillagerSeatEntity seat && seat.isGunSeat()
                && seat.getBoundPos().equals(root)) {
            if (level.isClientSide) return InteractionResult.SUCCESS;
            if (level.getBlockEntity(root) instanceof VillagerMaterialBlockEntity be) fireGun(level, root, be, player);
            return InteractionResult.CONSUME;
        }
        // The client decides on the main hand only, while the server removal below requires both
        // hands empty.
        boolean emptyMain = player.getMainHandItem().isEmpty();
        if (level.isClientSide) {
            // A plain click with an empty main hand opens the sign editor on the board, the module panel elsewhere.
            if (!player.isShiftKeyDown() && emptyMain && level.getBlockEntity(root) instanceof VillagerMaterialBlockEntity cbe) {
                // The editor hook receives the root and a fresh array holding the board's four
                // lines.
                if (openSignEditor != null && cbe.hasSignModule() && signZoneHit(level, root, s, hit)) {
                    SignTextData data = cbe.getSignData();
                    String[] lines = new String[4];
                    for (int i = 0; i < lines.length; i++) lines[i] = data.getLine(i);
                    openSignEditor.accept(root, lines);
                } else if (openModulePanel != null) openModulePanel.accept(root);
            }
            return InteractionResult.SUCCESS;
        }
        // A missing root block entity passes the click on; otherwise the server only acts on
        // sneaking removal.
        if (!(level.getBlockEntity(root) instanceof VillagerMaterialBlockEntity be)) return InteractionResult.PASS;
        // Shift-click with both hands empty removes one module.
        boolean emptyHands = player.getMainHandItem().isEmpty() && player.getOffhandItem().isEmpty();
        if (player.isShiftKeyDown() && emptyHands) {
            removeModule(level, root, be, player);
            return InteractionResult.CONSUME;
        }
        // The module panel itself is opened on the client.
        return InteractionResult.CONSUME;
    }

    private static void mountSeat(Level level, BlockPos root, Player player) {
        // Search, reuse and creation follow pickupNearbyMobsForFrame, but any seat bound to this
        // root is reused, whether or not it is a gun seat.
        if (player.isPassenger()) { player.sendSystemMessage(Msg.of("block.already_riding")); return; }
        VillagerSeatEntity seat = null;
        AABB search = new AABB(root).inflate(0.35);
        for (Entity entity : level.getEntities((Entity) null, search, e -> e instanceof VillagerSeatEntity)) {
            if (entity instanceof VillagerSeatEntity candidate && candidate.getBoundPos().equals(root)) { seat = candidate; break; }
        }
        if (seat == null) {
            seat = new VillagerSeatEntity(level, root);
            level.addFreshEntity(seat);
        }
        if (!seat.getPassengers().isEmpty()) { player.sendSystemMessage(Msg.of("block.seat_taken")); return; }
        if (player.startRiding(seat)) {
            player.sendSystemMessage(Msg.of("block.seat_mounted"));
            level.playSound(null, root, SoundEvents.WOOL_PLACE, SoundSource.BLOCKS, 0.8f, 1.1f);
        } else {
            seat.discard(); // startRiding refused - don't leave an orphan seat entity behind
            player.sendSystemMessage(Msg.of("block.seat_no_room"));
        }
    }

    private static void removeModule(Level level, BlockPos root, VillagerMaterialBlockEntity be, Player player) {
        // Auxiliary modules first, the main module last.
        for (int index : new int[]{1, 2, 3, 4, 6, 7, 5, 0}) {
            // The first row that removes something ends the action, so one sneak-click takes off
            // exactly one module. Crying face and beard come before expression in the order, so
            // each is returned separately.
            if (removeModuleAt(level, root, be, player, index, false)) return;
        }
        player.sendSystemMessage(Msg.of("block.nothing_to_remove"));
    }

    /**
     * Removal shared by sneaking and the module panel. Indices are the panel rows: 0 = main module, 1 = head,
     * 2 = sound or turret limiter, 3 = sign, 4 = outfit, 5 = expression, 6 = crying face, 7 = beard.
     */
    private static boolean removeModuleAt(Level level, BlockPos root, VillagerMaterialBlockEntity be,
                                          Player player, int index, boolean inPanel) {
        // Returns true only when something was removed, which lets removeModule keep trying rows
        // and lets the panel share this logic. inPanel only chooses the message wording.
        switch (index) {
            case 0 -> {
                String main = be.getModule();
                if (main.isEmpty()) return false;
                ejectSeats(level, root); // no orphan seats left behind
                // The item is built from the name before the name is cleared. Seats are ejected
                // first, and stored ammo is dropped at the root rather than handed to the player.
                ItemStack moduleStack = moduleStack(main);
                be.setModule("");
                giveBack(player, moduleStack);
                dropAmmo(level, root, be);
                notifyUpdate(level, root);
                level.playSound(null, root, SoundEvents.ITEM_PICKUP, SoundSource.BLOCKS, 0.75f, 1.1f);
                player.sendSystemMessage(Msg.of(inPanel ? "block.main_module_removed_ammo"
                        : "block.main_module_removed", ModuleNames.display(main)));
                return true;
            }
            case 1 -> {
                if (!be.hasHeadModule()) return false;
                be.setHeadModule(false);
                giveBack(player, new ItemStack(ModItems.MODULE_HEAD.get()));
                notifyUpdate(level, root);
                level.playSound(null, root, SoundEvents.ANVIL_LAND, SoundSource.BLOCKS, 0.55f, 1.7f);
                player.sendSystemMessage(Msg.of(inPanel ? "block.head_removed_panel" : "block.head_removed"));
                return true;
            }
            case 2 -> {
                // The sound module is checked before the limiter; the install paths shown refuse
                // to fit both at once.
                if (be.hasSoundModule()) {
                    be.setSoundModule(false);
                    giveBack(player, new ItemStack(ModItems.MODULE_SOUND.get()));
                    notifyUpdate(level, root);
                    level.playSound(null, root, SoundEvents.NOTE_BLOCK_PLING.value(), SoundSource.BLOCKS, 0.7f, 0.7f);
                    player.sendSystemMessage(Msg.of("block.sound_removed"));
                    return true;
                }
                if (!be.hasTurretLimiterModule()) return false;
                be.setTurretLimiterModule(false);
                giveBack(player, new ItemStack(ModItems.MODULE_TURRET_LIMITER.get()));
                notifyUpdate(level, root);
                level.playSound(null, root, SoundEvents.ANVIL_LAND, SoundSource.BLOCKS, 0.55f, 1.7f);
                player.sendSystemMessage(Msg.of(inPanel ? "block.limiter_removed_panel" : "block.limiter_removed"));
                return true;
            }
            case 3 -> {
                if (!be.hasSignModule()) return false;
                be.setSignModule(false);
                // The board's data is encoded into the returned item before it is cleared, so its
                // text survives removal.
                ItemStack sign = signItem(be.getSignData());
                be.loadSignData("");
                giveBack(player, sign);
                notifyUpdate(level, root);
                level.playSound(null, root, SoundEvents.ITEM_PICKUP, SoundSource.BLOCKS, 0.75f, 1.15f);
                player.sendSystemMessage(Msg.of("block.sign_removed"));
                return true;
            }
            case 4 -> {
                // Checks the three outfits in the order armed, green, white; since installs refuse
                // a second outfit, at most one is found.
                if (be.hasArmedOutfitModule()) {
                    be.setArmedOutfitModule(false);
                    giveBack(player, new ItemStack(ModItems.MODULE_ARMED_OUTFIT.get()));
                    notifyUpdate(level, root);
                    level.playSound(null, root, SoundEvents.WOOL_PLACE, SoundSource.BLOCKS, 0.7f, 0.8f);
                    player.sendSystemMessage(Msg.of("block.armed_removed"));
                    return true;
                }
                if (be.hasGreenRobeModule()) {
                    be.setGreenRobeModule(false);
                    giveBack(player, new ItemStack(ModItems.MODULE_GREEN_ROBE.get()));
                    notifyUpdate(level, root);
                    level.playSound(null, root, SoundEvents.WOOL_PLACE, SoundSource.BLOCKS, 0.7f, 1.2f);
                    player.sendSystemMessage(Msg.of("block.green_robe_removed"));
                    return true;
                }
                if (be.hasWhiteRobeModule()) {
                    be.setWhiteRobeModule(false);
                    giveBack(player, new ItemStack(ModItems.MODULE_WHITE_ROBE.get()));
                    notifyUpdate(level, root);
                    level.playSound(null, root, SoundEvents.WOOL_PLACE, SoundSource.BLOCKS, 0.7f, 1.1f);
                    player.sendSystemMessage(Msg.of("block.white_robe_removed"));
                    return true;
                }
                return false;
            }
            case 5 -> {
                if (!be.hasExpressionModule()) return false;
                // Crying face and beard come off together with the expression module.
                boolean hadCrying = be.hasCryingFace(), hadBeard = be.hasBeard();
                be.setExpressionModule(false);
                giveBack(player, new ItemStack(ModItems.MODULE_EXPRESSION.get()));
                if (hadCrying) giveBack(player, new ItemStack(ModItems.MODULE_CRYING_FACE.get()));
                if (hadBeard) giveBack(player, new ItemStack(ModItems.MODULE_BEARD.get()));
                notifyUpdate(level, root);
                level.playSound(null, root, SoundEvents.ANVIL_LAND, SoundSource.BLOCKS, 0.55f, 1.9f);
                // Picks one of four messages for both extras, crying face only, beard only, or
                // neither.
                player.sendSystemMessage(Msg.of(hadCrying && hadBeard ? "block.expression_removed_both"
                        : hadCrying ? "block.expression_removed_crying" : hadBeard ? "block.expression_removed_beard"
                        : "block.expression_removed"));
                return true;
            }
            case 6 -> {
                if (!be.hasCryingFace()) return false;
                be.setCryingFaceModule(false);
                giveBack(player, new ItemStack(ModItems.MODULE_CRYING_FACE.get()));
                notifyUpdate(level, root);
                level.playSound(null, root, SoundEvents.WOOL_PLACE, SoundSource.BLOCKS, 0.6f, 1.3f);
                player.sendSystemMessage(Msg.of("block.crying_removed"));
                return true;
            }
            case 7 -> {
                if (!be.hasBeard()) return false;
                be.setBeardModule(false);
                giveBack(player, new ItemStack(ModItems.MODULE_BEARD.get()));
                notifyUpdate(level, root);
                level.playSound(null, root, SoundEvents.WOOL_PLACE, SoundSource.BLOCKS, 0.6f, 1.25f);
                player.sendSystemMessage(Msg.of("block.beard_removed"));
                return true;
            }
            default -> { return false; }
        }
    }

    /**
     * Creative players receive nothing back, and empty stacks are ignored. When the inventory
     * cannot take the stack, it is dropped at the player.
     */
    private static void giveBack(Player player, ItemStack stack) {
        if (player.isCreative() || stack.isEmpty()) return;
        if (!player.getInventory().add(stack)) player.drop(stack, false);
    }

    /** Consume one authoring item; creative players keep theirs. */
    private static void consumeOne(Player player, ItemStack stack) {
        // Shared by the panel install paths; the item-use paths shrink the held stack inline in
        // the same way.
        if (!player.isCreative()) stack.shrink(1);
    }

    private static void dropStoredContents(Level level, BlockPos root, VillagerMaterialBlockEntity be) {
        // Each installed module is popped at the root as its own item: the main module through
        // moduleStack and the sign with its encoded text. Ammo is dropped last.
        if (!be.getModule().isEmpty()) Block.popResource(level, root, moduleStack(be.getModule()));
        if (be.hasHeadModule()) Block.popResource(level, root, new ItemStack(ModItems.MODULE_HEAD.get()));
        if (be.hasTurretLimiterModule()) Block.popResource(level, root, new ItemStack(ModItems.MODULE_TURRET_LIMITER.get()));
        if (be.hasSoundModule()) Block.popResource(level, root, new ItemStack(ModItems.MODULE_SOUND.get()));
        if (be.hasSignModule()) Block.popResource(level, root, signItem(be.getSignData()));
        if (be.hasGreenRobeModule()) Block.popResource(level, root, new ItemStack(ModItems.MODULE_GREEN_ROBE.get()));
        if (be.hasArmedOutfitModule()) Block.popResource(level, root, new ItemStack(ModItems.MODULE_ARMED_OUTFIT.get()));
        if (be.hasWhiteRobeModule()) Block.popResource(level, root, new ItemStack(ModItems.MODULE_WHITE_ROBE.get()));
        if (be.hasExpressionModule()) Block.popResource(level, root, new ItemStack(ModItems.MODULE_EXPRESSION.get()));
        if (be.hasCryingFace()) Block.popResource(level, root, new ItemStack(ModItems.MODULE_CRYING_FACE.get()));
        if (be.hasBeard()) Block.popResource(level, root, new ItemStack(ModItems.MODULE_BEARD.get()));
        dropAmmo(level, root, be);
    }

    private static void dropAmmo(Level level, BlockPos root, VillagerMaterialBlockEntity be) {
        // removeItemNoUpdate empties each slot as it goes, so no stored stack remains in the block
        // entity.
        for (int i = 0; i < be.getContainerSize(); ++i) {
            ItemStack stack = be.removeItemNoUpdate(i);
            if (!stack.isEmpty()) Block.popResource(level, root, stack);
        }
    }

    private static void ejectSeats(Level level, BlockPos root) {
        // Seats within 0.35 blocks of the root and bound to it are emptied and removed, whether
        // they are plain seats or gun seats.
        for (Entity entity : level.getEntities((Entity) null, new AABB(root).inflate(0.35),
                e -> e instanceof VillagerSeatEntity)) {
            if (entity instanceof VillagerSeatEntity seat && seat.getBoundPos().equals(root)) {
                seat.ejectPassengers();
                seat.discard();
            }
        }
    }

    private static void notifyUpdate(Level level, BlockPos root) {
        // Old and new state are the same; the call only asks the level to send the root's update
        // so block-entity changes reach clients.
        BlockState state = level.getBlockState(root);
        level.sendBlockUpdated(root, state, state, Block.UPDATE_ALL);
    }

    public static boolean isDriverFrameModule(String module) {
        // Three names count as driver frames; one of them is accepted by moduleStack as an alias
        // for the MODULE_FRAME item but is never produced by moduleName.
        return "驾驶载具架".equals(module) || "载具架".equals(module) || "驾驶船架".equals(module);
    }
    public static boolean isBoatFrameModule(String module) {
        return "驾驶船架".equals(module) || "乘坐船架".equals(module);
    }
    /**
     * Only 270 degrees, after folding by 360, is forbidden; -90 is therefore refused too, while 0
     * and 360 are allowed.
     */
    public static boolean isBoatFrameAngleAllowed(int angle) { return Math.floorMod(angle, 360) != 270; }
    public static boolean isPassengerFrameModule(String module) {
        return "座位载具架".equals(module) || "乘坐船架".equals(module);
    }
    /**
     * Covers both driver and passenger frames; panelMount lets a player sit only on these.
     */
    public static boolean isFrameModule(String module) {
        return isDriverFrameModule(module) || isPassengerFrameModule(module);
    }
    public static boolean isWeaponModule(String module) {
        return "大炮".equals(module) || "机枪".equals(module);
    }

    /** A turret limiter cannot share a frame with a weapon module. */
    public static boolean hasLimiterWeaponConflict(String module, boolean hasLimiter) {
        // restoreComponent uses this to drop a stored limiter when the stored main module is a
        // weapon.
        return hasLimiter && isWeaponModule(module);
    }

    // === module panel (non-seated right-click) ===========================================================
    // Client hooks for the sign editor and the module panel; every server action re-checks a 9-block reach.
    public static BiConsumer<BlockPos, String[]> openSignEditor = null;
    /**
     * Both client hooks stay null until assigned, and useWithoutItem checks for null before
     * calling either one.
     */
    public static Consumer<BlockPos> openModulePanel = null;
    /**
     * Kind codes sent to handleModulePanel. The int argument is a module row for PANEL_MODULE, an
     * ammo slot for PANEL_AMMO and a number of seconds for PANEL_SOUND_INTERVAL; PANEL_AMMO_CELLS
     * matches the nine slots panelAmmoClick accepts.
     */
    public static final int PANEL_MODULE = 0, PANEL_AMMO = 1, PANEL_MOUNT = 2, PANEL_OPEN_MENU = 3,
            PANEL_MOB_RIDE = 4, PANEL_SOUND_INTERVAL = 5, PANEL_AMMO_CELLS = 9;

    /**
     * Row numbers match removeModuleAt; rows 2 and 4 count as installed when any of their
     * alternatives is present.
     */
    public static boolean isModuleInstalled(VillagerMaterialBlockEntity be, int module) {
        return switch (module) {
            case 0 -> !be.getModule().isEmpty();
            case 1 -> be.hasHeadModule();
            case 2 -> be.hasTurretLimiterModule() || be.hasSoundModule();
            case 3 -> be.hasSignModule();
            case 4 -> be.hasGreenRobeModule() || be.hasArmedOutfitModule() || be.hasWhiteRobeModule();
            case 5 -> be.hasExpressionModule();
            case 6 -> be.hasCryingFace();
            case 7 -> be.hasBeard();
            default -> false;
        };
    }

    public static void handleModulePanel(Level level, Player player, BlockPos clickedPos, int kind, int module) {
        // Requests for unloaded positions or non-frame blocks are dropped silently, because the
        // client may send a stale position.
        if (level.isClientSide || !level.isLoaded(clickedPos)) return;
        BlockState s = level.getBlockState(clickedPos);
        if (!s.is(ModBlocks.VILLAGER_MATERIAL.get())) return;
        BlockPos root = rootPos(s, clickedPos);
        if (!(level.getBlockEntity(root) instanceof VillagerMaterialBlockEntity be)) return;
        // Reach is measured from the root's centre one block up. The squared distance is compared
        // with 81, so a player 9.5 blocks away is refused.
        if (player.distanceToSqr(root.getX() + 0.5, root.getY() + 1.0, root.getZ() + 0.5) > 9.0 * 9.0) {
            player.sendSystemMessage(Msg.of("block.panel_too_far")); return;
        }
        // Unknown kinds match no case and do nothing.
        switch (kind) {
            case PANEL_MODULE -> panelToggleModule(level, root, be, player, module);
            case PANEL_AMMO -> panelAmmoClick(level, root, be, player, module);
            case PANEL_MOUNT -> panelMount(level, root, be, player);
            case PANEL_OPEN_MENU -> {
                if (be.hasAmmoStorage()) player.openMenu(be);
                else player.sendSystemMessage(Msg.of("block.ammo_locked"));
            }
            case PANEL_MOB_RIDE -> panelToggleMobRiding(level, root, be, player);
            case PANEL_SOUND_INTERVAL -> panelSetSoundInterval(level, root, be, player, module);
        }
    }

    private static void panelToggleModule(Level level, BlockPos root, VillagerMaterialBlockEntity be,
                                          Player player, int module) {
        // Rows outside 0 to 7 are ignored.
        if (module < 0 || module > 7) return;
        // An installed row is taken off; otherwise the first fitting item in the inventory is installed.
        if (isModuleInstalled(be, module)) {
            removeModuleAt(level, root, be, player, module, true);
            return;
        }
        Inventory inventory = player.getInventory();
        for (int i = 0; i < inventory.getContainerSize(); ++i) {
            ItemStack stack = inventory.getItem(i);
            if (stack.isEmpty()) continue;
            // For the main row, the first stack with a module name is used. A weapon blocked by a
            // limiter or sign ends the scan with a message naming the blocking module, and later
            // slots are not tried.
            if (module == 0) {
                String name = moduleName(stack);
                if (name.isEmpty()) continue;
                if (isWeaponModule(name) && (be.hasTurretLimiterModule() || be.hasSignModule())) {
                    player.sendSystemMessage(Msg.of("block.weapon_conflict_panel", ModuleNames.display(name),
                            ModuleNames.display(be.hasTurretLimiterModule() ? "炮塔角度限制" : "告示牌")));
                    return;
                }
                be.setModule(name);
                // The same boat-angle reset as the item path: a boat frame at 270 degrees goes
                // back to 360.
                if (isBoatFrameModule(name) && !isBoatFrameAngleAllowed(be.getAngle())) be.setAngle(360);
                consumeOne(player, stack);
                notifyUpdate(level, root);
                level.playSound(null, root, SoundEvents.ANVIL_LAND, SoundSource.BLOCKS, 0.55f, 1.5f);
                player.sendSystemMessage(Msg.of("block.module_from_inventory", ModuleNames.display(name)));
                return;
            }
            // Other rows install the first stack that fits the row, in slot order.
            if (isPanelIndependentItem(module, stack)) {
                installPanelIndependentModule(level, root, be, player, module, stack);
                return;
            }
        }
        player.sendSystemMessage(Msg.of("block.no_module_in_inventory"));
    }

    private static boolean isPanelIndependentItem(int module, ItemStack stack) {
        return switch (module) {
            case 1 -> stack.is(ModItems.MODULE_HEAD.get());
            case 2 -> stack.is(ModItems.MODULE_TURRET_LIMITER.get()) || stack.is(ModItems.MODULE_SOUND.get());
            case 3 -> stack.is(ModItems.MODULE_SIGN.get());
            case 4 -> stack.is(ModItems.MODULE_GREEN_ROBE.get()) || stack.is(ModItems.MODULE_ARMED_OUTFIT.get())
                    || stack.is(ModItems.MODULE_WHITE_ROBE.get());
            case 5 -> stack.is(ModItems.MODULE_EXPRESSION.get());
            case 6 -> stack.is(ModItems.MODULE_CRYING_FACE.get());
            case 7 -> stack.is(ModItems.MODULE_BEARD.get());
            default -> false;
        };
    }

    private static void installPanelIndependentModule(Level level, BlockPos root,
            VillagerMaterialBlockEntity be, Player player, int module, ItemStack stack) {
        // Only row 2 and row 3 need conflict checks here. The row was empty, so for example no
        // outfit is present when row 4 is installed, and no limiter when the sound module is.
        if (module == 2 && stack.is(ModItems.MODULE_TURRET_LIMITER.get())) {
            if (isWeaponModule(be.getModule())) {
                player.sendSystemMessage(Msg.of("block.limiter_conflict_main_panel", ModuleNames.display(be.getModule())));
                return;
            }
            if (be.hasSoundModule()) {
                player.sendSystemMessage(Msg.of("block.limiter_conflict_sound")); return;
            }
        }
        if (module == 2 && stack.is(ModItems.MODULE_SOUND.get()) && be.hasTurretLimiterModule()) {
            player.sendSystemMessage(Msg.of("block.sound_conflict_limiter")); return;
        }
        if (module == 3 && isWeaponModule(be.getModule())) {
            player.sendSystemMessage(Msg.of("block.sign_conflict_main_panel", ModuleNames.display(be.getModule())));
            return;
        }
        // The stack passed in has already passed isPanelIndependentItem, so each case only chooses
        // among its row's items.
        switch (module) {
            case 1 -> {
                be.setHeadModule(true);
                consumeOne(player, stack);
                level.playSound(null, root, SoundEvents.ANVIL_LAND, SoundSource.BLOCKS, 0.55f, 1.7f);
                player.sendSystemMessage(Msg.of("block.head_installed_panel"));
            }
            case 2 -> {
                if (stack.is(ModItems.MODULE_SOUND.get())) {
                    be.setSoundModule(true);
                    be.setNextSoundGameTime(level.getGameTime() + 20L);
                    consumeOne(player, stack);
                    level.playSound(null, root, SoundEvents.NOTE_BLOCK_PLING.value(), SoundSource.BLOCKS, 0.7f, 1.2f);
                    player.sendSystemMessage(Msg.of("block.sound_installed_panel"));
                } else {
                    be.setTurretLimiterModule(true);
                    consumeOne(player, stack);
                    level.playSound(null, root, SoundEvents.ANVIL_LAND, SoundSource.BLOCKS, 0.55f, 1.7f);
                    player.sendSystemMessage(Msg.of("block.limiter_installed_panel"));
                }
            }
            case 3 -> {
                be.loadSignData(ItemData.getString(stack, "SignData"));
                be.setSignModule(true);
                consumeOne(player, stack);
                level.playSound(null, root, SoundEvents.ANVIL_LAND, SoundSource.BLOCKS, 0.55f, 1.4f);
                player.sendSystemMessage(Msg.of("block.sign_installed_panel"));
            }
            case 4 -> {
                if (stack.is(ModItems.MODULE_ARMED_OUTFIT.get())) {
                    be.setArmedOutfitModule(true);
                    consumeOne(player, stack);
                    level.playSound(null, root, SoundEvents.WOOL_PLACE, SoundSource.BLOCKS, 0.7f, 0.8f);
                    player.sendSystemMessage(Msg.of("block.armed_installed_panel"));
                } else if (stack.is(ModItems.MODULE_WHITE_ROBE.get())) {
                    be.setWhiteRobeModule(true);
                    consumeOne(player, stack);
                    level.playSound(null, root, SoundEvents.WOOL_PLACE, SoundSource.BLOCKS, 0.7f, 1.1f);
                    player.sendSystemMessage(Msg.of("block.white_robe_installed_panel"));
                } else {
                    be.setGreenRobeModule(true);
                    consumeOne(player, stack);
                    level.playSound(null, root, SoundEvents.WOOL_PLACE, SoundSource.BLOCKS, 0.7f, 1.0f);
                    player.sendSystemMessage(Msg.of("block.green_robe_installed_panel"));
                }
            }
            case 5 -> {
                be.setExpressionModule(true);
                consumeOne(player, stack);
                level.playSound(null, root, SoundEvents.ANVIL_LAND, SoundSource.BLOCKS, 0.55f, 1.9f);
                player.sendSystemMessage(Msg.of("block.expression_installed_panel"));
            }
            // Crying face and beard need an expression module; refusal returns before any item is
            // taken.
            case 6 -> {
                if (!be.hasExpressionModule()) {
                    player.sendSystemMessage(Msg.of("block.crying_needs_expression_panel"));
                    return;
                }
                be.setCryingFaceModule(true);
                consumeOne(player, stack);
                level.playSound(null, root, SoundEvents.WOOL_PLACE, SoundSource.BLOCKS, 0.6f, 0.8f);
                player.sendSystemMessage(Msg.of("block.crying_applied"));
            }
            case 7 -> {
                if (!be.hasExpressionModule()) {
                    player.sendSystemMessage(Msg.of("block.beard_needs_expression_panel"));
                    return;
                }
                be.setBeardModule(true);
                consumeOne(player, stack);
                level.playSound(null, root, SoundEvents.WOOL_PLACE, SoundSource.BLOCKS, 0.6f, 0.9f);
                player.sendSystemMessage(Msg.of("block.beard_applied"));
            }
            default -> { return; }
        }
        // Reached only after a successful install, since every refusal returns before this point.
        notifyUpdate(level, root);
    }

    private static void panelAmmoClick(Level level, BlockPos root, VillagerMaterialBlockEntity be,
                                       Player player, int slot) {
        if (!be.hasAmmoStorage()) {
            player.sendSystemMessage(Msg.of("block.ammo_locked_panel")); return;
        }
        // Slots 0 to 8 are the only valid cells; other values are ignored.
        if (slot < 0 || slot >= 9) return;
        ItemStack stored = be.getItem(slot);
        // A filled cell is emptied and its whole stack handed to the player, or dropped when the
        // inventory is full; creative players get nothing back.
        if (!stored.isEmpty()) {
            be.removeItemNoUpdate(slot);
            giveBack(player, stored);
            notifyUpdate(level, root);
            level.playSound(null, root, SoundEvents.ITEM_PICKUP, SoundSource.BLOCKS, 0.7f, 1.3f);
            player.sendSystemMessage(Msg.of("block.ammo_taken", slot + 1, stored.getCount(), stored.getHoverName()));
            return;
        }
        // Empty cell: prefer the module's own ammunition, then any other bullets/shells from the inventory.
        Item preferred = "\u5927\u70ae".equals(be.getModule())
                ? ModItems.BODY_SHELL.get() : ModItems.HEAD_BULLET.get();
        Inventory inventory = player.getInventory();
        // Pass 0 looks only for the preferred ammo and pass 1 only for the other kind. The first
        // matching inventory stack fills the empty cell.
        for (int pass = 0; pass < 2; ++pass) for (int i = 0; i < inventory.getContainerSize(); ++i) {
            ItemStack stack = inventory.getItem(i);
            if (stack.isEmpty()) continue;
            boolean isBullet = stack.is(ModItems.HEAD_BULLET.get());
            boolean isShell = stack.is(ModItems.BODY_SHELL.get());
            if (!(isBullet || isShell)) continue;
            boolean matchesPreferred = stack.is(preferred);
            if ((pass == 0 ? matchesPreferred : !matchesPreferred)) {
                // Splitting by the whole count moves the entire inventory stack into the cell, up
                // to its maximum stack size, even for creative players.
                ItemStack inserted = stack.split(Math.min(stack.getCount(), stack.getMaxStackSize()));
                be.setItem(slot, inserted);
                notifyUpdate(level, root);
                level.playSound(null, root, SoundEvents.ITEM_PICKUP, SoundSource.BLOCKS, 0.7f, 0.9f);
                player.sendSystemMessage(Msg.of("block.ammo_loaded", slot + 1, inserted.getCount(), inserted.getHoverName()));
                return;
            }
        }
        player.sendSystemMessage(Msg.of("block.no_ammo_in_inventory"));
    }

    private static void panelMount(Level level, BlockPos root, VillagerMaterialBlockEntity be, Player player) {
        // Clicking mount while seated on any seat bound to this frame dismounts instead, so one
        // panel button toggles riding.
        if (player.getVehicle() instanceof VillagerSeatEntity seat && seat.getBoundPos().equals(root)) {
            player.stopRiding();
            player.sendSystemMessage(Msg.of("block.seat_dismounted")); return;
        }
        if (!isFrameModule(be.getModule())) {
            player.sendSystemMessage(Msg.of("block.need_frame_module",
                    ModuleNames.display("载具架"), ModuleNames.display("座位载具架")));
            return;
        }
        mountSeat(level, root, player);
    }

    private static void panelToggleMobRiding(Level level, BlockPos root, VillagerMaterialBlockEntity be, Player player) {
        // Mob riding is only for passenger frames; the message names both passenger frame kinds.
        if (!isPassengerFrameModule(be.getModule())) {
            player.sendSystemMessage(Msg.of("block.mob_riding_wrong_frame",
                    ModuleNames.display("座位载具架"), ModuleNames.display("乘坐船架"))); return;
        }
        boolean next = !be.hasMobRiding();
        be.setMobRiding(next);
        notifyUpdate(level, root);
        level.playSound(null, root, SoundEvents.WOOD_PLACE, SoundSource.BLOCKS, 0.6f, next ? 1.4f : 0.8f);
        player.sendSystemMessage(Msg.of(next ? "block.mob_riding_on" : "block.mob_riding_off"));
    }

    private static void panelSetSoundInterval(Level level, BlockPos root, VillagerMaterialBlockEntity be,
                                              Player player, int seconds) {
        if (!be.hasSoundModule()) { player.sendSystemMessage(Msg.of("block.sound_missing")); return; }
        // The requested seconds are clamped by the block entity. An unchanged value returns early,
        // with no reschedule and no client update.
        int clamped = VillagerMaterialBlockEntity.clampSoundInterval(seconds);
        if (clamped == be.getSoundIntervalSeconds()) return;
        be.setSoundIntervalSeconds(clamped);
        // The timer restarts from now, so the next play is one full new interval away.
        be.setNextSoundGameTime(level.getGameTime() + clamped * 20L);
        notifyUpdate(level, root);
    }

    /** Whether the hit lands on the sign board, tested in model space. */
    public static boolean signZoneHit(Level level, BlockPos root, BlockState state, BlockHitResult hit) {
        if (level.getBlockEntity(root) instanceof VillagerMaterialBlockEntity be && be.hasSignModule()) {
            Vec3 local = toModelSpace(root, state.getValue(FACING), be.getAngle(), hit.getLocation());
            // Limits in blocks match the board box, which is x plus or minus 0.5 and y -0.25 to
            // 0.3125, with small margins. The z test accepts any hit on the board's side of the
            // model.
            return Math.abs(local.x) <= 0.55 && local.y >= -0.3 && local.y <= 0.36 && local.z <= -0.12;
        }
        return false;
    }

    /** Honey, glow ink, ink and dyes used on the sign board. */
    private static ItemInteractionResult applySignItem(VillagerMaterialBlockEntity be, ItemStack stack, Level level,
                                                       BlockPos root, Player player, InteractionHand hand) {
        // Each branch changes the object returned by getSignData, then notifies clients so the
        // board redraws.
        SignTextData data = be.getSignData();
        if (stack.is(Items.HONEY_BOTTLE)) {
            // Honey is refused only on a board that is already hidden and not glowing. Using it
            // hides the board, clears the glow and returns a glass bottle outside creative.
            if (data.isInvisible() && !data.isGlowing()) {
                player.displayClientMessage(Msg.of("block.sign_already_hidden"), true);
                return ItemInteractionResult.CONSUME;
            }
            data.setInvisible(true);
            data.setGlowing(false);
            consumeSignTool(stack, player, Items.GLASS_BOTTLE);
            notifyUpdate(level, root);
            level.playSound(null, root, SoundEvents.HONEY_DRINK, SoundSource.BLOCKS, 0.7f, 1.1f);
            player.sendSystemMessage(Msg.of("block.sign_honeyed"));
            return ItemInteractionResult.CONSUME;
        }
        if (stack.is(Items.GLOW_INK_SAC)) {
            // Glow ink is refused on a board that already glows; otherwise it turns the glow on
            // and makes the board visible again.
            if (data.isGlowing()) {
                player.displayClientMessage(Msg.of("block.sign_already_glowing"), true);
                return ItemInteractionResult.CONSUME;
            }
            data.setGlowing(true);
            data.setInvisible(false);
            consumeSignTool(stack, player, null);
            notifyUpdate(level, root);
            level.playSound(null, root, SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.BLOCKS, 0.5f, 1.6f);
            player.sendSystemMessage(Msg.of("block.sign_glowing"));
            return ItemInteractionResult.CONSUME;
        }
        if (stack.is(Items.INK_SAC)) {
            // A plain ink sac resets the text to black and makes the board visible.
            data.setColorName("black");
            data.setInvisible(false);
            consumeSignTool(stack, player, null);
            notifyUpdate(level, root);
            level.playSound(null, root, SoundEvents.DYE_USE, SoundSource.BLOCKS, 0.6f, 1.0f);
            player.sendSystemMessage(Msg.of("block.sign_plain_ink"));
            return ItemInteractionResult.CONSUME;
        }
        // Any dye stores its colour name and makes the board visible; the message uses the game's
        // own colour translation key.
        if (stack.getItem() instanceof DyeItem dye) {
            data.setColorName(dye.getDyeColor().getName());
            data.setInvisible(false);
            consumeSignTool(stack, player, null);
            notifyUpdate(level, root);
            level.playSound(null, root, SoundEvents.DYE_USE, SoundSource.BLOCKS, 0.6f, 1.0f);
            player.sendSystemMessage(Msg.of("block.sign_dye_color", Component.translatable(
                    "color.minecraft." + dye.getDyeColor().getName())));
            return ItemInteractionResult.CONSUME;
        }
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    /** Uses up one tool outside creative and hands back its container item, if any. */
    private static void consumeSignTool(ItemStack stack, Player player, ItemLike containerItem) {
        // Creative players keep the tool and get no container. A full inventory drops the returned
        // container at the player.
        if (player.isCreative()) return;
        stack.shrink(1);
        if (containerItem != null) {
            ItemStack container = new ItemStack(containerItem);
            if (!player.getInventory().add(container)) player.drop(container, false);
        }
    }

    /** A sign module item carrying the board's encoded data. */
    public static ItemStack signItem(SignTextData data) {
        ItemStack stack = new ItemStack(ModItems.MODULE_SIGN.get());
        // A null board yields a plain sign module with no SignData entry.
        if (data != null) ItemData.putString(stack, "SignData", data.encode());
        return stack;
    }

    /**
     * Each module item maps to the fixed name stored on the block entity, and other items give an
     * empty string. The sign item also maps here, but useItemOn handles it in an earlier branch,
     * so this mapping is reached from the panel's main-module row.
     */
    private static String moduleName(ItemStack stack) {
        if (stack.is(ModItems.MODULE_FRAME.get())) return "驾驶载具架";
        if (stack.is(ModItems.MODULE_SEAT_FRAME.get())) return "座位载具架";
        if (stack.is(ModItems.MODULE_BOAT_DRIVER_FRAME.get())) return "驾驶船架";
        if (stack.is(ModItems.MODULE_BOAT_SEAT_FRAME.get())) return "乘坐船架";
        if (stack.is(ModItems.MODULE_WHEEL.get())) return "车轮";
        if (stack.is(ModItems.MODULE_PROPELLER.get())) return "螺旋桨";
        if (stack.is(ModItems.MODULE_SMALL_PROPELLER.get())) return "小螺旋桨";
        if (stack.is(ModItems.MODULE_WATER_PROPELLER.get())) return "水中螺旋桨";
        if (stack.is(ModItems.MODULE_UFO.get())) return "UFO";
        if (stack.is(ModItems.MODULE_UFO_CORE.get())) return "UFO核心";
        if (stack.is(ModItems.MODULE_GEAR.get())) return "齿轮";
        if (stack.is(ModItems.MODULE_MACHINE_GUN.get())) return "机枪";
        if (stack.is(ModItems.MODULE_CANNON.get())) return "大炮";
        if (stack.is(ModItems.MODULE_SIGN.get())) return "告示牌";
        return "";
    }

    public static ItemStack moduleStack(String moduleName) {
        // Reverses moduleName, with one extra alias for the MODULE_FRAME item; an unknown name
        // gives ItemStack.EMPTY, which giveBack ignores.
        return switch (moduleName) {
            case "载具架", "驾驶载具架" -> new ItemStack(ModItems.MODULE_FRAME.get());
            case "座位载具架" -> new ItemStack(ModItems.MODULE_SEAT_FRAME.get());
            case "驾驶船架" -> new ItemStack(ModItems.MODULE_BOAT_DRIVER_FRAME.get());
            case "乘坐船架" -> new ItemStack(ModItems.MODULE_BOAT_SEAT_FRAME.get());
            case "车轮" -> new ItemStack(ModItems.MODULE_WHEEL.get());
            case "螺旋桨" -> new ItemStack(ModItems.MODULE_PROPELLER.get());
            case "小螺旋桨" -> new ItemStack(ModItems.MODULE_SMALL_PROPELLER.get());
            case "水中螺旋桨" -> new ItemStack(ModItems.MODULE_WATER_PROPELLER.get());
            case "UFO" -> new ItemStack(ModItems.MODULE_UFO.get());
            case "UFO核心" -> new ItemStack(ModItems.MODULE_UFO_CORE.get());
            case "齿轮" -> new ItemStack(ModItems.MODULE_GEAR.get());
            case "机枪" -> new ItemStack(ModItems.MODULE_MACHINE_GUN.get());
            case "大炮" -> new ItemStack(ModItems.MODULE_CANNON.get());
            case "告示牌" -> new ItemStack(ModItems.MODULE_SIGN.get());
            default -> ItemStack.EMPTY;
        };
    }

    public static boolean restoreComponent(Level level, BlockPos root, VillagerVehicleEntity.ComponentData data) {
        // Both cells must be replaceable, or nothing is placed and false is returned. The halves
        // are written directly, without setPlacedBy.
        if (!level.getBlockState(root).canBeReplaced() || !level.getBlockState(root.above()).canBeReplaced()) return false;
        Direction facing = Direction.from2DDataValue(data.facing());
        BlockState lower = ModBlocks.VILLAGER_MATERIAL.get().defaultBlockState().setValue(HALF, DoubleBlockHalf.LOWER).setValue(FACING, facing);
        BlockState upper = lower.setValue(HALF, DoubleBlockHalf.UPPER);
        level.setBlock(root, lower, Block.UPDATE_ALL);
        level.setBlock(root.above(), upper, Block.UPDATE_ALL);
        if (level.getBlockEntity(root) instanceof VillagerMaterialBlockEntity be) {
            // Keeps the stored limiter only when the main module is not a weapon. The sign is
            // filtered the same way and its text is cleared when dropped.
            boolean turretLimiter = !hasLimiterWeaponConflict(data.module(), data.turretLimiter())
                    && data.turretLimiter();
            boolean sign = data.sign() && !isWeaponModule(data.module());
            be.setModule(data.module());
            be.setHeadModule(data.head());
            be.setTurretLimiterModule(turretLimiter);
            be.setSignModule(sign);
            be.loadSignData(sign ? data.signData() : "");
            be.setGreenRobeModule(data.greenRobe());
            be.setArmedOutfitModule(data.armedOutfit());
            be.setWhiteRobeModule(data.whiteRobe());
            be.setMobRiding(data.mobRiding());
            be.setExpressionModule(data.expression());
            be.setCryingFaceModule(data.cryingFace());
            be.setBeardModule(data.beard());
            be.setSoundModule(data.soundModule());
            be.setSoundIntervalSeconds(data.soundIntervalSeconds());
            be.setSoundPlayMode(data.soundPlayMode());
            be.setSoundTrackSource(data.soundTrackSource());
            be.setSoundTrackName(data.soundTrackName());
            be.setAngle(data.angle());
            // Bits 0 to 5 of the mask mark connected faces by side index. Only set bits are
            // written, so flags already true are never cleared.
            for (int side = 0; side < 6; ++side) if ((data.connectedMask() & (1 << side)) != 0) be.setConnected(side, true);
            be.loadConnectionData(data.connections());
        }
        // Returns true once the blocks are placed, even if no block entity was found to fill.
        return true;
    }

    private static void connect(Level level, BlockPos clickedRoot, Player player) {
        if (!(level.getBlockEntity(clickedRoot) instanceof VillagerMaterialBlockEntity current)) return;
        AABB currentBounds = modelBounds(level, clickedRoot);
        int found = 0;
        // Searches roots within three cells. Direct neighbours always connect, others only when the model bounds
        // touch. Both frames record the offset.
        int searchRadius = 3;
        // Scans a 7-by-7-by-7 cube of 343 cells around the clicked root, skipping the root itself.
        for (int x = clickedRoot.getX() - searchRadius; x <= clickedRoot.getX() + searchRadius; ++x)
        for (int y = clickedRoot.getY() - searchRadius; y <= clickedRoot.getY() + searchRadius; ++y)
        for (int z = clickedRoot.getZ() - searchRadius; z <= clickedRoot.getZ() + searchRadius; ++z) {
            BlockPos candidate = new BlockPos(x, y, z);
            if (candidate.equals(clickedRoot)) continue;
            BlockState candidateState = level.getBlockState(candidate);
            if (!candidateState.is(ModBlocks.VILLAGER_MATERIAL.get())) continue;
            BlockPos root = rootPos(candidateState, candidate);
            // Only lower halves count, since a candidate must be its own root; this way each frame
            // is examined once.
            if (!root.equals(candidate) || root.equals(clickedRoot)
                    || !(level.getBlockEntity(root) instanceof VillagerMaterialBlockEntity neighbour)) continue;
            int offsetX = root.getX() - clickedRoot.getX();
            int offsetY = root.getY() - clickedRoot.getY();
            int offsetZ = root.getZ() - clickedRoot.getZ();
            // Example: an offset of (1, 0, 0) is a direct neighbour and always links. An offset of
            // (2, 1, 0) links only when the grown model bounds meet.
            boolean directNeighbour = Math.abs(offsetX) + Math.abs(offsetY) + Math.abs(offsetZ) == 1;
            if (!directNeighbour && !touches(currentBounds, modelBounds(level, root))) continue;
            // Both frames store the offset from their own side, so the link is symmetric; found
            // counts each linked frame once per use.
            current.addConnectionOffset(offsetX, offsetY, offsetZ);
            neighbour.addConnectionOffset(-offsetX, -offsetY, -offsetZ);
            setLegacyDirection(current, offsetX, offsetY, offsetZ, true);
            setLegacyDirection(neighbour, -offsetX, -offsetY, -offsetZ, true);
            // The neighbour is updated as it is linked, and the clicked root once after the scan.
            notifyUpdate(level, root);
            ++found;
        }
        notifyUpdate(level, clickedRoot);
        player.sendSystemMessage(Msg.of(found == 0 ? "block.connect_none" : "block.connect_count", found));
    }

    private static boolean touches(AABB first, AABB second) {
        // Both boxes are grown by a small tolerance before the overlap test.
        double epsilon = 0.08;
        // Example: boxes 0.1 blocks apart still touch, since each grows by 0.08 and the gap
        // closes, while a 0.2 gap does not.
        return first.inflate(epsilon).intersects(second.inflate(epsilon));
    }

    /**
     * Also sets the per-face connection flag when the offset lies along a single axis.
     */
    private static void setLegacyDirection(VillagerMaterialBlockEntity be, int dx, int dy, int dz, boolean value) {
        // Example: offset (0, 2, 0) reduces to (0, 1, 0) and sets the UP flag. A diagonal such as
        // (1, 0, 1) has no single direction, so fromDelta gives null and no flag is set.
        Direction direction = Direction.fromDelta(Integer.signum(dx), Integer.signum(dy), Integer.signum(dz));
        if (direction != null) be.setConnected(direction.ordinal(), value);
    }
}
