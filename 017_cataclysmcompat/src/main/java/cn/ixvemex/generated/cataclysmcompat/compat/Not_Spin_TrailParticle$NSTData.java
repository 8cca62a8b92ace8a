/*
 * Carries a not_spin_trail particle's colour, motion terms, direction and life, and moves them
 * over the network. m_7711_ writes six floats, a double and an int, 36 bytes in all, and
 * readNetwork reads them back in the same order. A field added to one side must be added to the
 * other at the same place. m_6012_ returns CompatTypes.NOT_SPIN_TRAIL and m_5942_ the id string.
 */
package cn.ixvemex.generated.cataclysmcompat.compat;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.FriendlyByteBuf;

/**
 * Options for the compat {@code not_spin_trail} particle; network layout is
 * r, g, b, gravity, reduction, acceleration (floats), direction (double), life (int).
 */
public class Not_Spin_TrailParticle$NSTData implements ParticleOptions {
    public final float r;
    public final float g;
    public final float b;
    public final float gravity;
    public final float reduction;
    public final float acceleration;
    /**
     * The only double in the layout: it takes eight bytes, so reading or writing it as a float
     * would shift the int after it.
     */
    public final double direction;
    public final int life;

    public Not_Spin_TrailParticle$NSTData(float r, float g, float b, float gravity, float reduction,
                                          float acceleration, double direction, int life) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.gravity = gravity;
        this.reduction = reduction;
        this.acceleration = acceleration;
        this.direction = direction;
        this.life = life;
    }

    static Not_Spin_TrailParticle$NSTData readNetwork(FriendlyByteBuf buffer) {
        // Arguments are evaluated left to right, so the seventh read is the double and the last
        // the int, matching the constructor's order.
        return new Not_Spin_TrailParticle$NSTData(buffer.readFloat(), buffer.readFloat(), buffer.readFloat(),
                buffer.readFloat(), buffer.readFloat(), buffer.readFloat(), buffer.readDouble(), buffer.readInt());
    }

    public ParticleType<?> m_6012_() { return CompatTypes.NOT_SPIN_TRAIL; }

    public void m_7711_(FriendlyByteBuf buffer) {
        buffer.writeFloat(this.r);
        buffer.writeFloat(this.g);
        buffer.writeFloat(this.b);
        buffer.writeFloat(this.gravity);
        buffer.writeFloat(this.reduction);
        buffer.writeFloat(this.acceleration);
        buffer.writeDouble(this.direction);
        buffer.writeInt(this.life);
    }

    public String m_5942_() { return "cataclysm:not_spin_trail"; }
}
