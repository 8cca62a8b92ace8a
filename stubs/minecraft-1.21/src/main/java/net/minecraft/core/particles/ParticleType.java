// Stand-in for Minecraft 1.21's ParticleType: a registered kind of particle, with its map codec and stream codec
// (1.21 form: codec() is a MapCodec there, a Codec in stubs/minecraft's 1.20 form). The 1.20 constructor and the
// command deserializer stay, so stubs/minecraft's particle types run on this form too.
package net.minecraft.core.particles;

import com.mojang.serialization.MapCodec;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public abstract class ParticleType<T extends ParticleOptions> {
    private final boolean overrideLimiter;
    private final ParticleOptions.Deserializer<T> deserializer;

    protected ParticleType(boolean overrideLimiter, ParticleOptions.Deserializer<T> deserializer) {
        this.overrideLimiter = overrideLimiter;
        this.deserializer = deserializer;
    }

    public ParticleType(boolean overrideLimiter) {
        this(overrideLimiter, null);
    }

    /** True when the particle is shown even where the client's particle setting would drop it. */
    public boolean getOverrideLimiter() {
        return overrideLimiter;
    }

    /** 1.20's command and packet reader; none for a 1.21 type, which is read by its codecs. */
    public ParticleOptions.Deserializer<T> getDeserializer() {
        return deserializer;
    }

    public abstract MapCodec<T> codec();

    public abstract StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec();
}
