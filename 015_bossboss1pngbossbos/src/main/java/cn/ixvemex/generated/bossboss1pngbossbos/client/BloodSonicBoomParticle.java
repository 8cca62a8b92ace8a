/*
 * A red sonic-boom particle that reuses the huge explosion's animated sprites, with a 16-tick
 * life, a quad size of 2.65 and a faint halo drawn behind it each frame.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.HugeExplosionParticle;
import net.minecraft.client.particle.SpriteSet;

public final class BloodSonicBoomParticle extends HugeExplosionParticle {
    public BloodSonicBoomParticle(ClientLevel level, double x, double y, double z, SpriteSet sprites) {
        super(level, x, y, z, 1.0D, sprites);
        this.f_107225_ = 16;
        this.f_107663_ = 2.65F;
        this.f_107227_ = 1.0F;
        this.f_107228_ = 0.08F;
        this.f_107229_ = 0.12F;
        this.m_108339_(sprites);
    }

    @Override
    public void m_5989_() {
        super.m_5989_();
        // Reapplies the red color after each parent tick.
        this.f_107227_ = 1.0F;
        this.f_107228_ = 0.08F;
        this.f_107229_ = 0.12F;
    }

    @Override
    public void m_5744_(VertexConsumer builder, Camera camera, float partial) {
        float size = this.f_107663_;
        float alpha = this.f_107230_;
        // The first pass draws a halo 1.42 times larger (about 3.76) at 30% alpha. The fields are
        // then restored for the normal pass, so the enlargement never compounds between frames.
        this.f_107663_ = size * 1.42F;
        this.f_107230_ = alpha * 0.30F;
        super.m_5744_(builder, camera, partial);
        this.f_107663_ = size;
        this.f_107230_ = alpha;
        super.m_5744_(builder, camera, partial);
    }
}
