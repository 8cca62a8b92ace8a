/*
 * Particle options for a beam dust particle with an RGB color vector and a scale. Two codecs carry
 * the same two values, one as named fields and one as a network stream, and the particle type
 * comes from the mod's registry.
 */
package cn.ixvemex.generated.mod47ef859b;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.ScalableParticleOptionsBase;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.ExtraCodecs;

import org.joml.Vector3f;

public class EABeamDustOptions extends ScalableParticleOptionsBase {

    /**
     * Named fields are 'color' and 'scale'; scale reuses the base SCALE codec.
     */
    public static final MapCodec<EABeamDustOptions> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            ExtraCodecs.VECTOR3F.fieldOf("color").forGetter(EABeamDustOptions::getColor),
            SCALE.fieldOf("scale").forGetter(ScalableParticleOptionsBase::getScale)
    ).apply(instance, EABeamDustOptions::new));

    /**
     * Writes color then scale and reads them back into the constructor in the same order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, EABeamDustOptions> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VECTOR3F, EABeamDustOptions::getColor,
            ByteBufCodecs.FLOAT, ScalableParticleOptionsBase::getScale,
            EABeamDustOptions::new
    );

    private final Vector3f color;

    public EABeamDustOptions(Vector3f color, float scale) {
        super(scale);
        this.color = color;
    }

    public Vector3f getColor() {
        return color;
    }

    @Override
    public ParticleType<EABeamDustOptions> getType() {
        return EaParticleTypes.EA_BEAM_DUST.get();
    }
}
