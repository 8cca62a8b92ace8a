// Stand-in for Minecraft 26.x's Vindicator, which moved to monster.illager: the older stand-in's mob, whose entity
// type makes this one, so code of either version sees it.
package net.minecraft.world.entity.monster.illager;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Vindicator extends net.minecraft.world.entity.monster.Vindicator {
    public Vindicator(EntityType<? extends net.minecraft.world.entity.monster.Vindicator> type, Level level) {
        super(type, level);
    }
}
