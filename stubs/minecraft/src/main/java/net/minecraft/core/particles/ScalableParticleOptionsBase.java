// Stand-in for Minecraft's ScalableParticleOptionsBase (1.21): particle options with a size, 0.01 to 4.
package net.minecraft.core.particles;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

/**
 * Clamps a size when built (5 becomes 4), while SCALE rejects 5 with an error.
 */
public abstract class ScalableParticleOptionsBase implements ParticleOptions {
    public static final Codec<Float> SCALE = Codec.FLOAT.comapFlatMap(
            scale -> scale >= 0.01F && scale <= 4.0F ? DataResult.success(scale)
                    : DataResult.error(() -> "Value " + scale + " outside of range [0.01:4.0]"),
            scale -> scale);

    private final float scale;

    public ScalableParticleOptionsBase(float scale) {
        this.scale = Math.max(0.01F, Math.min(4.0F, scale));
    }

    public float getScale() {
        return scale;
    }
}
