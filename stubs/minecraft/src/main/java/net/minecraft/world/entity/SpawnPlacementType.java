// Stand-in for Minecraft's SpawnPlacementType (1.21): where a type may spawn (on the ground, in water...);
// SpawnPlacements.Type holds the vanilla ones.
package net.minecraft.world.entity;

public interface SpawnPlacementType {
}
