/*
 * Holds the ten settings of a compat ring particle as final fields and moves them over the
 * network. m_7711_ writes them into a FriendlyByteBuf, and the static readNetwork rebuilds an
 * equal instance from the same bytes. The buffer carries no field names, so both methods must keep
 * the same order and the same float, int or boolean widths; changing one side alone shifts every
 * later value. m_6012_ links the options to CompatTypes.RING, and m_5942_ returns the fixed text
 * cataclysm:ring whatever the field values are.
 */
package cn.ixvemex.generated.cataclysmcompat.compat;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.FriendlyByteBuf;

/**
 * Options for the compat {@code ring} particle; network layout is yaw, pitch (floats), duration,
 * r, g, b (ints), alpha, scale (floats), facesCamera (boolean), behavior (int).
 */
public class RingParticle$RingData implements ParticleOptions {
    public final float yaw;
    public final float pitch;
    public final int duration;
    public final int r;
    public final int g;
    public final int b;
    public final float a;
    public final float scale;
    public final boolean facesCamera;
    public final int behavior;

    public RingParticle$RingData(float yaw, float pitch, int duration, int r, int g, int b, float a,
                                 float scale, boolean facesCamera, int behavior) {
        this.yaw = yaw;
        this.pitch = pitch;
        this.duration = duration;
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
        this.scale = scale;
        this.facesCamera = facesCamera;
        this.behavior = behavior;
    }

    static RingParticle$RingData readNetwork(FriendlyByteBuf buffer) {
        // Java evaluates arguments left to right, so each read fills the constructor parameter in
        // the same position. The read order therefore mirrors m_7711_'s write order and the
        // constructor's parameter order, and all three must change together.
        return new RingParticle$RingData(buffer.readFloat(), buffer.readFloat(), buffer.readInt(),
                buffer.readInt(), buffer.readInt(), buffer.readInt(), buffer.readFloat(), buffer.readFloat(),
                buffer.readBoolean(), buffer.readInt());
    }

    public ParticleType<?> m_6012_() { return CompatTypes.RING; }

    public void m_7711_(FriendlyByteBuf buffer) {
        buffer.writeFloat(this.yaw);
        buffer.writeFloat(this.pitch);
        buffer.writeInt(this.duration);
        buffer.writeInt(this.r);
        buffer.writeInt(this.g);
        buffer.writeInt(this.b);
        buffer.writeFloat(this.a);
        buffer.writeFloat(this.scale);
        buffer.writeBoolean(this.facesCamera);
        buffer.writeInt(this.behavior);
    }

    public String m_5942_() { return "cataclysm:ring"; }
}
