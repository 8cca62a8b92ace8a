// Stand-in for Minecraft's DustParticle: a coloured dust mote of the options' colour and size, slowing as it rises.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.DustParticleOptions;

public class DustParticle extends TextureSheetParticle {
    private final SpriteSet sprites;

    protected DustParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd,
            DustParticleOptions options, SpriteSet sprites) {
        super(level, x, y, z, xd, yd, zd);
        // Friction and the scaled speed do nothing in this stub, whose Particle tick only ages it,
        // unlike Minecraft, where each tick moves the particle and scales its speed by friction.
        this.friction = 0.96F;
        this.sprites = sprites;
        this.xd *= 0.1F;
        this.yd *= 0.1F;
        this.zd *= 0.1F;
        float shade = this.random.nextFloat() * 0.4F + 0.6F;
        this.rCol = options.getColor().x() * shade;
        this.gCol = options.getColor().y() * shade;
        this.bCol = options.getColor().z() * shade;
        this.quadSize *= 0.75F * options.getScale();
        int base = (int) (8.0 / (this.random.nextDouble() * 0.8 + 0.2));
        this.lifetime = (int) Math.max(base * options.getScale(), 1.0F);
        this.setSpriteFromAge(sprites);
    }

    @Override
    public float getQuadSize(float partialTick) {
        return this.quadSize * Math.max(0.0F, Math.min(1.0F, (this.age + partialTick) / this.lifetime * 32.0F));
    }
}
