// Stand-in for Minecraft's RandomStrollGoal (its behaviour is the engine's AI).
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.PathfinderMob;

public class RandomStrollGoal extends Goal {
    public RandomStrollGoal(PathfinderMob mob, double speed) {
    }

    @Override
    public boolean canUse() {
        return false;
    }
}
