/*
 * Holds a colour and a gravity for the custom poof compat particle, written as three ints and a
 * float. CompatParticleBridge passes r, g, b and gravity, in that order, to Cataclysm's poof
 * record.
 */
package cn.ixvemex.generated.cataclysmcompat.compat;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.FriendlyByteBuf;

/**
 * Options for the compat {@code custom_poof} particle; network layout is
 * r, g, b (ints) followed by gravity (float).
 */
public class Custom_Poof_Particle$PoofData implements ParticleOptions {
    public final int r;
    public final int g;
    public final int b;
    public final float gravity;

    public Custom_Poof_Particle$PoofData(int r, int g, int b, float gravity) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.gravity = gravity;
    }

    /**
     * Reads in the exact order the write method uses; a mismatch would misplace gravity.
     */
    static Custom_Poof_Particle$PoofData readNetwork(FriendlyByteBuf buffer) {
        return new Custom_Poof_Particle$PoofData(
                buffer.readInt(), buffer.readInt(), buffer.readInt(), buffer.readFloat());
    }

    public ParticleType<?> m_6012_() { return CompatTypes.CUSTOM_POOF; }

    public void m_7711_(FriendlyByteBuf buffer) {
        buffer.writeInt(this.r);
        buffer.writeInt(this.g);
        buffer.writeInt(this.b);
        buffer.writeFloat(this.gravity);
    }

    /**
     * Returns a fixed string whatever the field values are.
     */
    public String m_5942_() { return "cataclysm:custom_poof"; }
}
