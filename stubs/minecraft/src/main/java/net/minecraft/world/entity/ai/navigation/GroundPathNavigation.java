// Stand-in for Minecraft's GroundPathNavigation: a walking mob's navigation, with its door settings.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class GroundPathNavigation extends PathNavigation {
    public GroundPathNavigation(Mob mob, Level level) {
        super(mob, level);
    }

    /** Whether its paths may lead through doors it opens. */
    public void setCanOpenDoors(boolean canOpenDoors) {
        nodeEvaluator.setCanOpenDoors(canOpenDoors);
    }

    /** Whether its paths may lead through open doors. */
    public void setCanPassDoors(boolean canPassDoors) {
        nodeEvaluator.setCanPassDoors(canPassDoors);
    }
    // part 090 (nether army)
    public boolean canOpenDoors() {
        return nodeEvaluator.canOpenDoors();
    }
}
