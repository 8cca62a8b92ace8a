/*
 * A visual-only entity placed on a Phantom Claw target, with no gravity, motion or collision
 * response. Its scale is clamped, synced to clients and written to save data; the renderer reads
 * it, and it also sets the hitbox size. The server discards it once it reaches LIFETIME_TICKS.
 */
package cn.ixvemex.generated.eschatondragon;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Short-lived Phantom Claw slash overlay, rendered by
 * {@link PhantomClawRenderer}. Carries a synced scale and removes itself
 * after {@link #LIFETIME_TICKS} ticks.
 */
public final class PhantomClawSlashEntity extends Entity {

    public static final int LIFETIME_TICKS = 8;
    public static final float DEFAULT_SCALE = 1.8F;

    private static final EntityDataAccessor<Float> DATA_SCALE =
            SynchedEntityData.defineId(PhantomClawSlashEntity.class, EntityDataSerializers.FLOAT);

    public PhantomClawSlashEntity(EntityType<? extends PhantomClawSlashEntity> type, Level level) {
        super(type, level);
        this.setNoGravity(true);
    }

    public float getScale() {
        // The value is clamped on read as well, because loading from save data stores the raw
        // value unclamped.
        return Mth.clamp(this.currentScale(), 0.5F, 6.0F);
    }

    private float currentScale() {
        // Falls back to the default while entityData is still null, so size queries made before
        // the data exists do not fail.
        return this.entityData == null ? DEFAULT_SCALE : this.entityData.get(DATA_SCALE);
    }

    public void setScale(float scale) {
        this.entityData.set(DATA_SCALE, Mth.clamp(scale, 0.5F, 6.0F));
        // Resizes the hitbox at once so render culling follows the new scale.
        this.refreshDimensions();
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        // Keep vanilla hitbox culling in sync with the visual slash size.
        float size = Math.max(3.0F, this.currentScale() * 2.0F);
        // At least 3 blocks on a side: the default 1.8 gives 3.6, while a scale of 1 still gives
        // 3.
        return EntityDimensions.scalable(size, size);
    }

    @Override
    public boolean isAttackable() {
        return false;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_SCALE, DEFAULT_SCALE);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("Scale")) {
            this.entityData.set(DATA_SCALE, tag.getFloat("Scale"));
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("Scale", this.currentScale());
    }

    @Override
    public void tick() {
        super.tick();
        // Motion is zeroed every tick so the overlay stays where it was spawned.
        this.setDeltaMovement(Vec3.ZERO);
        // Only the server removes it, and the client copy goes when that removal reaches clients.
        if (this.level().isClientSide()) return;
        // 8 ticks matches the renderer's shownTicks, so the animation finishes as the entity is
        // removed.
        if (this.tickCount >= LIFETIME_TICKS) {
            this.discard();
        }
    }
}
