// Stand-in for Minecraft's LevelTicks: the block ticks a level has scheduled, by position and game time.
package net.minecraft.world.ticks;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

public class LevelTicks<T> {
    /** The game time of each position's scheduled tick. */
    public final Map<BlockPos, Long> scheduled = new LinkedHashMap<>();
    /** What each scheduled tick is for (the block that scheduled it). */
    private final Map<BlockPos, T> types = new HashMap<>();

    public void schedule(BlockPos pos, long time) {
        scheduled.putIfAbsent(pos, time);
    }

    /** A tick of that type at the position, unless one of that type is scheduled there already (one of another type, a block that was there before, gives way). */
    public void schedule(BlockPos pos, T type, long time) {
        if (!scheduled.containsKey(pos) || types.get(pos) != type) {
            scheduled.remove(pos);
            scheduled.put(pos, time);
            types.put(pos, type);
        }
    }

    /** Runs the ticks due by that game time, in the order they were scheduled, each taken off first. */
    public void tick(long time, BiConsumer<BlockPos, T> ticker) {
        List<BlockPos> due = scheduled.entrySet().stream().filter(e -> e.getValue() <= time).map(Map.Entry::getKey).toList();
        for (BlockPos pos : due) {
            scheduled.remove(pos);
            ticker.accept(pos, types.remove(pos));
        }
    }

    public void clearArea(BoundingBox box) {
        scheduled.keySet().removeIf(box::isInside);
        types.keySet().removeIf(box::isInside);
    }
}
