// Stand-in for Minecraft's StructureType: a registered kind of structure, by the codec that reads it.
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.Codec;

public interface StructureType<S extends Structure> {
    /**
     * The codec that reads the structure: 1.20's Codec, 1.21's MapCodec (part 059). The stand-in's two
     * codec types share no supertype, and nothing reads it back, so the type is left open.
     */
    Object codec();
}
