// Stand-in for Minecraft's NodeEvaluator: how path finding reads the blocks, with its door settings.
package net.minecraft.world.level.pathfinder;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.BlockGetter;

public abstract class NodeEvaluator {
    protected boolean canPassDoors;
    protected boolean canOpenDoors;

    public void setCanPassDoors(boolean canPassDoors) {
        this.canPassDoors = canPassDoors;
    }

    public void setCanOpenDoors(boolean canOpenDoors) {
        this.canOpenDoors = canOpenDoors;
    }

    /** What the cell at x, y, z is to the mob's path. */
    public abstract BlockPathTypes getBlockPathType(BlockGetter level, int x, int y, int z, Mob mob);
    // part 090 (nether army)
    public boolean canOpenDoors() {
        return canOpenDoors;
    }

    public boolean canPassDoors() {
        return canPassDoors;
    }
}
