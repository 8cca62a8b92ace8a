// Stand-in for Minecraft's WalkNodeEvaluator: reads a cell for a walking mob: open, a door, or blocked.
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Every closed door reads as wooden here, and the mob is ignored, unlike Minecraft's, which tells
 * iron doors, water, fences and fire apart.
 */
public class WalkNodeEvaluator extends NodeEvaluator {
    @Override
    public BlockPathTypes getBlockPathType(BlockGetter level, int x, int y, int z, Mob mob) {
        BlockPos pos = new BlockPos(x, y, z);
        BlockState state = level.getBlockState(pos);
        if (state.getBlock() instanceof DoorBlock) {
            return state.getValue(DoorBlock.OPEN) ? BlockPathTypes.DOOR_OPEN : BlockPathTypes.DOOR_WOOD_CLOSED;
        }
        return state.getCollisionShape(level, pos).isEmpty() ? BlockPathTypes.OPEN : BlockPathTypes.BLOCKED;
    }
}
