// Stand-in for Minecraft's ServerStatsCounter: a server player's counted statistics.
package net.minecraft.stats;

import java.util.Map;

public class ServerStatsCounter {
    private final Map<Stat<?>, Integer> stats;

    public ServerStatsCounter(Map<Stat<?>, Integer> stats) {
        this.stats = stats;
    }

    public int getValue(Stat<?> stat) {
        return stats.getOrDefault(stat, 0);
    }
}
