// Stand-in for Minecraft's VoxelShape: a block's collision shape, here full, empty or a box within the block.
package net.minecraft.world.phys.shapes;

public final class VoxelShape {
    static final VoxelShape EMPTY = new VoxelShape();
    static final VoxelShape BLOCK = new VoxelShape();

    VoxelShape() {
    }

    public boolean isEmpty() {
        return this == EMPTY;
    }

    /** The boxes it is made of, in the block's own coordinates: none or the whole block. */
    public java.util.List<net.minecraft.world.phys.AABB> toAabbs() {
        return isEmpty() ? java.util.List.of() : java.util.List.of(new net.minecraft.world.phys.AABB(0.0D, 0.0D, 0.0D, 1.0D, 1.0D, 1.0D));
    }
}
