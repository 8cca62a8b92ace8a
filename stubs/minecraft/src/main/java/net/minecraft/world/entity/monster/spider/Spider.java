// Stand-in for Minecraft 26.x's Spider, which moved to monster.spider: the older stand-in's mob, whose entity
// type makes this one, so code of either version sees it.
package net.minecraft.world.entity.monster.spider;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Spider extends net.minecraft.world.entity.monster.Spider {
    public Spider(EntityType<? extends net.minecraft.world.entity.monster.Spider> type, Level level) {
        super(type, level);
    }
}
