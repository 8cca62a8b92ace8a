// Stand-in for Minecraft's ItemOwner (1.21.9): what holds an item being drawn (an entity, a display).
package net.minecraft.world.entity;

public interface ItemOwner {
}
