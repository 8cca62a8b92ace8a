// Stand-in for Minecraft's AABB: a box lined up with the axes.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

public class AABB {
    public final double minX;
    public final double minY;
    public final double minZ;
    public final double maxX;
    public final double maxY;
    public final double maxZ;

    /** The box of one block. */
    public AABB(BlockPos pos) {
        minX = pos.getX();
        minY = pos.getY();
        minZ = pos.getZ();
        maxX = minX + 1;
        maxY = minY + 1;
        maxZ = minZ + 1;
    }

    public boolean contains(Vec3 point) {
        return point.x >= minX && point.x < maxX && point.y >= minY && point.y < maxY && point.z >= minZ && point.z < maxZ;
    }
}
