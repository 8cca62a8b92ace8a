// Stand-in for Minecraft's EndPodiumFeature: the exit portal's podium at the End's centre.
package net.minecraft.world.level.levelgen.feature;

import net.minecraft.core.BlockPos;

public class EndPodiumFeature {
    public static final BlockPos END_PODIUM_LOCATION = BlockPos.ZERO;

    /** The podium's position, offset from the End's centre (0, 0, 0). */
    public static BlockPos getLocation(BlockPos offset) {
        return END_PODIUM_LOCATION.offset(offset);
    }
}
