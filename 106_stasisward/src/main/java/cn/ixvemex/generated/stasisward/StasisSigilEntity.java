/*
 * Carries a size scale and an end game tick as synced entity data, set through configure and read
 * through scale() and endTick(). Each tick on a level without f_46443_ set compares game time with
 * the end tick. Both values are also written to and read from the save tag under Scale and End, so
 * a reloaded sigil keeps its expiry.
 */
package cn.ixvemex.generated.stasisward;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** Visual-only sigil entity that removes itself once its end tick is reached. */
public class StasisSigilEntity extends Entity {
    private static final EntityDataAccessor<Float> DATA_SCALE =
            SynchedEntityData.m_135353_(StasisSigilEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Long> DATA_END =
            SynchedEntityData.m_135353_(StasisSigilEntity.class, EntityDataSerializers.f_244073_);

    public StasisSigilEntity(EntityType<? extends StasisSigilEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    @Override
    protected void m_8097_() {
        f_19804_.m_135372_(DATA_SCALE, 1.0F);
        // Because the default end is 0, a sigil that is never configured is removed on its first
        // qualifying tick, since any game time is at least 0.
        f_19804_.m_135372_(DATA_END, 0L);
    }

    /**
     * Must be called after construction, or the default end of 0 applies.
     */
    public void configure(float scale, long endTick) {
        f_19804_.m_135381_(DATA_SCALE, scale);
        f_19804_.m_135381_(DATA_END, endTick);
    }

    public float scale() { return f_19804_.m_135370_(DATA_SCALE); }
    public long endTick() { return f_19804_.m_135370_(DATA_END); }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The check is skipped while f_46443_ is set. The comparison is >=, so a sigil set to end
        // at tick 500 goes on the tick when game time reaches 500.
        if (!m_9236_().f_46443_ && m_9236_().m_46467_() >= endTick()) m_146870_();
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128350_("Scale", scale());
        tag.m_128356_("End", endTick());
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        f_19804_.m_135381_(DATA_SCALE, tag.m_128457_("Scale"));
        f_19804_.m_135381_(DATA_END, tag.m_128454_("End"));
    }

    /**
     * Every DamageSource is rejected, and the other two overrides return false or do nothing.
     */
    @Override public boolean m_6469_(DamageSource source, float amount) { return false; }
    @Override public boolean m_6087_() { return false; }
    @Override public void m_7334_(Entity entity) {}
}
