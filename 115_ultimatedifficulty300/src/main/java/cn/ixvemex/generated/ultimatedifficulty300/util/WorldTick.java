/*
 * Counts calls per world, keyed by the world's registry key, and reports true once every period
 * calls for that world; callers that share an instance also share these counts.
 */
package cn.ixvemex.generated.ultimatedifficulty300.util;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1937;
import net.minecraft.class_3218;
import net.minecraft.class_5321;

public final class WorldTick {
    private final Map<class_5321<class_1937>, Integer> counters = new HashMap<>();

    /**
     * With period 20 this returns true on the 20th, 40th and later multiples for a world; a period
     * of 1 or less returns true on every call.
     */
    public boolean every(final class_3218 world, final int period) {
        final int ticks = this.counters.merge(world.method_27983(), 1, Integer::sum);
        if (ticks >= period) {
            this.counters.put(world.method_27983(), 0);
            return true;
        }
        return false;
    }
}
