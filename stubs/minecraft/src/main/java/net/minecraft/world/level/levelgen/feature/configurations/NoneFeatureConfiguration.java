// Stand-in for Minecraft's NoneFeatureConfiguration: no configuration.
package net.minecraft.world.level.levelgen.feature.configurations;

/**
 * One shared empty configuration, which its codec always decodes to.
 */
public class NoneFeatureConfiguration implements FeatureConfiguration {
    public static final NoneFeatureConfiguration INSTANCE = new NoneFeatureConfiguration();
    public static final com.mojang.serialization.Codec<NoneFeatureConfiguration> CODEC = com.mojang.serialization.Codec.unit(INSTANCE);
}
