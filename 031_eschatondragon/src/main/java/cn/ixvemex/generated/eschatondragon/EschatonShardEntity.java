/*
 * Defines a stationary, gravity-free entity whose only own state is a radius. The radius is synced
 * to clients, saved under the NBT key Radius, and drives the bounding box. The server removes the
 * entity once it has lived LIFETIME_TICKS. Drawing is left to EschatonShardRenderer, which finds
 * these entities by class.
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
 * 神碎实体。
 *
 * <p>本体不渲染，碎片由 EschatonShardRenderer 绘制；不受重力、不移动，到期自动移除</p>
 */
public final class EschatonShardEntity extends Entity {

    /** 存活时间（1 分钟）——20 tick/秒 */
    public static final int LIFETIME_TICKS = 20 * 60;

    public static final float DEFAULT_RADIUS = 6.0f;
    public static final float MIN_RADIUS = 1.5f;
    public static final float MAX_RADIUS = 24.0f;

    private static final EntityDataAccessor<Float> DATA_RADIUS =
            SynchedEntityData.defineId(EschatonShardEntity.class, EntityDataSerializers.FLOAT);

    public EschatonShardEntity(EntityType<? extends EschatonShardEntity> type, Level level) {
        super(type, level);
        this.setNoGravity(true);
    }

    public float getRadius() {
        // Clamping on read keeps callers within 1.5..24 even when the stored value lies outside
        // that range.
        return Mth.clamp(currentRadius(), MIN_RADIUS, MAX_RADIUS);
    }

    /** 同步数据建立前就可能被查询尺寸，此时返回默认半径 */
    private float currentRadius() {
        return this.entityData == null ? DEFAULT_RADIUS : this.entityData.get(DATA_RADIUS);
    }

    public void setRadius(float radius) {
        this.entityData.set(DATA_RADIUS, Mth.clamp(radius, MIN_RADIUS, MAX_RADIUS));
        // Recomputes the bounding box from the new radius; without this call the old size would
        // remain in use.
        refreshDimensions();
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        // The box is twice the radius on each side with a floor of 2, so the default radius 6
        // gives a 12 × 12 box.
        float diameter = Math.max(2.0f, currentRadius() * 2);
        return EntityDimensions.scalable(diameter, diameter);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_RADIUS, DEFAULT_RADIUS);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag nbt) {
        // If the key is absent, the synced default of 6 is kept.
        if (nbt.contains("Radius")) this.entityData.set(DATA_RADIUS, nbt.getFloat("Radius"));
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag nbt) {
        nbt.putFloat("Radius", currentRadius());
    }

    @Override
    public void tick() {
        super.tick();
        // Velocity is zeroed every tick on both client and server, so the entity stays where it
        // was placed.
        this.setDeltaMovement(Vec3.ZERO);
        if (level().isClientSide()) return;
        // 服务端：到期即移除
        if (this.tickCount >= LIFETIME_TICKS) this.discard();
    }
}
