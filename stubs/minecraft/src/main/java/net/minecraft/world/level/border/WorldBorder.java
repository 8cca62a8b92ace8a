// Stand-in for Minecraft's WorldBorder: the square edge of the world, centred on 0 0, vanilla's default size.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

public class WorldBorder {
    private final double centerX = 0;
    private final double centerZ = 0;
    private final double size = 5.999997E7F;

    public boolean isWithinBounds(BlockPos pos) {
        return pos.getX() + 1 > centerX - size / 2 && pos.getX() < centerX + size / 2
            && pos.getZ() + 1 > centerZ - size / 2 && pos.getZ() < centerZ + size / 2;
    }
}
