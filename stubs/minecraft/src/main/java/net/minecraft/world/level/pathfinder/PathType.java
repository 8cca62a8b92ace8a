// Stand-in for Minecraft 1.21's PathType: what a cell is to a mob's path (BlockPathTypes' later name).
package net.minecraft.world.level.pathfinder;

public enum PathType {
    BLOCKED, OPEN, WALKABLE, WATER, LAVA, DAMAGE_FIRE, DANGER_FIRE, DOOR_WOOD_CLOSED, DOOR_IRON_CLOSED, DOOR_OPEN,
    POWDER_SNOW, DANGER_POWDER_SNOW, LEAVES, FENCE, TRAPDOOR
}
