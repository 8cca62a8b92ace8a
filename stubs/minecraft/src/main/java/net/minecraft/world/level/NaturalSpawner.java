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
        // The entity type is ignored here; Minecraft passes it to the floor block's own spawn
        // check.
        return level.getBlockState(pos.below()).isSolid() && level.getBlockState(pos).canBeReplaced()
                && level.getBlockState(pos.above()).canBeReplaced();
    }
    // part 090 (nether army)
    /** Whether a mob could stand in the block: no collision, no redstone power, no fluid, not rail, not harmful. */
    public static boolean isValidEmptySpawnBlock(net.minecraft.world.level.BlockGetter level, BlockPos pos,
            net.minecraft.world.level.block.state.BlockState state, net.minecraft.world.level.material.FluidState fluid, EntityType<?> type) {
        return !state.isCollisionShapeFullBlock(level, pos) && !state.isSignalSource() && fluid.isEmpty()
            && !state.is(net.minecraft.tags.BlockTags.PREVENT_MOB_SPAWNING_INSIDE);
    }
}
