// Stand-in for Minecraft's AbstractSkeleton: the skeletons (skeleton, stray, wither skeleton).
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class AbstractSkeleton extends Monster {
    protected AbstractSkeleton(EntityType<? extends AbstractSkeleton> type, Level level) {
        super(type, level);
        setHealth(getMaxHealth());
    }
}
