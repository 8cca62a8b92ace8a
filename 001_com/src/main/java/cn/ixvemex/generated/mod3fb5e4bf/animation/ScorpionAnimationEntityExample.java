/*
 * Keeps three animation timers for a monster: sting, claw slam and harden. The start methods work
 * only on the server, and only while m_21224_ is false and no timer is running. Each one loads its
 * timer with a duration from ScorpionAnimationState and writes all three timers to the synced data
 * at once. Later server ticks count the timers down, zero them all once m_21224_ turns true, and
 * write them again. The getters read the synced data on the client and the fields on the server.
 */
package cn.ixvemex.generated.mod3fb5e4bf.animation;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

// The server counts the animation ticks down and syncs them; the client reads the synced values.
public abstract class ScorpionAnimationEntityExample extends Monster implements ScorpionAnimationState {
    /**
     * The three keys get their default of 0 in m_8097_, which the entity's synced data needs
     * before any read or write.
     */
    private static final EntityDataAccessor<Integer> STING_TICKS = SynchedEntityData.m_135353_(ScorpionAnimationEntityExample.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> CLAW_SLAM_TICKS = SynchedEntityData.m_135353_(ScorpionAnimationEntityExample.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> HARDEN_TICKS = SynchedEntityData.m_135353_(ScorpionAnimationEntityExample.class, EntityDataSerializers.f_135028_);

    /**
     * On the client these are overwritten from the synced data every tick, so values set there do
     * not persist.
     */
    public int stingTicks;
    public int clawSlamTicks;
    public int hardenTicks;

    protected ScorpionAnimationEntityExample(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(STING_TICKS, 0);
        this.f_19804_.m_135372_(CLAW_SLAM_TICKS, 0);
        this.f_19804_.m_135372_(HARDEN_TICKS, 0);
    }

    @Override
    public void m_8119_() {
        if (this.m_9236_().f_46443_) {
            this.stingTicks = this.f_19804_.m_135370_(STING_TICKS);
            this.clawSlamTicks = this.f_19804_.m_135370_(CLAW_SLAM_TICKS);
            this.hardenTicks = this.f_19804_.m_135370_(HARDEN_TICKS);
        } else {
            // The countdown runs before super.m_8119_, so the rest of the tick sees the new
            // values; for example a sting set to 27 reaches 0 after 27 server ticks and stops
            // there.
            if (this.stingTicks > 0) this.stingTicks--;
            if (this.clawSlamTicks > 0) this.clawSlamTicks--;
            if (this.hardenTicks > 0) this.hardenTicks--;
        }

        super.m_8119_();

        if (!this.m_9236_().f_46443_) {
            if (this.m_21224_()) {
                this.hardenTicks = 0;
                this.clawSlamTicks = 0;
                this.stingTicks = 0;
            }
            // Writes all three values every server tick, even when nothing changed.
            this.syncAnimationTicks();
        }
    }

    /**
     * Returns false and leaves all three timers unchanged when canStartAnimation refuses.
     */
    public boolean startSting() {
        if (!this.canStartAnimation()) return false;
        this.stingTicks = STING_DURATION;
        this.syncAnimationTicks();
        return true;
    }

    public boolean startClawSlam() {
        if (!this.canStartAnimation()) return false;
        this.clawSlamTicks = CLAW_DURATION;
        this.syncAnimationTicks();
        return true;
    }

    public boolean startHarden() {
        if (!this.canStartAnimation()) return false;
        this.hardenTicks = HARDEN_DURATION;
        this.syncAnimationTicks();
        return true;
    }

    /**
     * Has no effect on the client.
     */
    public void cancelAnimation() {
        if (this.m_9236_().f_46443_) return;
        this.hardenTicks = 0;
        this.clawSlamTicks = 0;
        this.stingTicks = 0;
        this.syncAnimationTicks();
    }

    /**
     * Any running timer blocks all three start methods, so only one animation plays at a time.
     */
    private boolean canStartAnimation() {
        return !this.m_9236_().f_46443_
            && !this.m_21224_()
            && this.stingTicks == 0
            && this.clawSlamTicks == 0
            && this.hardenTicks == 0;
    }

    private void syncAnimationTicks() {
        this.f_19804_.m_135381_(STING_TICKS, this.stingTicks);
        this.f_19804_.m_135381_(CLAW_SLAM_TICKS, this.clawSlamTicks);
        this.f_19804_.m_135381_(HARDEN_TICKS, this.hardenTicks);
    }

    @Override
    public int getStingTicks() {
        // The client reads the synced value directly, so it is current even before the next tick
        // copies it into the field.
        return this.m_9236_().f_46443_ ? this.f_19804_.m_135370_(STING_TICKS) : this.stingTicks;
    }

    @Override
    public int getClawSlamTicks() {
        return this.m_9236_().f_46443_ ? this.f_19804_.m_135370_(CLAW_SLAM_TICKS) : this.clawSlamTicks;
    }

    @Override
    public int getHardenTicks() {
        return this.m_9236_().f_46443_ ? this.f_19804_.m_135370_(HARDEN_TICKS) : this.hardenTicks;
    }
}
