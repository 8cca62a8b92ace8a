// Stand-in for Minecraft 26.x's AbstractSkeleton, which moved to monster.skeleton: the older stand-in's
// class, which the skeletons extend through this one, so code of either version sees them.
package net.minecraft.world.entity.monster.skeleton;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class AbstractSkeleton extends net.minecraft.world.entity.monster.AbstractSkeleton {
    protected AbstractSkeleton(EntityType<? extends net.minecraft.world.entity.monster.AbstractSkeleton> type, Level level) {
        super(type, level);
    }
}
