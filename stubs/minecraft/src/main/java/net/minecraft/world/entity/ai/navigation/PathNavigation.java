// Stand-in for Minecraft's PathNavigation: where a mob was sent (no path finding; it counts as done when stopped).
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;

public class PathNavigation {
    private boolean moving;

    public boolean moveTo(double x, double y, double z, double speed) {
        moving = true;
        return true;
    }

    public boolean moveTo(Entity entity, double speed) {
        moving = true;
        return true;
    }

    public void stop() {
        moving = false;
    }

    public boolean isDone() {
        return !moving;
    }

    /** A path to within that distance of the block: path finding is the engine's, so none is found here. */
    public net.minecraft.world.level.pathfinder.Path createPath(net.minecraft.core.BlockPos target, int accuracy) {
        return null;
    }
}
