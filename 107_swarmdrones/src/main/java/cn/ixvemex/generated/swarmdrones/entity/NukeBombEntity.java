/*
 * Holds three floats (progress, yaw and tilt) in synched entity data, set through setProgress and
 * setAttitude and read back through the getters. The update method is empty, so the values change
 * only when other code calls the setters. Save and load write nothing, so after a reload the
 * values start again from the defaults defined in m_8097_.
 */
package cn.ixvemex.generated.swarmdrones.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** Nuke bomb payload with synced progress and attitude. */
public class NukeBombEntity extends Entity {
    /**
     * The three accessors are registered against this class in declaration order, and all use the
     * same float serializer.
     */
    public static final EntityDataAccessor<Float> NUKE_P = SynchedEntityData
            .m_135353_(NukeBombEntity.class, EntityDataSerializers.f_135029_);
    public static final EntityDataAccessor<Float> NUKE_YAW = SynchedEntityData
            .m_135353_(NukeBombEntity.class, EntityDataSerializers.f_135029_);
    public static final EntityDataAccessor<Float> NUKE_TILT = SynchedEntityData
            .m_135353_(NukeBombEntity.class, EntityDataSerializers.f_135029_);

    public NukeBombEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8097_() {
        // Each accessor must be defined here before the getters or setters use it. Progress and
        // yaw start at 0 and tilt starts at 180.
        this.f_19804_.m_135372_(NUKE_P, 0.0F);
        this.f_19804_.m_135372_(NUKE_YAW, 0.0F);
        this.f_19804_.m_135372_(NUKE_TILT, 180.0F);
    }

    @Override
    public void m_8119_() {
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public boolean m_5825_() {
        return true;
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    public void setProgress(float p) {
        this.f_19804_.m_135381_(NUKE_P, p);
    }

    public float getProgress() {
        return this.f_19804_.m_135370_(NUKE_P);
    }

    /**
     * Sets both angles in one call; each one is still a separate synched entry.
     */
    public void setAttitude(float yaw, float tilt) {
        this.f_19804_.m_135381_(NUKE_YAW, yaw);
        this.f_19804_.m_135381_(NUKE_TILT, tilt);
    }

    public float getBombYaw() {
        return this.f_19804_.m_135370_(NUKE_YAW);
    }

    public float getBombTilt() {
        return this.f_19804_.m_135370_(NUKE_TILT);
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
    }
}
