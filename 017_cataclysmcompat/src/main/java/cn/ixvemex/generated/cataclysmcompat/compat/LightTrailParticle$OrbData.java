/*
 * Carries the colour, size and followed entity of a light_trail particle and moves them over the
 * network. readNetwork reads the five floats and the int in exactly the order m_7711_ writes them,
 * 24 bytes in all, so the two must change together. m_6012_ gives the type from CompatTypes and
 * m_5942_ the id string.
 */
package cn.ixvemex.generated.cataclysmcompat.compat;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.FriendlyByteBuf;

/**
 * Options for the compat {@code light_trail} particle; network layout is
 * r, g, b, width, height (floats) followed by the followed entity's id (int, -1 for none).
 */
public class LightTrailParticle$OrbData implements ParticleOptions {
    public final float r;
    public final float g;
    public final float b;
    public final float width;
    public final float height;
    public final int entityid;

    public LightTrailParticle$OrbData(float r, float g, float b, float width, float height, int entityid) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.width = width;
        this.height = height;
        this.entityid = entityid;
    }

    static LightTrailParticle$OrbData readNetwork(FriendlyByteBuf buffer) {
        // Java evaluates the arguments left to right, so the six reads land on r, g, b, width,
        // height and entityid in the order they were written.
        return new LightTrailParticle$OrbData(buffer.readFloat(), buffer.readFloat(), buffer.readFloat(),
                buffer.readFloat(), buffer.readFloat(), buffer.readInt());
    }

    public ParticleType<?> m_6012_() { return CompatTypes.LIGHT_TRAIL; }

    public void m_7711_(FriendlyByteBuf buffer) {
        buffer.writeFloat(this.r);
        buffer.writeFloat(this.g);
        buffer.writeFloat(this.b);
        buffer.writeFloat(this.width);
        buffer.writeFloat(this.height);
        buffer.writeInt(this.entityid);
    }

    public String m_5942_() { return "cataclysm:light_trail"; }
}
