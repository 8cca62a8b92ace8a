package cn.ixvemex.generated.blinkberserker.vampire.entity;

import cn.ixvemex.generated.blinkberserker.vampire.effect.VampireInfectionEffect;
import cn.ixvemex.generated.blinkberserker.vampire.init.VampireInit;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * The "turn them" mechanic. A vampire bite may leave an
 * {@link VampireInfectionEffect} on the victim; when the victim dies while
 * infected, the body rises as the Vampire Girl of the victim's OWN species
 * (see {@link InfectionEvents}).
 */
public final class Infection {

    private Infection() {}

    /** Apply the curse on {@code victim} for the given number of seconds. */
    public static void apply(LivingEntity victim, int seconds) {
        // Girls and bats are skipped here even if the caller's roll succeeded.
        if (victim instanceof AbstractVampireGirl || victim instanceof VampireBatEntity) return; // fellow vampires are immune
        // Converts seconds to ticks at 20 per second, so the bat's 30 seconds becomes 600.
        victim.m_7292_(new MobEffectInstance(VampireInit.VAMPIRE_INFECTION.get(), seconds * 20, 0, true, true));
    }

    /** Blood-red dust that rises from the body when a bite lands. */
    public static void bloodParticles(Level level, LivingEntity victim) {
        // On any other level type nothing is spawned.
        if (level instanceof ServerLevel sl) {
            sl.m_8767_(VampireInfectionEffect.BLOOD_DUST,
                    victim.m_20208_(0.5), victim.m_20187_(), victim.m_20262_(0.5),
                    6, 0.06, 0.06, 0.06, 0.01);
        }
    }

    /** Particle burst where a newly turned girl rises. */
    public static void ritualParticles(ServerLevel level, double x, double y, double z) {
        // The three bursts are raised 0.6, 0.6 and 0.8 above the given y.
        level.m_8767_(ParticleTypes.f_123760_, x, y + 0.6, z, 24, 0.4, 0.6, 0.4, 0.12);
        level.m_8767_(VampireInfectionEffect.BLOOD_DUST, x, y + 0.6, z, 18, 0.35, 0.5, 0.35, 0.01);
        level.m_8767_(ParticleTypes.f_123809_, x, y + 0.8, z, 10, 0.3, 0.4, 0.3, 0.0);
    }
}
