package cn.ixvemex.generated.blinkberserker.vampire.entity;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * Fang projectile fired by vampire girls. On hitting a living entity that is
 * neither a vampire girl nor a vampire bat it deals light damage and applies
 * {@link Infection}; on any impact it puffs a few particles and vanishes.
 */
public class VampireFang extends ThrowableProjectile {

    public VampireFang(EntityType<? extends VampireFang> type, Level level) {
        super(type, level);
    }

    public VampireFang(EntityType<? extends VampireFang> type, LivingEntity shooter, Level level) {
        super(type, shooter, level);
    }

    @Override
    protected void m_8097_() {
        // No synced data — pure ballistic projectile.
    }

    @Override
    protected float m_7139_() {
        // Gravity per tick is far below a normal thrown projectile's, so the fang travels nearly
        // straight.
        return 0.02F; // a fang barely falls — it flies on target
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        super.m_5790_(result);
        // Damage and infection run only on the server; the client just sees the outcome.
        if (m_9236_().f_46443_) return;
        // Vampire girls and vampire bats are immune, so a fang never hurts or infects its own
        // side.
        if (result.m_82443_() instanceof LivingEntity victim
                && !(victim instanceof AbstractVampireGirl || victim instanceof VampireBatEntity)) {
            // thrown damage from the fang, credited to its shooter
            victim.m_6469_(m_269291_().m_269390_(this, m_19749_()), 2.5F);
            // Infection strength varies from 12 to 21, since the random bound of 10 is exclusive.
            Infection.apply(victim, 12 + f_19796_.m_188503_(10));
            Infection.bloodParticles(m_9236_(), victim);
        }
    }

    @Override
    protected void m_6532_(HitResult result) {
        // Every impact, whether entity or block, ends here: particles on the server, then the fang
        // is removed.
        super.m_6532_(result); // the entity hit (m_5790_) is dealt with by the base class's onHit
        if (m_9236_().f_46443_ || !(m_9236_() instanceof ServerLevel sl)) return;
        sl.m_8767_(ParticleTypes.f_123759_, m_20185_(), m_20186_(), m_20189_(), 2, 0.08, 0.08, 0.08, 0.01);
        m_146870_();
    }
}
