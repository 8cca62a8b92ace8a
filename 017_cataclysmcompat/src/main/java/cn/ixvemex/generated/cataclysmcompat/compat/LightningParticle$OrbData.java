/*
 * Holds an RGB colour for the lightning compat particle and writes it as three ints.
 * CompatParticleBridge copies r, g and b into Cataclysm's lightning record.
 */
package cn.ixvemex.generated.cataclysmcompat.compat;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.FriendlyByteBuf;

/**
 * Options for the compat {@code lightning} particle; network layout is
 * r, g, b (ints).
 */
public class LightningParticle$OrbData implements ParticleOptions {
    public final int r;
    public final int g;
    public final int b;

    public LightningParticle$OrbData(int r, int g, int b) {
        this.r = r;
        this.g = g;
        this.b = b;
    }

    /**
     * Reads three ints in the same r, g, b order the write method uses.
     */
    static LightningParticle$OrbData readNetwork(FriendlyByteBuf buffer) {
        return new LightningParticle$OrbData(buffer.readInt(), buffer.readInt(), buffer.readInt());
    }

    /**
     * Returns the registered CompatTypes.LIGHTNING constant, which ties these options to that
     * type.
     */
    public ParticleType<?> m_6012_() { return CompatTypes.LIGHTNING; }

    public void m_7711_(FriendlyByteBuf buffer) {
        buffer.writeInt(this.r);
        buffer.writeInt(this.g);
        buffer.writeInt(this.b);
    }

    public String m_5942_() { return "cataclysm:lightning"; }
}
