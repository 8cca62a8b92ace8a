// Stand-in for Minecraft's AvoidEntityGoal (its behaviour is the engine's AI).
package net.minecraft.world.entity.ai.goal;

import java.util.function.Predicate;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;

public class AvoidEntityGoal<T extends LivingEntity> extends Goal {
    public AvoidEntityGoal(PathfinderMob mob, Class<T> type, float distance, double walkSpeed, double sprintSpeed,
            Predicate<LivingEntity> avoid) {
    }

    @Override
    public boolean canUse() {
        // Always returns false, unlike Minecraft, which flees a nearby matching entity.
        return false;
    }
}
