// Stand-in for Minecraft's BiomeTags: the vanilla biome tags that mods name.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;

public final class BiomeTags {
    public static final TagKey<Biome> WITHOUT_PATROL_SPAWNS = TagKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace("without_patrol_spawns"));
    public static final TagKey<Biome> IS_NETHER = TagKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace("is_nether"));

    private BiomeTags() {
    }
}
