/*
 * An inert, non-colliding entity standing for a player's meteor or a smaller piece of debris.
 * configure sets owner, position, zero motion and a random yaw; configureDebris does the same and
 * then shrinks the synced SIZE to 0.34, which clients read through size. On the server it discards
 * itself when it has no owner or after 1400 ticks, and only the owner UUID is saved.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class MeteorStone extends Entity {
    private static final String OWNER_TAG = "Owner";
    /**
     * Synced value, so clients read the same size through size(); defineSynchedData gives 1.0 as
     * the full-size default.
     */
    private static final EntityDataAccessor<Float> SIZE =
            SynchedEntityData.defineId(MeteorStone.class, EntityDataSerializers.FLOAT);
    private UUID ownerId;

    public MeteorStone(EntityType<? extends MeteorStone> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        setNoGravity(true);
    }

    public void configure(ServerPlayer owner, Vec3 at) {
        ownerId = owner.getUUID();
        setPos(at);
        setDeltaMovement(Vec3.ZERO);
        // Random yaw in [0, 360) taken from the owner's random source.
        setYRot(owner.getRandom().nextFloat() * 360.0F);
    }

    public UUID ownerId() {
        return ownerId;
    }

    public void configureDebris(ServerPlayer owner, Vec3 at) {
        configure(owner, at);
        entityData.set(SIZE, 0.34F);
    }

    public float size() {
        return entityData.get(SIZE);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(SIZE, 1.0F);
    }

    @Override
    public void tick() {
        super.tick();
        // 70 * 20 is 1400 ticks, 70 seconds; an entity loaded without an owner tag is removed on
        // its first server tick.
        if (!level().isClientSide && (ownerId == null || tickCount > 70 * 20)) discard();
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean canBeCollidedWith() {
        return false;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // SIZE is not saved, so debris reloaded from disk returns to the default size 1.0.
        if (ownerId != null) tag.putUUID(OWNER_TAG, ownerId);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.hasUUID(OWNER_TAG)) ownerId = tag.getUUID(OWNER_TAG);
    }
}
