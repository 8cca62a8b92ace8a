/*
 * Spawns a short-lived, full-bright ripple sprite that grows each tick while it slowly spins. Its
 * alpha rises quickly at the start of its life and eases out toward the end. The nested Factory
 * builds one per spawn request and shares the sprite set, which the particle uses to pick a frame
 * by age each tick.
 */
package cn.ixvemex.generated.stasisward.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;

/** Expanding, spinning ripple that fades in quickly and fades out over its lifetime. */
public class WardRippleParticle extends TextureSheetParticle {
    private final SpriteSet sprites;
    private final float spread;

    public WardRippleParticle(ClientLevel level, double x, double y, double z,
        double vx, double vy, double vz, SpriteSet sprites) {
        super(level, x, y, z, vx, vy, vz);
        this.sprites = sprites;
        this.m_108335_(sprites);
        // The lifetime is 10 to 12 ticks, because the random bound of 3 adds 0, 1 or 2.
        this.f_107225_ = 10 + f_107223_.m_188503_(3);
        this.f_107663_ = 0.080f + f_107223_.m_188501_() * 0.040f;
        // Each ripple grows by its own fixed amount per tick, between 0.045 and 0.065.
        this.spread = 0.045f + f_107223_.m_188501_() * 0.020f;
        this.f_107219_ = false;
        this.f_172258_ = 1f;
        this.f_107226_ = 0f;
        this.f_107231_ = f_107223_.m_188501_() * 3.1415927f * 2.0f;
        // Matching the previous roll to the random starting roll keeps the first frame from
        // interpolating from zero.
        this.f_107204_ = f_107231_;
        this.f_107227_ = 0.72f;
        this.f_107228_ = 0.76f;
        this.f_107229_ = 1f;
        // The particle starts fully transparent; tick sets the visible alpha.
        this.m_107271_(0f);
    }

    @Override
    public void m_5989_() {
        this.m_108339_(sprites);
        this.f_107204_ = f_107231_;
        this.f_107231_ += 0.05f;
        // For example, at life 0.1 the attack is 0.667 and the release is 1, giving alpha 0.63. At
        // life 0.5 the attack is 1 and the release is 0.667, squared to 0.444, giving about 0.42.
        float life = (float) f_107224_ / (float) f_107225_;
        float attack = Mth.m_14036_(life / 0.15f, 0f, 1f);
        float release = Mth.m_14036_((1f - life) / 0.75f, 0f, 1f);
        this.f_107230_ = 0.95f * attack * release * release;
        // Growth is linear: a 12-tick ripple adds roughly 0.54 to 0.78 to its starting size.
        this.f_107663_ += spread;
        super.m_5989_();
    }

    @Override
    protected int m_6355_(float partialTick) {
        // Always full-bright, regardless of the surrounding light.
        return 0xF000F0;
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    public static class Factory implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Factory(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level, double x, double y, double z,
            double vx, double vy, double vz) {
            return new WardRippleParticle(level, x, y, z, vx, vy, vz, sprites);
        }
    }
}
