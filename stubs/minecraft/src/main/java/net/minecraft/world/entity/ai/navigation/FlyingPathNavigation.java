// Stand-in for Minecraft's FlyingPathNavigation: a flying mob's navigation, with its door and floating settings.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class FlyingPathNavigation extends PathNavigation {
    private boolean canFloat;

    public FlyingPathNavigation(Mob mob, Level level) {
        super(mob, level);
    }

    public void setCanOpenDoors(boolean canOpenDoors) {
        nodeEvaluator.setCanOpenDoors(canOpenDoors);
    }

    public void setCanPassDoors(boolean canPassDoors) {
        nodeEvaluator.setCanPassDoors(canPassDoors);
    }

    /** Whether its paths may lead through water. */
    public void setCanFloat(boolean canFloat) {
        // Kept here only; Minecraft passes it to the node evaluator.
        this.canFloat = canFloat;
    }

    public boolean canFloat() {
        return canFloat;
    }
}
