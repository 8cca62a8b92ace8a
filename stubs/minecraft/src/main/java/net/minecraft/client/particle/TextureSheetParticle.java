// Stand-in for Minecraft's TextureSheetParticle: a particle drawn from a sprite (the stand-in draws none).
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;

public abstract class TextureSheetParticle extends SingleQuadParticle {
    protected TextureSheetParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        super(level, x, y, z, xd, yd, zd);
    }

    /** Takes the sprite for its age (the stand-in's sets hold none). */
    protected void setSpriteFromAge(SpriteSet sprites) {
    }

    /** Takes a sprite of the set (the stand-in's sets hold none). */
    protected void pickSprite(SpriteSet sprites) {
    }
}
