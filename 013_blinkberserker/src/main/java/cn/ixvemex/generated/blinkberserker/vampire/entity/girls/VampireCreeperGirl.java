package cn.ixvemex.generated.blinkberserker.vampire.entity.girls;

import cn.ixvemex.generated.blinkberserker.vampire.entity.AbstractVampireGirl;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

/**
 * Vampire Creeper girl — hunts players and winds up a "hug" when her target is close: she swells
 * while it stays within 3 blocks, then says her special line at full swell and lets go.
 */
public class VampireCreeperGirl extends AbstractVampireGirl {

    /** Ticks of swell, synced so the model can show the wind-up. */
    private static final EntityDataAccessor<Integer> DATA_SWELL = SynchedEntityData.m_135353_(VampireCreeperGirl.class, EntityDataSerializers.f_135028_);
    /**
     * 30 ticks of wind-up before her special line.
     */
    private static final int MAX_SWELL = 30;

    public VampireCreeperGirl(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level, null, SoundEvents.f_11915_, SoundEvents.f_11910_, 0.40F, EntityType.f_20558_);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return AbstractVampireGirl.girlAttributes()
                .m_22268_(Attributes.f_22276_, 20.0)
                .m_22268_(Attributes.f_22279_, 0.25);
    }

    @Override
    protected boolean huntsPlayers() {
        return true;
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_SWELL, 0);
    }

    /** How far the hug is wound up, 0 (none) to 1 (full). */
    public float getSwellAmount() {
        // 15 of 30 ticks gives 0.5; the min keeps the result at most 1.
        return Math.min(1.0F, this.f_19804_.m_135370_(DATA_SWELL) / (float) MAX_SWELL);
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        // Swell only changes where f_46443_ is false; the other side reads it through DATA_SWELL.
        if (m_9236_().f_46443_) return;
        LivingEntity target = m_5448_();
        int swell = this.f_19804_.m_135370_(DATA_SWELL);
        // Swells while the target stays within 3 blocks, eases off otherwise.
        boolean close = target != null && !target.m_213877_() && m_20280_(target) < 9.0;
        // Moving away lowers the swell by one per call and never below 0, so a short retreat keeps
        // most of the wind-up.
        swell = close ? swell + 1 : Math.max(0, swell - 1);
        // With the target staying close, the line repeats every 30 calls, since swell goes back to
        // 0 after each one.
        if (swell >= MAX_SWELL) {
            sayGirlLine(LINE_SPECIAL);
            swell = 0;
        }
        this.f_19804_.m_135381_(DATA_SWELL, swell);
    }
}
