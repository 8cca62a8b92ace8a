/*
 * A carrier entity with no behaviour that exposes one synced float, progress, so server code can
 * set it and clients can read it. Its tick does nothing, it cannot be pushed, and it ignores fire.
 * Its save and load store nothing, so progress is not kept across reloads.
 */
package cn.ixvemex.generated.swarmdrones.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * 核弹炸弹载体实体。通过 {@link #NUKE_P} 同步当前进度值。
 */
public class NukeBombEntity extends Entity {

    /**
     * Defaults to 0 and is written only through setProgress.
     */
    public static final EntityDataAccessor<Float> NUKE_P =
            SynchedEntityData.m_135353_(NukeBombEntity.class, EntityDataSerializers.f_135029_);

    public NukeBombEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(NUKE_P, 0f);
    }

    @Override
    public void m_8119_() {
        // 不调用 super：本实体自身不做任何 tick 逻辑。
    }

    /**
     * Not pushable, so collisions do not move the entity.
     */
    @Override
    public boolean m_6094_() { return false; }

    /**
     * Reports fire immunity.
     */
    @Override
    public boolean m_5825_() { return true; }

    @Override
    public boolean m_142391_() { return false; }

    /**
     * Setting the value on the server propagates it to clients through synced entity data.
     */
    public void setProgress(float p) {
        this.f_19804_.m_135381_(NUKE_P, p);
    }

    public float getProgress() {
        return this.f_19804_.m_135370_(NUKE_P);
    }

    /**
     * Both NBT hooks are empty on purpose; the entity's only state lives in synced data.
     */
    @Override
    protected void m_7380_(CompoundTag tag) { }

    @Override
    protected void m_7378_(CompoundTag tag) { }
}
