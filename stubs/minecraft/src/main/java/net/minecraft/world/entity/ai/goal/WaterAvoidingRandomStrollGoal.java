// Stand-in for Minecraft's WaterAvoidingRandomStrollGoal (its behaviour is the engine's AI).
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.PathfinderMob;

public class WaterAvoidingRandomStrollGoal extends Goal {
    public WaterAvoidingRandomStrollGoal(PathfinderMob mob, double speed) {
    }

    /** With the chance to stroll each time it may (the stand-in's strolling is the engine's). */
    public WaterAvoidingRandomStrollGoal(PathfinderMob mob, double speed, float probability) {
    }

    @Override
    public boolean canUse() {
        // Never starts; unlike Minecraft's, not a RandomStrollGoal.
        return false;
    }
}
