// Stand-in for Minecraft's WorldBorder: the square edge of the world, centred on 0 0, vanilla's default size.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

/**
 * Plain fields: setting centre, size or warning distance notifies no listeners, unlike vanilla's
 * border.
 */
public class WorldBorder {
    private double centerX = 0;
    private double centerZ = 0;
    private double size = 5.999997E7F;
    private int warningBlocks = 5;

    public void setCenter(double x, double z) {
        centerX = x;
        centerZ = z;
    }

    public void setSize(double size) {
        this.size = size;
    }

    public double getSize() {
        return size;
    }

    public void setWarningBlocks(int warningBlocks) {
        this.warningBlocks = warningBlocks;
    }

    public int getWarningBlocks() {
        return warningBlocks;
    }

    public boolean isWithinBounds(BlockPos pos) {
        return pos.getX() + 1 > centerX - size / 2 && pos.getX() < centerX + size / 2
            && pos.getZ() + 1 > centerZ - size / 2 && pos.getZ() < centerZ + size / 2;
    }

    /** Whether the box lies inside the border. */
    public boolean isWithinBounds(net.minecraft.world.phys.AABB box) {
        double half = getSize() / 2;
        return box.maxX > centerX - half && box.minX < centerX + half && box.maxZ > centerZ - half && box.minZ < centerZ + half;
    }
}
