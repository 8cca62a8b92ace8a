// Stand-in for Minecraft 26.x's Evoker, which moved to monster.illager: the older stand-in's mob, whose entity
// type makes this one, so code of either version sees it.
package net.minecraft.world.entity.monster.illager;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Evoker extends net.minecraft.world.entity.monster.Evoker {
    public Evoker(EntityType<? extends net.minecraft.world.entity.monster.Evoker> type, Level level) {
        super(type, level);
    }
}
