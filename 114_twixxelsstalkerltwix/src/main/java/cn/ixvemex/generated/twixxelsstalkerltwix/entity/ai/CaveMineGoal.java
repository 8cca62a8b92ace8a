/*
 * Keeps a CAVE-variant stalker fixed at the spot it had when the goal started, turning it to face
 * a nearby observer and removing it after a set number of ticks. m_8056_ resets the age, records
 * restPosition and plays CAVE_MINE once. Each m_8037_ call then uses that position and advances
 * the age, so m_8056_ must run before it. m_8045_ checks only m_6084_, so the goal keeps running
 * until the lifetime ends it.
 */
package cn.ixvemex.generated.twixxelsstalkerltwix.entity.ai;

import cn.ixvemex.generated.twixxelsstalkerltwix.GeneratedMod;
import cn.ixvemex.generated.twixxelsstalkerltwix.entity.StalkerEntity;

import java.util.EnumSet;

import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * The face in the mined-out cave block: it plays its sound once, stares at the miner from
 * where it was put and is gone after {@link StalkerEntity#CAVE_LIFETIME_TICKS}.
 */
public class CaveMineGoal extends Goal {

    /**
     * Handed to observer, so a player farther away than this is not looked at.
     */
    private static final double PLAYER_RANGE = 16.0;

    private final StalkerEntity mob;
    /**
     * Counts m_8037_ calls since m_8056_ reset it to 0.
     */
    private int ageTicks;
    /**
     * Recorded in m_8056_ and written back every tick, so nothing moves the mob from where it was
     * put.
     */
    private Vec3 restPosition;

    public CaveMineGoal(StalkerEntity mob) {
        this.mob = mob;
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        return !this.mob.m_9236_().m_5776_() && this.mob.m_6084_()
                && this.mob.getVariant() == StalkerEntity.Variant.CAVE;
    }

    @Override
    public boolean m_8045_() {
        return this.mob.m_6084_();
    }

    @Override
    public boolean m_183429_() {
        return true;
    }

    @Override
    public void m_8056_() {
        this.ageTicks = 0;
        this.restPosition = this.mob.m_20182_();
        this.mob.m_9236_().m_6263_(null, this.mob.m_20185_(), this.mob.m_20186_(), this.mob.m_20189_(),
                GeneratedMod.CAVE_MINE.get(), SoundSource.HOSTILE, 1.0f, 1.0f);
    }

    @Override
    public void m_8037_() {
        this.mob.m_20256_(Vec3.f_82478_);
        this.mob.m_6034_(this.restPosition.f_82479_, this.restPosition.f_82480_, this.restPosition.f_82481_);
        Player player = this.mob.observer(PLAYER_RANGE);
        // With no observer in range, the mob keeps its current facing.
        if (player != null) {
            this.mob.m_21563_().m_24960_(player, 40.0f, 40.0f);
        }
        // Pre-increment: with a lifetime of 100, the 100th tick hides the model and removes the
        // mob.
        if (++this.ageTicks >= StalkerEntity.CAVE_LIFETIME_TICKS) {
            this.mob.setModelVisible(false);
            this.mob.m_146870_();
        }
    }
}
