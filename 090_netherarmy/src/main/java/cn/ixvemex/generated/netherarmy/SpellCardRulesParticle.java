/*
 * Client-side particle for the spell card rules effect that flickers between white and near black
 * while it steps through its sprite set. The constructor randomises size, lifetime and starting
 * colour. Each tick then picks the sprite for the current age and flips the colour on a fixed tick
 * cycle.
 */
package cn.ixvemex.generated.netherarmy;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;

/** Particle that flips between white and black every 0.25 seconds, starting in a random phase. */
public class SpellCardRulesParticle extends TextureSheetParticle {
    /** Particle flip period (half period): 5 ticks * 1/20 seconds = 0.25 seconds. */
    private static final int FLIP_PERIOD_TICKS = 5;
    /**
     * Kept so tick can pick the frame matching the current age.
     */
    private final SpriteSet sprites;
    private boolean whitePhase;

    public SpellCardRulesParticle(final ClientLevel level, final double x, final double y, final double z,
            final double xd, final double yd, final double zd, final SpriteSet sprites) {
        super(level, x, y, z, xd, yd, zd);
        this.sprites = sprites;
        this.pickSprite(sprites);
        // Scales the default size by a factor from 0.6 up to just under 1.0.
        this.quadSize *= this.random.nextFloat() * 0.4F + 0.6F;
        // Lifetime ranges from 16 ticks (float near 1) to 80 ticks (float 0); for example 0.5
        // gives 16 / 0.6, truncated to 26.
        this.lifetime = (int) (16.0 / (this.random.nextFloat() * 0.8F + 0.2F));
        this.whitePhase = this.random.nextBoolean();
        this.applyPhase();
        // Drifts on its initial velocity, which loses 4% per tick, with no gravity and no block
        // collision.
        this.friction = 0.96F;
        this.gravity = 0.0F;
        this.hasPhysics = false;
    }

    private void applyPhase() {
        if (this.whitePhase) {
            this.setColor(1.0F, 1.0F, 1.0F);
        } else {
            this.setColor(0.02F, 0.02F, 0.02F);
        }
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_LIT;
    }

    @Override
    public void tick() {
        super.tick();
        this.setSpriteFromAge(this.sprites);
        // super.tick advances the age, so flips happen at ages 5, 10, 15 and so on.
        if (this.age % FLIP_PERIOD_TICKS == 0) {
            this.whitePhase = !this.whitePhase;
            this.applyPhase();
        }
    }
}
