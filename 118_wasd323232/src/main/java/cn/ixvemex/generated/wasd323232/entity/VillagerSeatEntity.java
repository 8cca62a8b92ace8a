/*
 * Seat entity bound to a villager material block at boundPos. The synced GUN_MODULE string picks
 * the mode. An empty value makes a frame seat, kept at riderY over the block centre. A non-empty
 * value makes a gun seat, set 1.35 blocks out along the block's FACING and one block up, which
 * turns the block to the player's clamped yaw. Every tick revalidates the block and the passenger
 * list and keeps riders still with no fall damage, while boundPos and the module persist through
 * NBT.
 */
package cn.ixvemex.generated.wasd323232.entity;

import cn.ixvemex.generated.wasd323232.block.ModBlocks;
import cn.ixvemex.generated.wasd323232.block.VillagerMaterialBlock;
import cn.ixvemex.generated.wasd323232.block.VillagerMaterialBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.Vec3;

/**
 * Rider carrier bound to a villager material block, used for frame seats and gun seats.
 *
 * <p>Its position is always derived from the bound block, and the rider is placed
 * at the entity's origin. The entity removes itself when it has no passengers or
 * the bound block no longer fits its seat type.</p>
 */
public class VillagerSeatEntity extends Entity {

    /**
     * Synced so the client tick takes the same gun-seat or frame-seat branch as the server; the
     * empty string means frame seat.
     */
    private static final EntityDataAccessor<String> GUN_MODULE =
            SynchedEntityData.defineId(VillagerSeatEntity.class, EntityDataSerializers.STRING);

    /**
     * Stays at the world origin until the positional constructor or readAdditionalSaveData assigns
     * it.
     */
    private BlockPos boundPos = BlockPos.ZERO;

    public VillagerSeatEntity(EntityType<VillagerSeatEntity> type, Level level) {
        super(type, level);
        this.setNoGravity(true);
    }

    public VillagerSeatEntity(Level level, BlockPos pos) {
        this(ModEntities.VILLAGER_SEAT.get(), level);
        this.boundPos = pos.immutable();
        // Adding 0.5 centres the seat horizontally on the block.
        this.setPos(pos.getX() + 0.5D, riderY(pos, level), pos.getZ() + 0.5D);
        this.setNoGravity(true);
    }

    public VillagerSeatEntity(Level level, BlockPos pos, String gunModule) {
        this(level, pos);
        setGunModule(gunModule);
        // Replaces the frame position set by the chained constructor with the gun offset.
        updateGunPosition();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(GUN_MODULE, "");
    }

    public void setGunModule(String module) {
        // Null is normalised to the empty string, which makes isGunSeat false.
        entityData.set(GUN_MODULE, module == null ? "" : module);
    }

    public boolean isGunSeat() {
        return !entityData.get(GUN_MODULE).isEmpty();
    }

    public String gunModule() {
        return entityData.get(GUN_MODULE);
    }

    public BlockPos getBoundPos() {
        return boundPos;
    }

    /**
     * For a material block the height is at least 0.75 above the block's base: a model top offset
     * of 0.5 gives 0.55, raised to 0.75, while 1.0 gives 1.05. Any other block uses a fixed 2.05.
     */
    public static double riderY(BlockPos pos, Level level) {
        BlockState state = level.getBlockState(pos);
        if (state.is(ModBlocks.VILLAGER_MATERIAL.get())
                && level.getBlockEntity(pos) instanceof VillagerMaterialBlockEntity be) {
            return pos.getY() + Math.max(0.75D,
                    VillagerMaterialBlock.modelTopOffset(be.getAngle()) + 0.05D);
        }
        return pos.getY() + 2.05D;
    }

    /** Entity origin controls rider placement, not the carrier hitbox. */
    public static double seatY(BlockPos pos, Level level) {
        return riderY(pos, level);
    }

    @Override
    public void tick() {
        super.baseTick();
        // An empty seat is removed only on the server; the client just stops ticking it here.
        if (getPassengers().isEmpty()) {
            if (!level().isClientSide) discard();
            return;
        }
        if (isGunSeat()) {
            if (!isGunBlock(level(), boundPos)) {
                if (!level().isClientSide) {
                    ejectPassengers();
                    discard();
                }
                return;
            }
            // Only a player passenger steers the gun, and only on the server.
            if (!level().isClientSide && getFirstPassenger() instanceof Player player) {
                // The look is clamped before updateGunFacing reads the yaw, so the block turns to
                // the clamped direction.
                VillagerMaterialBlock.clampGunLook(level(), boundPos, player);
                updateGunFacing(player);
                // Follow the player's yaw after the look direction has been clamped.
                setYRot(player.getYRot());
                yRotO = getYRot();
            }
            // Runs after the facing may have changed, so the seat moves to the offset for the new
            // FACING.
            updateGunPosition();
        } else {
            if (!isSeatBlock(level(), boundPos)) {
                if (!level().isClientSide) {
                    ejectPassengers();
                    discard();
                }
                return;
            }
            // Keep the mount point on the bound block every tick.
            setPos(boundPos.getX() + 0.5D, riderY(boundPos, level()), boundPos.getZ() + 0.5D);
        }
        for (Entity passenger : getPassengers()) {
            // Clearing fall distance every tick stops mounted entities from taking fall damage
            // when they dismount.
            if (passenger instanceof LivingEntity livingPassenger) livingPassenger.fallDistance = 0.0F;
        }
    }

    @Override
    public Vec3 getPassengerAttachmentPoint(Entity passenger, EntityDimensions dims, float partialTick) {
        return new Vec3(0, 0, 0);
    }

    @Override
    protected void positionRider(Entity passenger, Entity.MoveFunction moveFunction) {
        Vec3 mount = position();
        moveFunction.accept(passenger, mount.x, mount.y, mount.z);
        // Zeroing velocity keeps the rider from building momentum while pinned to the seat.
        passenger.setDeltaMovement(Vec3.ZERO);
        if (passenger instanceof LivingEntity living) living.fallDistance = 0.0F;
    }

    private void updateGunPosition() {
        BlockState state = level().getBlockState(boundPos);
        // Leaves the position unchanged when the bound block is no longer a material block.
        if (!state.is(ModBlocks.VILLAGER_MATERIAL.get())) return;
        Direction facing = state.getValue(VillagerMaterialBlock.FACING);
        Vec3 offset = gunSeatOffset(facing);
        setPos(boundPos.getX() + 0.5D + offset.x, boundPos.getY() + 1.0D + offset.y,
                boundPos.getZ() + 0.5D + offset.z);
    }

    public static Vec3 gunSeatOffset(Direction facing) {
        // Example: NORTH has stepZ -1, so the offset is (0, 0, -1.35) and the seat sits at x+0.5,
        // y+1, z-0.85.
        double distance = 1.35D;
        return new Vec3(facing.getStepX() * distance, 0.0D, facing.getStepZ() * distance);
    }

    private void updateGunFacing(Player player) {
        BlockState rootState = level().getBlockState(boundPos);
        if (!rootState.is(ModBlocks.VILLAGER_MATERIAL.get())) return;
        // Direction.fromYRot(0) is SOUTH, so a player looking south makes the block face NORTH,
        // toward the player.
        Direction desired = Direction.fromYRot(VillagerMaterialBlock.clampGunYaw(level(), boundPos, player.getYRot()))
                .getOpposite();
        // Returning early when the block already faces that way avoids calling setBlock every
        // tick.
        if (rootState.getValue(VillagerMaterialBlock.FACING) == desired) return;
        BlockState updated = rootState.setValue(VillagerMaterialBlock.FACING, desired);
        // Flag 3 notifies neighbours and sends the change to clients.
        level().setBlock(boundPos, updated, 3);
        BlockState upper = level().getBlockState(boundPos.above());
        // The upper half is turned too, so both halves of the double block keep the same facing.
        if (upper.is(ModBlocks.VILLAGER_MATERIAL.get())) {
            level().setBlock(boundPos.above(), upper.setValue(VillagerMaterialBlock.FACING, desired), 3);
        }
    }

    public static boolean isSeatBlock(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (!state.is(ModBlocks.VILLAGER_MATERIAL.get())) return false;
        // Only the lower half counts as a seat block.
        if (state.getValue(VillagerMaterialBlock.HALF) != DoubleBlockHalf.LOWER) return false;
        return level.getBlockEntity(pos) instanceof VillagerMaterialBlockEntity be
                && VillagerMaterialBlock.isFrameModule(be.getModule());
    }

    public static boolean isGunBlock(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (!state.is(ModBlocks.VILLAGER_MATERIAL.get())) return false;
        if (state.getValue(VillagerMaterialBlock.HALF) != DoubleBlockHalf.LOWER) return false;
        return level.getBlockEntity(pos) instanceof VillagerMaterialBlockEntity be
                && VillagerMaterialBlock.isWeaponModule(be.getModule());
    }

    @Override
    public boolean canAddPassenger(Entity passenger) {
        // A seat holds one passenger at most.
        if (getPassengers().size() >= 1) return false;
        if (passenger instanceof Player) return true;
        // Only frame seats whose block allows mob riding accept non-player passengers.
        if (isGunSeat()) return false;
        // A non-player can ride only a frame seat whose block entity reports mob riding.
        return level().getBlockEntity(boundPos) instanceof VillagerMaterialBlockEntity be && be.hasMobRiding();
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public Vec3 getDismountLocationForPassenger(LivingEntity passenger) {
        // A gun seat drops the rider where the seat is; a frame seat drops them over the block
        // centre.
        if (isGunSeat()) return position();
        return new Vec3(boundPos.getX() + 0.5D, seatY(boundPos, level()), boundPos.getZ() + 0.5D);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("BoundX", boundPos.getX());
        tag.putInt("BoundY", boundPos.getY());
        tag.putInt("BoundZ", boundPos.getZ());
        tag.putString("GunModule", gunModule());
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // Missing keys read as 0, so an untagged seat binds to the origin and discards itself on
        // its next tick.
        boundPos = new BlockPos(tag.getInt("BoundX"), tag.getInt("BoundY"), tag.getInt("BoundZ")).immutable();
        // A missing key reads as the empty string, which restores the seat as a frame seat.
        setGunModule(tag.getString("GunModule"));
    }
}
