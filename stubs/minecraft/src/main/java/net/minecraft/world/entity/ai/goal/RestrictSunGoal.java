// Stand-in for Minecraft's RestrictSunGoal: a sun-burning mob avoids sunlit paths (path finding is the engine's).
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.PathfinderMob;

public class RestrictSunGoal extends Goal {
    private final PathfinderMob mob;

    public RestrictSunGoal(PathfinderMob mob) {
        this.mob = mob;
    }

    /**
     * Starting sets no sun avoidance here, unlike Minecraft.
     */
    @Override
    public boolean canUse() {
        return mob.level().isDay() && mob.getItemBySlot(net.minecraft.world.entity.EquipmentSlot.HEAD).isEmpty();
    }
}
