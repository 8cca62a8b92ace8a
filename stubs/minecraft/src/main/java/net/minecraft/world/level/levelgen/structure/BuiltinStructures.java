// Stand-in for Minecraft's BuiltinStructures: the keys of the vanilla structures that mods name.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class BuiltinStructures {
    public static final ResourceKey<Structure> FORTRESS = ResourceKey.create(Registries.STRUCTURE, ResourceLocation.withDefaultNamespace("fortress"));
    public static final ResourceKey<Structure> BASTION_REMNANT = ResourceKey.create(Registries.STRUCTURE, ResourceLocation.withDefaultNamespace("bastion_remnant"));

    private BuiltinStructures() {
    }
}
