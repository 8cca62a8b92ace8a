/*
 * Smoke particle for the carrier trail. Each tick it ages, ends after a random 40 to 60 tick
 * lifetime, damps one velocity component by 0.94, moves, and sets alpha and size linearly from age
 * over lifetime. Provider is the factory that builds one particle per spawn request and gives each
 * the same sprite set.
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

/**
 * 母机尾迹烟雾粒子：随寿命线性淡出并放大，竖直速度逐 tick 衰减。
 * 使用 {@link ParticleRenderType#f_107431_} 半透明渲染。
 */
@OnlyIn(Dist.CLIENT)
public class CarrierTrailParticle extends TextureSheetParticle {
    private static final int MIN_LIFETIME = 40;
    private static final int MAX_LIFETIME = 60;
    /** 起始 alpha。 */
    private static final float START_ALPHA = 0.55f;
    /** 寿命结束时相对基底尺寸的放大倍数。 */
    private static final float MAX_SCALE_FACTOR = 1.4f;
    /** 竖直速度每 tick 的衰减系数。 */
    private static final double RISE_FACTOR = 0.94d;

    /** 基底尺寸。 */
    private static final float BASE_QUAD_SIZE = 1.1f;

    /**
     * Growth is always computed from this starting size, so scaling never compounds from tick to
     * tick.
     */
    private final float baseQuadSize;

    private CarrierTrailParticle(ClientLevel level,
                                 double x, double y, double z,
                                 double dx, double dy, double dz,
                                 SpriteSet sprites) {
        super(level, x, y, z, dx, dy, dz);
        this.baseQuadSize = BASE_QUAD_SIZE;
        this.f_107663_  = baseQuadSize;
        // With a bound of MAX − MIN + 1 = 21, lifetimes span 40 to 60.
        this.f_107225_  = MIN_LIFETIME + this.f_107223_.m_188503_(MAX_LIFETIME - MIN_LIFETIME + 1);
        this.f_107230_  = START_ALPHA;
        this.f_107219_  = false;
        this.m_108335_(sprites);
    }

    @Override
    public void m_5989_() {
        // The current coordinates are copied into f_107209_..f_107211_ before any movement.
        this.f_107209_ = this.f_107212_;
        this.f_107210_ = this.f_107213_;
        this.f_107211_ = this.f_107214_;

        // Post-increment compares the old age. With lifetime 40, the ticks at ages 0..39 continue
        // and the tick at age 40 removes the particle.
        if (this.f_107224_++ >= this.f_107225_) {
            m_107274_();
            return;
        }

        // Applied before moving and compounding: after 10 ticks this component is 0.94^10 ≈ 0.54
        // of its starting value.
        this.f_107216_ *= RISE_FACTOR;
        this.m_6257_(this.f_107215_, this.f_107216_, this.f_107217_);

        // 线性 fade-out + scale-up。
        float t = (float) this.f_107224_ / (float) this.f_107225_;
        this.f_107230_ = START_ALPHA * (1f - t);
        this.f_107663_ = baseQuadSize * (1f + (MAX_SCALE_FACTOR - 1f) * t);
    }

    /** 半透明粒子图集渲染。 */
    @Override
    public net.minecraft.client.particle.ParticleRenderType m_7556_() {
        return net.minecraft.client.particle.ParticleRenderType.f_107431_;
    }

    @OnlyIn(Dist.CLIENT)
    public static final class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level,
                                double x, double y, double z,
                                double dx, double dy, double dz) {
            return new CarrierTrailParticle(level, x, y, z, dx, dy, dz, this.sprites);
        }
    }
}
