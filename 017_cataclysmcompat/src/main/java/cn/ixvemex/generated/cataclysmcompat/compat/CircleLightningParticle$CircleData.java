/*
 * Carries a size and an RGB colour for the circle lightning compat particle, and writes and reads
 * them in one fixed byte order. CompatParticleBridge later copies these four fields into
 * Cataclysm's own circle lightning record.
 */
package cn.ixvemex.generated.cataclysmcompat.compat;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.FriendlyByteBuf;

/**
 * Options for the compat {@code circle_lightning} particle; network layout is
 * size (float) followed by r, g, b (ints).
 */
public class CircleLightningParticle$CircleData implements ParticleOptions {
    /**
     * The three-argument constructor fills in this size, so CompatTypes' codec default is size 0.1
     * with colour 255, 255, 255.
     */
    public static final float DEFAULT_SIZE = 0.1F;

    public final float size;
    public final int r;
    public final int g;
    public final int b;

    public CircleLightningParticle$CircleData(int r, int g, int b) {
        this(DEFAULT_SIZE, r, g, b);
    }

    public CircleLightningParticle$CircleData(float size, int r, int g, int b) {
        this.size = size;
        this.r = r;
        this.g = g;
        this.b = b;
    }

    /**
     * Reads in the same order the write method below uses: a float size, then three ints. Changing
     * one order without the other shifts every later field.
     */
    static CircleLightningParticle$CircleData readNetwork(FriendlyByteBuf buffer) {
        return new CircleLightningParticle$CircleData(
                buffer.readFloat(), buffer.readInt(), buffer.readInt(), buffer.readInt());
    }

    public ParticleType<?> m_6012_() { return CompatTypes.CIRCLE_LIGHTNING; }

    public void m_7711_(FriendlyByteBuf buffer) {
        buffer.writeFloat(this.size);
        buffer.writeInt(this.r);
        buffer.writeInt(this.g);
        buffer.writeInt(this.b);
    }

    public String m_5942_() { return "cataclysm:circle_lightning"; }
}
