// Stand-in for Minecraft's StructurePoolElementType: a kind of jigsaw pool element, named in pool data by its codec.
package net.minecraft.world.level.levelgen.structure.pools;

import com.mojang.serialization.Codec;

public interface StructurePoolElementType<P extends StructurePoolElement> {
    Codec<P> codec();
}
