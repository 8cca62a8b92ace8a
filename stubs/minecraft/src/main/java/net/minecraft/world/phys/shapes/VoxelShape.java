// Stand-in for Minecraft's VoxelShape: a block's collision shape, here full, empty or boxes within the
// block, kept as the box around them.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

public final class VoxelShape {
    static final VoxelShape EMPTY = new VoxelShape(null);
    static final VoxelShape BLOCK = new VoxelShape(new AABB(0, 0, 0, 1, 1, 1));
    private final AABB bounds;

    VoxelShape(AABB bounds) {
        this.bounds = bounds;
    }

    public boolean isEmpty() {
        return this == EMPTY;
    }

    /** The boxes it is made of, in the block's own coordinates: none or the whole block. */
    public java.util.List<net.minecraft.world.phys.AABB> toAabbs() {
        // This stub always gives the whole block, even for a smaller box, where Minecraft lists
        // the shape's own boxes.
        return isEmpty() ? java.util.List.of() : java.util.List.of(new net.minecraft.world.phys.AABB(0.0D, 0.0D, 0.0D, 1.0D, 1.0D, 1.0D));
    }

    /** The box around the shape; an empty shape has none. */
    public AABB bounds() {
        if (bounds == null) {
            throw new UnsupportedOperationException("No bounds for empty shape.");
        }
        return bounds;
    }

    /** Where the ray from one point to another first enters the shape at that block position, or null. */
    public net.minecraft.world.phys.BlockHitResult clip(net.minecraft.world.phys.Vec3 from, net.minecraft.world.phys.Vec3 to, net.minecraft.core.BlockPos pos) {
        if (isEmpty()) {
            return null;
        }
        AABB box = bounds.move(pos);
        java.util.Optional<net.minecraft.world.phys.Vec3> hit = box.clip(from, to);
        if (hit.isEmpty()) {
            return null;
        }
        net.minecraft.world.phys.Vec3 at = hit.get();
        // the face of the box the ray entered through
        net.minecraft.core.Direction face = Math.abs(at.x - box.minX) < 1.0E-7 ? net.minecraft.core.Direction.WEST
                : Math.abs(at.x - box.maxX) < 1.0E-7 ? net.minecraft.core.Direction.EAST
                : Math.abs(at.y - box.minY) < 1.0E-7 ? net.minecraft.core.Direction.DOWN
                : Math.abs(at.y - box.maxY) < 1.0E-7 ? net.minecraft.core.Direction.UP
                : Math.abs(at.z - box.minZ) < 1.0E-7 ? net.minecraft.core.Direction.NORTH : net.minecraft.core.Direction.SOUTH;
        return new net.minecraft.world.phys.BlockHitResult(at, face, pos.immutable(), false);
    }
}
