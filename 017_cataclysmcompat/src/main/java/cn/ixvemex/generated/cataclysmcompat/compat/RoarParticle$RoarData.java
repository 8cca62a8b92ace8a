/*
 * Holds the eight final settings of a compat roar particle and carries them over the network.
 * m_7711_ writes the fields in declaration order, and the static readNetwork reads them back in
 * that order straight into the constructor, whose parameters follow the same order. m_6012_ names
 * CompatTypes.ROAR as the type, and m_5942_ gives the fixed text cataclysm:roar.
 */
package cn.ixvemex.generated.cataclysmcompat.compat;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.FriendlyByteBuf;

/**
 * Options for the compat {@code roar} particle; network layout is duration, r, g, b (ints),
 * alpha, start size, increase, end size (floats).
 */
public class RoarParticle$RoarData implements ParticleOptions {
    public final int duration;
    public final int r;
    public final int g;
    public final int b;
    public final float a;
    public final float startsize;
    public final float increase;
    public final float endsize;

    public RoarParticle$RoarData(int duration, int r, int g, int b, float a, float startsize,
                                 float increase, float endsize) {
        this.duration = duration;
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
        this.startsize = startsize;
        this.increase = increase;
        this.endsize = endsize;
    }

    static RoarParticle$RoarData readNetwork(FriendlyByteBuf buffer) {
        // Four ints and then four floats make 32 bytes in all. A reader that took fewer would
        // leave bytes behind, and one that reordered an int with a float would misread both.
        return new RoarParticle$RoarData(buffer.readInt(), buffer.readInt(), buffer.readInt(), buffer.readInt(),
                buffer.readFloat(), buffer.readFloat(), buffer.readFloat(), buffer.readFloat());
    }

    public ParticleType<?> m_6012_() { return CompatTypes.ROAR; }

    public void m_7711_(FriendlyByteBuf buffer) {
        buffer.writeInt(this.duration);
        buffer.writeInt(this.r);
        buffer.writeInt(this.g);
        buffer.writeInt(this.b);
        buffer.writeFloat(this.a);
        buffer.writeFloat(this.startsize);
        buffer.writeFloat(this.increase);
        buffer.writeFloat(this.endsize);
    }

    public String m_5942_() { return "cataclysm:roar"; }
}
