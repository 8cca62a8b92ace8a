// Stand-in for Minecraft's Coordinates: a parsed position argument, absolute or relative (~) to the source.
package net.minecraft.commands.arguments.coordinates;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public interface Coordinates {
    BlockPos getBlockPos(CommandSourceStack source);

    /** The exact position (a block position's corner where only that is known). */
    default Vec3 getPosition(CommandSourceStack source) {
        BlockPos pos = getBlockPos(source);
        return new Vec3(pos.getX(), pos.getY(), pos.getZ());
    }
}
