// Stand-in for Minecraft's StructureType: a registered kind of structure, by the codec that reads it.
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.Codec;

public interface StructureType<S extends Structure> {
    Codec<S> codec();
}
