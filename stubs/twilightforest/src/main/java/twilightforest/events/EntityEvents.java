// Stand-in for Twilight Forest's EntityEvents: which of a landmark's spawn lists applies at a spot.
package twilightforest.events;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class EntityEvents {
    /** The index of the spawn list of the landmark's piece at the spot; -1 where none has one (the stand-in's pieces have none). */
    public static int getSpawnListIndexAt(StructureStart start, BlockPos pos) {
        return -1;
    }
}
