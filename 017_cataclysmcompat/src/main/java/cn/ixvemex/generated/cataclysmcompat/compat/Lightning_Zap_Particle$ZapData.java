/*
 * Holds a colour and a gravity for the lightning zap compat particle, written as three ints
 * followed by a float. CompatParticleBridge passes r, g, b and gravity to Cataclysm's zap record
 * in that order.
 */
package cn.ixvemex.generated.cataclysmcompat.compat;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.FriendlyByteBuf;

/**
 * Options for the compat {@code lightning_zap} particle; network layout is
 * r, g, b (ints) followed by gravity (float).
 */
public class Lightning_Zap_Particle$ZapData implements ParticleOptions {
    public final int r;
    public final int g;
    public final int b;
    public final float gravity;

    public Lightning_Zap_Particle$ZapData(int r, int g, int b, float gravity) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.gravity = gravity;
    }

    /**
     * Reads in the exact order the write method uses, so gravity is always the last four bytes.
     */
    static Lightning_Zap_Particle$ZapData readNetwork(FriendlyByteBuf buffer) {
        return new Lightning_Zap_Particle$ZapData(
                buffer.readInt(), buffer.readInt(), buffer.readInt(), buffer.readFloat());
    }

    /**
     * Returns the registered CompatTypes.LIGHTNING_ZAP constant.
     */
    public ParticleType<?> m_6012_() { return CompatTypes.LIGHTNING_ZAP; }

    public void m_7711_(FriendlyByteBuf buffer) {
        buffer.writeInt(this.r);
        buffer.writeInt(this.g);
        buffer.writeInt(this.b);
        buffer.writeFloat(this.gravity);
    }

    public String m_5942_() { return "cataclysm:lightning_zap"; }
}
