// Stand-in for Minecraft's Shapes: the empty shape and the full block.
package net.minecraft.world.phys.shapes;

public final class Shapes {
    public static VoxelShape empty() {
        return VoxelShape.EMPTY;
    }

    public static VoxelShape block() {
        return VoxelShape.BLOCK;
    }

    /** The shapes joined into one (the stand-in keeps no bounds: a shape of its own unless all are empty). */
    public static VoxelShape or(VoxelShape first, VoxelShape... others) {
        return first != VoxelShape.EMPTY || java.util.Arrays.stream(others).anyMatch(s -> s != VoxelShape.EMPTY) ? new VoxelShape() : VoxelShape.EMPTY;
    }

    /** A box within the block, in blocks (a shape of its own; the stand-in keeps no bounds). */
    public static VoxelShape box(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        return minX >= maxX || minY >= maxY || minZ >= maxZ ? VoxelShape.EMPTY : new VoxelShape();
    }
}
