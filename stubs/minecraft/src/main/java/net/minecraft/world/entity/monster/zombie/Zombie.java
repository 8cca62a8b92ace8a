// Stand-in for Minecraft 26.x's Zombie, which moved to monster.zombie: the older stand-in's mob, whose entity
// type makes this one, so code of either version sees it.
package net.minecraft.world.entity.monster.zombie;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Zombie extends net.minecraft.world.entity.monster.Zombie {
    public Zombie(EntityType<? extends net.minecraft.world.entity.monster.Zombie> type, Level level) {
        super(type, level);
    }
}
