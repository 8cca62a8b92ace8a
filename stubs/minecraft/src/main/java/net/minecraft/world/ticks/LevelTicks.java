// Stand-in for Minecraft's LevelTicks: the block ticks a level has scheduled, by position and game time.
package net.minecraft.world.ticks;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

public class LevelTicks<T> {
    /** The game time of each position's scheduled tick. */
    public final Map<BlockPos, Long> scheduled = new LinkedHashMap<>();

    public void schedule(BlockPos pos, long time) {
        scheduled.putIfAbsent(pos, time);
    }

    public void clearArea(BoundingBox box) {
        scheduled.keySet().removeIf(box::isInside);
    }
}
