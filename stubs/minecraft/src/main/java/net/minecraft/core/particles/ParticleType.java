// Stand-in for Minecraft's ParticleType: a registered kind of particle, with how its options are
// read from commands and packets, and its codec.
package net.minecraft.core.particles;

import com.mojang.serialization.Codec;

public abstract class ParticleType<T extends ParticleOptions> {
    private final boolean overrideLimiter;
    private final ParticleOptions.Deserializer<T> deserializer;

    protected ParticleType(boolean overrideLimiter, ParticleOptions.Deserializer<T> deserializer) {
        this.overrideLimiter = overrideLimiter;
        this.deserializer = deserializer;
    }

    /** True when the particle is shown even where the client's particle setting would drop it. */
    public boolean getOverrideLimiter() {
        return overrideLimiter;
    }

    public ParticleOptions.Deserializer<T> getDeserializer() {
        return deserializer;
    }

    public abstract Codec<T> codec();
}
