// Stand-in for Forge's BiomeModifier: changes a biome's settings (its features...) as the server
// starts, in phases; read from data/<namespace>/forge/biome_modifier/*.json through its codec,
// registered under the "type" the file names.
package net.minecraftforge.common.world;

import com.mojang.serialization.Codec;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;

public interface BiomeModifier {
    void modify(Holder<Biome> biome, Phase phase, ModifiableBiomeInfo.BiomeInfo.Builder builder);

    Codec<? extends BiomeModifier> codec();

    /** The phases every modifier is run in, in this order. */
    enum Phase {
        BEFORE_EVERYTHING, ADD, REMOVE, MODIFY, AFTER_EVERYTHING
    }
}
