// Stand-in for Minecraft's SimpleParticleType: a particle with no settings, named by its id.
package net.minecraft.core.particles;

public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    private final String id;

    public SimpleParticleType(String id) {
        super(false, null);
        this.id = id;
    }

    /** A mod's type (overrideLimiter: shown however many there are); its name is its registry id. */
    public SimpleParticleType(boolean overrideLimiter) {
        // overrideLimiter is ignored and stays false; Minecraft keeps it.
        this((String) null);
    }

    /** Its own type, as it has no settings. */
    @Override
    public SimpleParticleType getType() {
        return this;
    }

    @Override
    public com.mojang.serialization.Codec<SimpleParticleType> codec() {
        return null;
    }

    /** As the particle command writes it. */
    @Override
    public String toString() {
        return "minecraft:" + id;
    }
}
