// Stand-in for Minecraft's HugeExplosionParticle: a large explosion puff that lives 6 to 9 ticks,
// its sprite following its age.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;

public class HugeExplosionParticle extends TextureSheetParticle {
    private final SpriteSet sprites;

    protected HugeExplosionParticle(ClientLevel level, double x, double y, double z, double quadSizeMultiplier, SpriteSet sprites) {
        super(level, x, y, z, 0.0, 0.0, 0.0);
        this.lifetime = 6 + random.nextInt(4);
        float gray = random.nextFloat() * 0.6F + 0.4F;
        this.rCol = gray;
        this.gCol = gray;
        this.bCol = gray;
        this.quadSize = 2.0F * (1.0F - (float) quadSizeMultiplier * 0.5F);
        this.sprites = sprites;
        setSpriteFromAge(sprites);
    }

    @Override
    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        if (age++ >= lifetime) {
            remove();
        } else {
            setSpriteFromAge(sprites);
        }
    }

    @Override
    public ParticleRenderType getRenderType() {
        // This stub draws it on the opaque sheet, unlike Minecraft, whose huge explosion uses the
        // lit sheet.
        return ParticleRenderType.PARTICLE_SHEET_OPAQUE;
    }
}
