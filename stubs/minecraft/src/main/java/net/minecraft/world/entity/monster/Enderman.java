// Stand-in for Minecraft 26.x's Enderman, the later name of EnderMan: the older stand-in's mob, whose
// entity type makes this one, so code of either version sees it.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Enderman extends EnderMan {
    public Enderman(EntityType<? extends EnderMan> type, Level level) {
        super(type, level);
    }
}
