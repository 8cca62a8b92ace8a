/*
 * A texture-sheet particle whose lifetime, size, spin speed and flicker timing are randomised once
 * per instance in the constructor. Each tick it advances its sprite frame and roll, then sets
 * alpha from a fade-in/fade-out envelope times a flicker wave. It also shimmers its size slightly
 * before handing over to the superclass tick. Factory creates instances with the sprite set it was
 * given.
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

/** Slowly rising, spinning and flickering rune sparkle. */
public class StasisRuneParticle extends TextureSheetParticle {
    private final SpriteSet sprites;
    private final float flickerPhase;
    private final float flickerSpeed;
    private final float baseSize;
    private final float spinSpeed;

    public StasisRuneParticle(ClientLevel level, double x, double y, double z,
                              double xd, double yd, double zd, SpriteSet sprites) {
        super(level, x, y, z, xd, yd, zd);
        this.sprites = sprites;
        m_108335_(sprites);
        // nextInt(18) yields 0..17, so each particle lives 40 to 57 ticks; baseSize then falls
        // between 0.10 and 0.155.
        this.f_107225_ = 40 + f_107223_.m_188503_(18);
        this.baseSize = 0.10F + f_107223_.m_188501_() * 0.055F;
        this.f_107663_ = baseSize;
        this.f_107226_ = -0.004F;
        this.f_172258_ = 0.975F;
        this.f_107219_ = false;

        this.f_107231_ = f_107223_.m_188501_() * 3.1415927F * 2.0F;
        // Setting the previous roll equal to the random starting roll avoids a one-frame sweep
        // from zero on the first frame.
        this.f_107204_ = f_107231_;
        this.spinSpeed = 0.012F + f_107223_.m_188501_() * 0.010F;
        this.flickerPhase = f_107223_.m_188501_() * 3.1415927F * 2.0F;
        this.flickerSpeed = 0.13F + f_107223_.m_188501_() * 0.08F;
        // Starts fully transparent; the tick's envelope raises alpha from there.
        m_107271_(0.0F);
    }

    @Override
    public void m_5989_() {
        m_108339_(sprites);
        f_107204_ = f_107231_;
        f_107231_ += spinSpeed;

        // The fade-in reaches 1 at 24% of the lifetime and the fade-out starts at 68%, each passed
        // through smoothstep. For example, at life 0.12 fadeIn is 0.5, smoothstep gives 0.5, and
        // alpha is 0.82 * 0.5 * flicker.
        float life = f_107224_ / (float) f_107225_;
        float fadeIn = Mth.m_14036_(life / 0.24F, 0.0F, 1.0F);
        float fadeOut = Mth.m_14036_((1.0F - life) / 0.32F, 0.0F, 1.0F);
        float envelope = fadeIn * fadeIn * (3.0F - 2.0F * fadeIn)
                * fadeOut * fadeOut * (3.0F - 2.0F * fadeOut);
        // The flicker factor ranges from 0.80 to 1.00, and flickerPhase keeps separate particles
        // out of step.
        float flicker = 0.90F + 0.10F * Mth.m_14031_(f_107224_ * flickerSpeed + flickerPhase);
        m_107271_(0.82F * envelope * flicker);

        // A very small shimmer in size, much weaker than the alpha shimmer.
        this.f_107663_ = baseSize * (0.92F + 0.08F * Mth.m_14031_(f_107224_ * 0.11F + flickerPhase));
        // Alpha and size are set before the superclass tick runs.
        super.m_5989_();
    }

    @Override
    protected int m_6355_(float partialTick) {
        // Returns the same fixed light value on every frame, whatever the surroundings.
        return 0x00F000F0;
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
        public Particle m_6966_(SimpleParticleType type, ClientLevel level,
                                double x, double y, double z,
                                double xSpeed, double ySpeed, double zSpeed) {
            return new StasisRuneParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, sprites);
        }
    }
}
