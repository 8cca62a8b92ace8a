/*
 * Invisible anchor entity that seats a player on a linear seat block. mount reuses the anchor
 * already bound to the block, or spawns one at the block's centre facing the given direction, and
 * boards the player only when the anchor is empty. The empty move override and the zeroed velocity
 * in tick keep it fixed in place. seatPos is saved, so a reloaded anchor keeps checking the same
 * block.
 */
package cn.ixvemex.generated.gshifthudhud.common;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * 固定在直坐方块上的隐藏乘坐锚点；方块不再是直坐时自行移除。
 */
public final class LinearSeatRiderEntity extends Entity {
    /**
     * Stays at the origin until mount or a save load sets it.
     */
    private BlockPos seatPos = BlockPos.ZERO;

    public LinearSeatRiderEntity(EntityType<? extends LinearSeatRiderEntity> type, Level level) {
        super(type, level);
        noPhysics = true;
    }

    /**
     * 查找或首次创建该座位的锚点，锚点上没有乘客时让玩家乘坐。
     */
    public static void mount(Level level, BlockPos seatPos, Direction facing, Player player) {
        // The 0.75 margin around the block reaches the anchor spawned at its centre; the filter
        // drops anchors that belong to other seats.
        AABB search = new AABB(seatPos).inflate(0.75);
        List<LinearSeatRiderEntity> riders = level.getEntitiesOfClass(
                LinearSeatRiderEntity.class, search, rider -> rider.seatPos.equals(seatPos));
        LinearSeatRiderEntity rider = riders.isEmpty()
                ? new LinearSeatRiderEntity(ModEntities.LINEAR_SEAT_RIDER.get(), level)
                : riders.get(0);
        if (riders.isEmpty()) {
            // An immutable copy ensures a mutable position passed in cannot move the anchor's
            // block later.
            rider.seatPos = seatPos.immutable();
            rider.moveTo(seatPos.getX() + 0.5, seatPos.getY() + 0.28,
                    seatPos.getZ() + 0.5, facing.toYRot(), 0.0F);
            level.addFreshEntity(rider);
        }
        // An occupied seat does nothing here, and canAddPassenger enforces the same single-rider
        // rule.
        if (rider.getPassengers().isEmpty()) player.startRiding(rider);
    }

    @Override
    public void tick() {
        super.tick();
        // Checks every tick on the server, so breaking or replacing the block removes the anchor and drops its
        // rider (either seat: the Unicorn seat is the same block class).
        if (!level().isClientSide && !(level().getBlockState(seatPos).getBlock() instanceof LinearSeatBlock)) {
            discard();
            return;
        }
        // Clears any velocity picked up this tick, such as from knockback.
        setDeltaMovement(Vec3.ZERO);
    }

    @Override
    public void move(MoverType type, Vec3 movement) {
    }

    @Override
    protected Vec3 getPassengerAttachmentPoint(Entity passenger, EntityDimensions dimensions, float partialTick) {
        // With the anchor 0.28 above the block's base, the rider sits about 0.80 above it.
        return new Vec3(0.0, 0.52, 0.0);
    }

    @Override
    protected boolean canAddPassenger(Entity passenger) {
        // Only players, and only one at a time.
        return passenger instanceof Player && getPassengers().isEmpty();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        seatPos = BlockPos.of(tag.getLong("SeatPos"));
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // The position is stored as one packed long so tick can recheck the block after a reload.
        tag.putLong("SeatPos", seatPos.asLong());
    }

    @Override
    public boolean isPickable() {
        // Not pickable, so the crosshair and clicks go through to the block.
        return false;
    }
}
