/*
 * Draws a particle from the opaque particle sheet using one sprite picked from a SpriteSet. Its
 * nested Provider keeps the set it is given and builds one particle per spawn, passing on only the
 * position, so the speed arguments and the particle type are dropped.
 */
package cn.ixvemex.generated.touhoumaidbell.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

/** 金色 / 黑色爱心粒子，贴图取自各自的精灵组。 */
public class ColoredHeartParticle extends TextureSheetParticle {

    protected ColoredHeartParticle(ClientLevel level, double x, double y, double z, SpriteSet sprites) {
        super(level, x, y, z);
        // pickSprite takes one sprite from the set at random, so particles of one type can look
        // different.
        pickSprite(sprites);
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_OPAQUE;
    }

    public static class Provider implements ParticleProvider<SimpleParticleType> {
        /**
         * Held by the provider and shared by every particle it creates.
         */
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                       double xSpeed, double ySpeed, double zSpeed) {
            return new ColoredHeartParticle(level, x, y, z, sprites);
        }
    }
}
