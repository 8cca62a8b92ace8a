// Stand-in for Minecraft's SpawnPlacementTypes (1.21): the vanilla spawn placements.
package net.minecraft.world.entity;

public interface SpawnPlacementTypes {
    SpawnPlacementType ON_GROUND = SpawnPlacements.Type.ON_GROUND;
    SpawnPlacementType IN_WATER = SpawnPlacements.Type.IN_WATER;
    SpawnPlacementType IN_LAVA = SpawnPlacements.Type.IN_LAVA;
    SpawnPlacementType NO_RESTRICTIONS = SpawnPlacements.Type.NO_RESTRICTIONS;
}
