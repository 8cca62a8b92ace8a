// Stand-in for Minecraft's DimensionType: what a dimension has (here whether the sky lights it).
package net.minecraft.world.level.dimension;

public record DimensionType(boolean hasSkyLight) {
}
