// Stand-in for Minecraft's NaturalSpawner: where a mob may stand when spawned naturally.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacements;

public final class NaturalSpawner {
    private NaturalSpawner() {
    }

    /** On ground: a solid block below, room for the body (feet and head free); in water/lava: that fluid at the feet. */
    public static boolean isSpawnPositionOk(SpawnPlacements.Type placement, LevelReader level, BlockPos pos, EntityType<?> type) {
        if (placement == SpawnPlacements.Type.NO_RESTRICTIONS) {
            return true;
        }
        if (placement == SpawnPlacements.Type.IN_WATER || placement == SpawnPlacements.Type.IN_LAVA) {
            return !level.getBlockState(pos).getFluidState().isEmpty();
        }
        return level.getBlockState(pos.below()).isSolid() && level.getBlockState(pos).canBeReplaced()
                && level.getBlockState(pos.above()).canBeReplaced();
    }
}
