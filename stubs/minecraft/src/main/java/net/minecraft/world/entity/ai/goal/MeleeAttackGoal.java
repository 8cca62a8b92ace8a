// Stand-in for Minecraft's MeleeAttackGoal (its behaviour is the engine's AI).
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.PathfinderMob;

public class MeleeAttackGoal extends Goal {
    public MeleeAttackGoal(PathfinderMob mob, double speed, boolean followWithoutSight) {
    }

    @Override
    public boolean canUse() {
        return false;
    }
}
