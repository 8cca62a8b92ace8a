/*
 * Sets up a violet spark with a random lifetime and size, then on each tick lowers its alpha and
 * size and reselects its sprite by age.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;

/**
 * Spark trailing the demon wings while gliding. Short-lived, fading out
 * and shrinking as it ages.
 */
public final class DemonWingSparkParticle extends TextureSheetParticle {
    private final SpriteSet sprites;

    public DemonWingSparkParticle(
            ClientLevel level, double x, double y, double z,
            double mx, double my, double mz, SpriteSet sprites) {
        super(level, x, y, z, mx, my, mz);
        this.sprites = sprites;
        // Velocity is copied straight from the spawn arguments, replacing whatever the base
        // constructor set, so the spawner controls the drift.
        this.f_107215_ = mx;
        this.f_107216_ = my;
        this.f_107217_ = mz;
        // Lifetime is 10 to 15 ticks, because the random bound of 6 is exclusive.
        this.f_107225_ = 10 + this.f_107223_.m_188503_(6);
        this.f_107663_ = 0.07F + this.f_107223_.m_188501_() * 0.05F;
        // Violet tint with a little random variation
        this.f_107227_ = 0.72F + this.f_107223_.m_188501_() * 0.22F;
        this.f_107228_ = 0.18F + this.f_107223_.m_188501_() * 0.12F;
        this.f_107229_ = 0.92F;
        this.f_107230_ = 0.85F;
        this.f_107219_ = false;
        this.f_107226_ = 0.0F; // no gravity
        this.m_108339_(sprites);
    }

    @Override
    public void m_5989_() {
        super.m_5989_();
        // Fade out and shrink as age increases.
        float life = (float) this.f_107224_ / (float) this.f_107225_;
        this.f_107230_ = 0.85F * (1.0F - life);
        // Size shrinks geometrically, to about 0.96^10 ≈ 0.66 of its start after 10 ticks.
        this.f_107663_ *= 0.96F;
        // The same sprite selection as in the constructor runs again each tick, so the sprite
        // follows the particle's age.
        this.m_108339_(this.sprites);
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }
}
