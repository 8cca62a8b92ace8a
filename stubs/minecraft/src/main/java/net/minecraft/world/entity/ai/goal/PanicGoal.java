// Stand-in for Minecraft's PanicGoal (its behaviour is the engine's AI).
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.PathfinderMob;

public class PanicGoal extends Goal {
    public PanicGoal(PathfinderMob mob, double speed) {
    }

    @Override
    public boolean canUse() {
        // Never starts here, unlike Minecraft's.
        return false;
    }
}
