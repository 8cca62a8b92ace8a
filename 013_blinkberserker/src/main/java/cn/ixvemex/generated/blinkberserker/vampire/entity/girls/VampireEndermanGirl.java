/*
 * Adds a girl type that returns true from huntsPlayers and, in m_8107_, both spawns a periodic
 * particle and may move next to its target. Each m_8107_ call runs the base logic first, then the
 * extras in a fixed order: particle, target check, then the teleport roll. Only the particle step
 * is independent of having a target. m_6667_ adds a chance-based drop.
 */
package cn.ixvemex.generated.blinkberserker.vampire.entity.girls;

import cn.ixvemex.generated.blinkberserker.vampire.entity.AbstractVampireGirl;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/**
 * Vampire Enderman girl — hunts players, gives off an occasional particle
 * sparkle and sometimes teleports next to a target that is more than a few
 * blocks away, now and then saying a line when she does.
 */
public class VampireEndermanGirl extends AbstractVampireGirl {

    public VampireEndermanGirl(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level, SoundEvents.f_11899_, SoundEvents.f_11849_, SoundEvents.f_11900_, 0.45F,
                EntityType.f_20566_);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return AbstractVampireGirl.girlAttributes()
                .m_22268_(Attributes.f_22276_, 22.0)
                .m_22268_(Attributes.f_22279_, 0.32)
                .m_22268_(Attributes.f_22281_, 5.0)
                .m_22268_(Attributes.f_22277_, 32.0);
    }

    @Override
    protected boolean huntsPlayers() {
        return true;
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        // Everything below needs the side where f_46443_ is false; on the other side only
        // super.m_8107_ runs.
        if (m_9236_().f_46443_) return;
        // blink sparkle
        if (m_9236_() instanceof ServerLevel sl && f_19797_ % 16 == 0) {
            // This fires when f_19797_ is a multiple of 16 (0, 16, 32 and so on) and emits one
            // particle with zero spread.
            sl.m_8767_(ParticleTypes.f_123760_, m_20208_(0.5), m_20187_(), m_20262_(0.5),
                    1, 0.0, 0.0, 0.0, 0.0);
        }
        LivingEntity target = m_5448_();
        // With no target, or one for which m_213877_ is true, the call ends before any teleport
        // roll.
        if (target == null || target.m_213877_()) return;
        // teleport close to a target more than 4 blocks away
        if (m_20280_(target) > 16.0 && f_19797_ % 30 == 0 && f_19796_.m_188501_() < 0.5F) {
            // Each offset of (m_188500_() - 0.5) * 2.0 scatters the spot around the target; for
            // example, a roll of 0.75 gives +0.5 on x.
            double tx = target.m_20185_() + (f_19796_.m_188500_() - 0.5) * 2.0;
            // The spot is raised 0.2 above the target's y.
            double ty = target.m_20186_() + 0.2;
            double tz = target.m_20189_() + (f_19796_.m_188500_() - 0.5) * 2.0;
            // The sound and the line run only when m_20984_ returns true; a failed attempt stays
            // silent and can be retried on a later multiple of 30.
            if (this.m_20984_(tx, ty, tz, true)) {
                m_5496_(SoundEvents.f_11852_, 1.0F, 1.5F);
                if (f_19796_.m_188501_() < 0.30F) sayGirlLine(8);
            }
        }
    }

    @Override
    public void m_6667_(DamageSource source) {
        super.m_6667_(source);
        if (!m_9236_().f_46443_) {
            // The count is 1 or 0, so a 0 roll drops nothing.
            m_20000_(Items.f_42584_, f_19796_.m_188501_() < 0.6F ? 1 : 0);
        }
    }
}
