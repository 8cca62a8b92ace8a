// Stand-in for Minecraft's StructureTags: the structure tags called.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.structure.Structure;

public final class StructureTags {
    public static final TagKey<Structure> VILLAGE = TagKey.create(Registries.STRUCTURE, ResourceLocation.withDefaultNamespace("village"));
    public static final TagKey<Structure> MINESHAFT = TagKey.create(Registries.STRUCTURE, ResourceLocation.withDefaultNamespace("mineshaft"));
}
