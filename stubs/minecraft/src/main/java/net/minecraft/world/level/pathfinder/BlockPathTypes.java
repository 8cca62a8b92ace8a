// Stand-in for Minecraft's BlockPathTypes: what a cell is to a mob's path.
package net.minecraft.world.level.pathfinder;

public enum BlockPathTypes {
    BLOCKED, OPEN, WALKABLE, DOOR_WOOD_CLOSED, DOOR_IRON_CLOSED, DOOR_OPEN
}
