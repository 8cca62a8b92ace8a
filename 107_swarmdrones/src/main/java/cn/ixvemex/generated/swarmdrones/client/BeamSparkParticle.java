/*
 * Client particle that picks a random limit when created, then on each tick counts up and lowers
 * f_107230_ from 1 toward 0 until the count passes that limit and m_107274_ is called. The nested
 * Provider holds a sprite set and life and size settings, and builds one particle for each
 * request. The laser and lightning presets are two Providers that differ only in those settings.
 */
package cn.ixvemex.generated.swarmdrones.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class BeamSparkParticle extends TextureSheetParticle {

    private static final int LASER_MIN_LIFE = 4;
    private static final int LASER_MAX_LIFE = 8;
    private static final float LASER_SIZE = 0.14f;
    private static final int BOLT_MIN_LIFE = 3;
    private static final int BOLT_MAX_LIFE = 6;
    private static final float BOLT_SIZE = 0.2f;

    private BeamSparkParticle(ClientLevel level, double x, double y, double z,
                              double dx, double dy, double dz,
                              SpriteSet sprites, int minLife, int maxLife, float size) {
        super(level, x, y, z, dx, dy, dz);

        // The span counts both ends of the range. The max with 1 keeps the bound positive if
        // maxLife is below minLife. For the laser preset the span is 8 − 4 + 1 = 5, so f_107225_
        // becomes 4 plus m_188503_(5).
        int span = Math.max(1, maxLife - minLife + 1);
        this.f_107225_ = minLife + this.f_107223_.m_188503_(span);
        this.f_107663_ = size;
        this.f_107230_ = 1.0F;
        this.f_107219_ = false;
        this.f_107226_ = 0.0F;

        this.m_108335_(sprites);
    }

    @Override
    public void m_5989_() {
        // These copies run before the end check, so they also happen on the final tick.
        this.f_107209_ = this.f_107212_;
        this.f_107210_ = this.f_107213_;
        this.f_107211_ = this.f_107214_;

        // The post-increment compares the old count. With f_107225_ = 5, five ticks give f_107230_
        // values of 0.8, 0.6, 0.4, 0.2 and 0.0, and the sixth tick sees 5 >= 5 and ends the
        // particle.
        if (this.f_107224_++ >= this.f_107225_) {
            this.m_107274_();
            return;
        }

        float progress = (float) this.f_107224_ / (float) this.f_107225_;
        this.f_107230_ = 1.0F - progress;
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    @OnlyIn(Dist.CLIENT)
    public static final class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;
        private final int minLife;
        private final int maxLife;
        private final float size;

        public Provider(SpriteSet sprites, int minLife, int maxLife, float size) {
            this.sprites = sprites;
            this.minLife = minLife;
            this.maxLife = maxLife;
            this.size = size;
        }

        public static Provider laser(SpriteSet sprites) {
            return new Provider(sprites, LASER_MIN_LIFE, LASER_MAX_LIFE, LASER_SIZE);
        }

        public static Provider lightning(SpriteSet sprites) {
            return new Provider(sprites, BOLT_MIN_LIFE, BOLT_MAX_LIFE, BOLT_SIZE);
        }

        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level,
                                double x, double y, double z,
                                double dx, double dy, double dz) {
            // The particle type argument is not used; every particle from this Provider gets the
            // stored sprites, life range and size.
            return new BeamSparkParticle(level, x, y, z, dx, dy, dz,
                    this.sprites, this.minLife, this.maxLife, this.size);
        }
    }
}
