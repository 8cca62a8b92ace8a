/*
 * Keeps a short-lived shield field on its owner beast and counts it down from 120 ticks in synced
 * data, so clients can read ticksLeft. The server moves the shield with the beast each tick and
 * removes it when the count runs out or the owner is gone or dead; the count survives saving under
 * "Left".
 */
package cn.ixvemex.generated.bossboss1pngbossbos.entity.nailong;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public final class NailongShieldEntity extends NailongFieldEntity {

    private static final EntityDataAccessor<Integer> DATA_LEFT = SynchedEntityData.m_135353_(NailongShieldEntity.class, EntityDataSerializers.f_135028_);

    public NailongShieldEntity(EntityType<? extends NailongShieldEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Spawns at the beast with the full 120-tick count and plays a sound there at volume 1.2,
     * pitch 1.4.
     */
    public static NailongShieldEntity spawn(ServerLevel level, NailongBeast beast) {
        NailongShieldEntity shield = new NailongShieldEntity(NailongSkillEntities.SHIELD.get(), level);
        shield.m_6034_(beast.m_20185_(), beast.m_20186_(), beast.m_20189_());
        shield.setOwnerId(beast.m_19879_());
        shield.f_19804_.m_135381_(DATA_LEFT, 120);
        level.m_7967_(shield);
        level.m_6263_(null, beast.m_20185_(), beast.m_20186_(), beast.m_20189_(), SoundEvents.f_11736_, SoundSource.HOSTILE, 1.2F, 1.4F);
        return shield;
    }

    public int ticksLeft() {
        return this.f_19804_.m_135370_(DATA_LEFT);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_LEFT, 120);
    }

    @Override
    public void m_7380_(net.minecraft.nbt.CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("Left", this.ticksLeft());
    }

    @Override
    public void m_7378_(net.minecraft.nbt.CompoundTag tag) {
        super.m_7378_(tag);
        // A tag without "Left" reads as 0, so the shield ends on its next server tick.
        this.f_19804_.m_135381_(DATA_LEFT, tag.m_128451_("Left"));
    }

    @Override
    public void m_8119_() {
        if (this.m_9236_().f_46443_) {
            // Clients only drop their copy once the synced count is at or below 0 and the entity
            // is past tick 4.
            if (this.ticksLeft() <= 0 && this.f_19797_ > 4) {
                this.m_146870_();
            }
            return;
        }
        if (!(this.owner() instanceof NailongBeast beast) || !beast.m_6084_()) {
            this.m_146870_();
            return;
        }
        this.m_6034_(beast.m_20185_(), beast.m_20186_(), beast.m_20189_());
        // Counting down from 120, the count reaches 0 and the shield is removed on its 120th
        // server tick.
        int left = this.ticksLeft() - 1;
        this.f_19804_.m_135381_(DATA_LEFT, left);
        if (left <= 0) {
            this.m_146870_();
        }
    }

    @Override
    public boolean m_6783_(double distance) {
        return distance < 96.0 * 96.0;
    }
}
