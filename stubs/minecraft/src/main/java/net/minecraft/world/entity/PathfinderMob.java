// Stand-in for Minecraft's PathfinderMob: a mob that finds paths (path finding is the engine's).
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class PathfinderMob extends Mob {
    protected PathfinderMob(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    /** How much it likes to walk to the position (0 everywhere unless the mob says otherwise). */
    public float getWalkTargetValue(net.minecraft.core.BlockPos pos, net.minecraft.world.level.LevelReader level) {
        return 0.0F;
    }
}
