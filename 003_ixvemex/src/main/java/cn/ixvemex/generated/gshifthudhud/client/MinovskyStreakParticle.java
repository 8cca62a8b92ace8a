/*
 * A translucent sprite particle that keeps the exact velocity it was spawned with and ignores
 * gravity and block collision. It lives 12 ticks and fades out linearly while its sprite steps
 * through the set by age. Provider is the factory the particle engine keeps for this type: it
 * holds the sprite set and builds one particle per spawn request.
 */
package cn.ixvemex.generated.gshifthudhud.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

/**
 * The minovsky_streak trail left behind a flying gundam (GundamClientEffects): drifts with the
 * speed it is given, without gravity, and fades over its short life.
 */
public class MinovskyStreakParticle extends TextureSheetParticle {
    /**
     * Kept so that each tick can pick the sprite that matches the particle's current age.
     */
    private final SpriteSet sprites;

    protected MinovskyStreakParticle(ClientLevel level, double x, double y, double z,
            double xd, double yd, double zd, SpriteSet sprites) {
        super(level, x, y, z, xd, yd, zd);
        this.sprites = sprites;
        // The parent constructor adds random spread to the given speeds, so they are assigned
        // again here to keep them exactly as passed.
        this.xd = xd;
        this.yd = yd;
        this.zd = zd;
        this.gravity = 0.0F;
        this.hasPhysics = false;
        // 12 ticks is also the divisor of the fade in tick.
        this.lifetime = 12;
        setSpriteFromAge(sprites);
    }

    @Override
    public void tick() {
        super.tick();
        // Alpha falls from 1 toward 0 over the lifetime; at age 6 of 12 it is 1 - 6/12 = 0.5.
        // super.tick ends the particle once age reaches the lifetime.
        setAlpha(1.0F - (float) age / lifetime);
        setSpriteFromAge(sprites);
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    /**
     * One Provider serves every spawn of the type, so all streaks share the same sprite set.
     */
    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                double xd, double yd, double zd) {
            return new MinovskyStreakParticle(level, x, y, z, xd, yd, zd, sprites);
        }
    }
}
