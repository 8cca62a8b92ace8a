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
        return isEmpty() ? java.util.List.of() : java.util.List.of(new net.minecraft.world.phys.AABB(0.0D, 0.0D, 0.0D, 1.0D, 1.0D, 1.0D));
    }

    /** The box around the shape; an empty shape has none. */
    public AABB bounds() {
        if (bounds == null) {
            throw new UnsupportedOperationException("No bounds for empty shape.");
        }
        return bounds;
    }
}
