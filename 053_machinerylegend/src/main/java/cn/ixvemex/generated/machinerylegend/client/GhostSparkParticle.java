/*
 * Defines a small white spark particle that keeps its starting velocity, since there is no
 * friction loss, no gravity and no collision. Its sprite advances with its age, and its alpha
 * fades linearly to zero over a lifetime of 14 to 22 ticks. create matches the shape a particle
 * provider needs to build one from a sprite set.
 */
package cn.ixvemex.generated.machinerylegend.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;

public final class GhostSparkParticle extends TextureSheetParticle {
    private final SpriteSet sprites;
    private final float startAlpha;

    private GhostSparkParticle(
            ClientLevel level,
            double x,
            double y,
            double z,
            double xd,
            double yd,
            double zd,
            SpriteSet sprites
    ) {
        super(level, x, y, z, xd, yd, zd);
        this.sprites = sprites;
        // The size ranges from 0.04 to just under 0.09.
        this.quadSize = this.random.nextFloat() * 0.05F + 0.04F;
        // The lifetime is 14 + 0..8, so 14 to 22 ticks.
        this.lifetime = 14 + this.random.nextInt(9);
        this.rCol = 1.0F;
        this.gCol = 1.0F;
        this.bCol = 1.0F;
        // A friction of 1.0 keeps the velocity unchanged each tick.
        this.friction = 1.0F;
        this.gravity = 0.0F;
        this.hasPhysics = false;
        // The starting alpha ranges from 0.80 to just under 0.95.
        this.startAlpha = this.random.nextFloat() * 0.15F + 0.8F;
        this.alpha = this.startAlpha;
        this.setSpriteFromAge(sprites);
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    @Override
    public void tick() {
        super.tick();
        this.setSpriteFromAge(this.sprites);
        // The alpha fades linearly from the starting alpha. For example, a starting alpha of 0.9
        // at age 9 of 18 gives 0.45. At or past the lifetime it is 0.
        this.alpha = this.age >= this.lifetime
                ? 0.0F
                : this.startAlpha * (1.0F - (float) this.age / (float) this.lifetime);
    }

    public static GhostSparkParticle create(
            SpriteSet sprites,
            ClientLevel level,
            double x,
            double y,
            double z,
            double xd,
            double yd,
            double zd
    ) {
        return new GhostSparkParticle(level, x, y, z, xd, yd, zd, sprites);
    }
}
