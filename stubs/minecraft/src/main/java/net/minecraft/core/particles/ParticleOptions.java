// Stand-in for Minecraft's ParticleOptions: a kind of particle with its settings.
package net.minecraft.core.particles;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.network.FriendlyByteBuf;

public interface ParticleOptions {
    /** The particle type, by which the client's particle engine finds the provider; none for the stand-in's own options. */
    default ParticleType<?> getType() {
        // Minecraft's is abstract; this gives null.
        return null;
    }

    /** Reads a type's options from command text (after the particle's name) and from a particle packet. */
    interface Deserializer<T extends ParticleOptions> {
        T fromCommand(ParticleType<T> type, StringReader reader) throws CommandSyntaxException;

        T fromNetwork(ParticleType<T> type, FriendlyByteBuf buffer);
    }
}
