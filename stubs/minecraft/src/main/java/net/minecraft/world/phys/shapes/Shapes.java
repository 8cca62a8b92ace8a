// Stand-in for Minecraft's Shapes: the empty shape and the full block.
package net.minecraft.world.phys.shapes;

public final class Shapes {
    public static VoxelShape empty() {
        return VoxelShape.EMPTY;
    }

    public static VoxelShape block() {
        return VoxelShape.BLOCK;
    }

    /** The shapes joined into one (kept as the box around them; empty if all are). */
    public static VoxelShape or(VoxelShape first, VoxelShape... others) {
        net.minecraft.world.phys.AABB box = first.isEmpty() ? null : first.bounds();
        for (VoxelShape other : others) {
            if (!other.isEmpty()) box = box == null ? other.bounds() : box.minmax(other.bounds());
        }
        return box == null ? VoxelShape.EMPTY : new VoxelShape(box);
    }

    /** A box within the block, in blocks. */
    public static VoxelShape box(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        // A min above its max gives an empty shape here, where Minecraft throws.
        return minX >= maxX || minY >= maxY || minZ >= maxZ ? VoxelShape.EMPTY : new VoxelShape(new net.minecraft.world.phys.AABB(minX, minY, minZ, maxX, maxY, maxZ));
    }
}
