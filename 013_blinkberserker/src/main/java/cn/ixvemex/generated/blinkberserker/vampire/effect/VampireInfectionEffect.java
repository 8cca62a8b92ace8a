/*
 * A harmful status effect whose tick only emits a few dust particles around the affected entity,
 * on the server and at a fixed interval.
 */
package cn.ixvemex.generated.blinkberserker.vampire.effect;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Vector3f;

public class VampireInfectionEffect extends MobEffect {
    /** 感染期间冒出的血红尘埃粒子。 */
    public static final DustParticleOptions BLOOD_DUST = new DustParticleOptions(
            new Vector3f(0.55f, 0.03f, 0.08f), 1.0f);

    public VampireInfectionEffect() {
        super(MobEffectCategory.HARMFUL, 0x7A1020);
    }

    /** 每30刻（1.5秒）触发一次。 */
    @Override
    public boolean m_6584_(int duration, int amplifier) {
        // Fires when the remaining duration is a multiple of 30, such as at 90, 60 and 30 ticks
        // left.
        return duration % 30 == 0;
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        // The level check limits particle sending to the server; on the client the tick does
        // nothing.
        if (entity.m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(BLOOD_DUST,
                    entity.m_20208_(0.6F), entity.m_20187_(), entity.m_20262_(0.6F),
                    3, 0.02D, 0.02D, 0.02D, 0.0D);
        }
    }
}
