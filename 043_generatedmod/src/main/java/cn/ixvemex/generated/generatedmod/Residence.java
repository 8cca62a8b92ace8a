/*
 * Holds one residence: a fixed id, owner, dimension and box, plus a name, decor counters and flags
 * that can change. It answers the two spatial questions the mod asks: whether two boxes share a
 * block, and whether a block lies inside. The public constructor sorts any two corners into min
 * and max per axis. load takes bounds as given along with the stored counters and flags, so saved
 * values come back exactly as written. Nothing here keeps current, highest and core counts
 * consistent with each other; callers set each one.
 */
package cn.ixvemex.generated.generatedmod;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * One residence: an owner's named box in a dimension, with its decor score, core count and flags.
 * The box is stored ordered, min to max, and is inclusive on every axis.
 */
public final class Residence {
    private final UUID id; private final UUID owner; private String name; private final ResourceKey<Level> dimension;
    private final int minX, minY, minZ, maxX, maxY, maxZ;
    private int currentDecorPoint; private int highestDecorPoint; private int decorCoreCount; private boolean protectedResidence; private boolean undestroyable;
    /**
     * Stores the bounds without reordering. The sorting constructor and load both pass through
     * here.
     */
    private Residence(UUID id, UUID owner, String name, ResourceKey<Level> dimension, int minX, int minY, int minZ, int maxX, int maxY, int maxZ) { this.id = id; this.owner = owner; this.name = name; this.dimension = dimension; this.minX = minX; this.minY = minY; this.minZ = minZ; this.maxX = maxX; this.maxY = maxY; this.maxZ = maxZ; }
    /**
     * Example: corners (5, 0, 9) and (2, 4, 1) give min (2, 0, 1) and max (5, 4, 9), so either
     * corner may come first.
     */
    public Residence(UUID id, UUID owner, String name, ResourceKey<Level> dimension, BlockPos first, BlockPos second) { this(id, owner, name, dimension, Math.min(first.getX(), second.getX()), Math.min(first.getY(), second.getY()), Math.min(first.getZ(), second.getZ()), Math.max(first.getX(), second.getX()), Math.max(first.getY(), second.getY()), Math.max(first.getZ(), second.getZ())); }
    /**
     * Sets counters and flags directly and does not sort the bounds, so the saved values must
     * already have each min at or below its max.
     */
    public static Residence load(UUID id, UUID owner, String name, ResourceKey<Level> dimension, int minX, int minY, int minZ, int maxX, int maxY, int maxZ, int current, int highest, int cores, boolean protectedResidence, boolean undestroyable) { Residence residence = new Residence(id, owner, name, dimension, minX, minY, minZ, maxX, maxY, maxZ); residence.currentDecorPoint = current; residence.highestDecorPoint = highest; residence.decorCoreCount = cores; residence.protectedResidence = protectedResidence; residence.undestroyable = undestroyable; return residence; }
    public UUID id() { return id; }
    public UUID owner() { return owner; }
    public String name() { return name; }
    public void setName(String name) { this.name = name; }
    public ResourceKey<Level> dimension() { return dimension; }
    public int minX() { return minX; } public int minY() { return minY; } public int minZ() { return minZ; }
    public int maxX() { return maxX; } public int maxY() { return maxY; } public int maxZ() { return maxZ; }
    public int currentDecorPoint() { return currentDecorPoint; }
    public void setCurrentDecorPoint(int value) { currentDecorPoint = value; }
    public int highestDecorPoint() { return highestDecorPoint; }
    public void setHighestDecorPoint(int value) { highestDecorPoint = value; }
    public int decorCoreCount() { return decorCoreCount; }
    public void setDecorCoreCount(int value) { decorCoreCount = value; }
    /**
     * protectedResidence and isProtected read the same field.
     */
    public boolean protectedResidence() { return protectedResidence; }
    public boolean isProtected() { return protectedResidence; }
    public void setProtected(boolean value) { protectedResidence = value; }
    public boolean undestroyable() { return undestroyable; }
    public void setUndestroyable(boolean value) { undestroyable = value; }
    /** Boxes in the same dimension that share at least one block. */
    public boolean overlaps(Residence other) { return dimension.equals(other.dimension) && minX <= other.maxX && other.minX <= maxX && minY <= other.maxY && other.minY <= maxY && minZ <= other.maxZ && other.minZ <= maxZ; }
    /**
     * Inclusive on both ends: with minX 2 and maxX 5, x = 5 is inside and x = 6 is not. A
     * different dimension key always fails.
     */
    public boolean contains(ResourceKey<Level> dimension, BlockPos pos) { return this.dimension.equals(dimension) && pos.getX() >= minX && pos.getX() <= maxX && pos.getY() >= minY && pos.getY() <= maxY && pos.getZ() >= minZ && pos.getZ() <= maxZ; }
}
