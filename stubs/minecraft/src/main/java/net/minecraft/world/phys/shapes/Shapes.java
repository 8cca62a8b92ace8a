// Stand-in for Minecraft's Shapes: the empty shape and the full block.
package net.minecraft.world.phys.shapes;

public final class Shapes {
    public static VoxelShape empty() {
        return VoxelShape.EMPTY;
    }

    public static VoxelShape block() {
        return VoxelShape.BLOCK;
    }

    /** A box within the block, in blocks (a shape of its own; the stand-in keeps no bounds). */
    public static VoxelShape box(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        return minX >= maxX || minY >= maxY || minZ >= maxZ ? VoxelShape.EMPTY : new VoxelShape();
    }
}
