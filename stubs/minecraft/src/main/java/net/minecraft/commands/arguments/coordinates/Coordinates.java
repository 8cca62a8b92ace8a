// Stand-in for Minecraft's Coordinates: a parsed position argument, absolute or relative (~) to the source.
package net.minecraft.commands.arguments.coordinates;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;

public interface Coordinates {
    BlockPos getBlockPos(CommandSourceStack source);
}
