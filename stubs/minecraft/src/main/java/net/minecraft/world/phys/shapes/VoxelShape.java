// Stand-in for Minecraft's VoxelShape: a block's collision shape, here only full or empty.
package net.minecraft.world.phys.shapes;

public final class VoxelShape {
    static final VoxelShape EMPTY = new VoxelShape();
    static final VoxelShape BLOCK = new VoxelShape();

    private VoxelShape() {
    }

    public boolean isEmpty() {
        return this == EMPTY;
    }
}
