// Stand-in for Forge's RegisterParticleProvidersEvent: posted on each mod bus as the client's
// particle engine is made, for the mods to give their particle types' providers.
package net.minecraftforge.client.event;

import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraftforge.eventbus.api.Event;

public class RegisterParticleProvidersEvent extends Event {
    private final ParticleEngine particleEngine;

    public RegisterParticleProvidersEvent(ParticleEngine particleEngine) {
        this.particleEngine = particleEngine;
    }

    /** A provider that makes the particle itself, without sprites. */
    public <T extends ParticleOptions> void registerSpecial(ParticleType<T> type, ParticleProvider<T> provider) {
        particleEngine.register(type, provider);
    }

    /** A provider made from the type's sprite set (the stand-in's set holds no sprites). */
    public <T extends ParticleOptions> void registerSpriteSet(ParticleType<T> type, ParticleEngine.SpriteParticleRegistration<T> registration) {
        particleEngine.register(type, registration.create(new net.minecraft.client.particle.SpriteSet() {
        }));
    }

    /** A provider of sprite particles (the stand-in has no sprites to give them). */
    public <T extends ParticleOptions> void registerSprite(ParticleType<T> type, ParticleProvider.Sprite<T> sprite) {
        particleEngine.register(type, sprite::createParticle);
    }
}
