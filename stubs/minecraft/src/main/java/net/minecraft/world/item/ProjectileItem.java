// Stand-in for Minecraft's ProjectileItem (1.21): an item that a dispenser or a player shoots as a projectile.
package net.minecraft.world.item;

public interface ProjectileItem {
}
