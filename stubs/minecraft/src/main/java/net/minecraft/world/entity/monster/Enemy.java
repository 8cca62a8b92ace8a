// Stand-in for Minecraft's Enemy: the mark of a mob hostile to players.
package net.minecraft.world.entity.monster;

public interface Enemy {
}
