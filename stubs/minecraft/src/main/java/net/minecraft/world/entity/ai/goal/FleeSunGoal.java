// Stand-in for Minecraft's FleeSunGoal: a burning mob in sunlight runs for shade (the shade search is the engine's).
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.PathfinderMob;

public class FleeSunGoal extends Goal {
    private final PathfinderMob mob;
    private final double speedModifier;

    public FleeSunGoal(PathfinderMob mob, double speedModifier) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        setFlags(EnumSet.of(Goal.Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        // Lacks the game's sky and helmet checks.
        return mob.getTarget() == null && mob.level().isDay() && mob.isOnFire();
    }
}
