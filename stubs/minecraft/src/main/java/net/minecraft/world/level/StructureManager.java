// Stand-in for Minecraft's StructureManager: the world's placed structures (none are generated here).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class StructureManager {
    public StructureStart getStructureWithPieceAt(BlockPos pos, TagKey<Structure> tag) {
        return StructureStart.INVALID_START;
    }
}
