// Stand-in for Minecraft's ParticleProvider: makes the particle for a type's options on the client.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleOptions;

public interface ParticleProvider<T extends ParticleOptions> {
    /** The particle, or null for none. */
    Particle createParticle(T options, ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed);

    /** Makes a sprite particle; Forge's registerSprite gives it the type's sprites. */
    interface Sprite<T extends ParticleOptions> {
        TextureSheetParticle createParticle(T options, ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed);
    }
}
