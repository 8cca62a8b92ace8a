// Stand-in for Minecraft's NoiseGeneratorSettings: a noise generator's settings; here only its sea level.
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.Codec;
import net.minecraft.core.Holder;

public record NoiseGeneratorSettings(int seaLevel) {
    /** The overworld's settings (sea level 63). */
    public static final NoiseGeneratorSettings OVERWORLD = new NoiseGeneratorSettings(63);
    /** Settings in data by name: the overworld's (no other settings data ships). */
    public static final Codec<Holder<NoiseGeneratorSettings>> CODEC = Codec.unit(Holder.direct(OVERWORLD));
}
