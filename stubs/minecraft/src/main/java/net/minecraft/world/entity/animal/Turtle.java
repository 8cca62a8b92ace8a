// Stand-in for Minecraft's Turtle.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Turtle extends Animal {
    public Turtle(EntityType<? extends Turtle> type, Level level) {
        super(type, level);
    }
    // part 090 (nether army)
    /** Baby turtles on land (what zombies and others hunt). */
    public static final java.util.function.Predicate<net.minecraft.world.entity.LivingEntity> BABY_ON_LAND_SELECTOR =
        entity -> entity.isBaby() && !entity.isInWater();
}
