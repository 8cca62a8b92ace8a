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
}
