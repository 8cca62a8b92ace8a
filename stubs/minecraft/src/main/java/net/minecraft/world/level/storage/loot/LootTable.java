// Stand-in for Minecraft's LootTable: its pools, as read and as mods add to them (the stand-in rolls
// no loot).
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;

public class LootTable {
    private final List<LootPool> pools = new ArrayList<>();

    /** Forge's addition: a mod adds a pool to a table as it loads. */
    public void addPool(LootPool pool) {
        pools.add(pool);
    }

    public List<LootPool> pools() {
        return pools;
    }

    @Override
    public String toString() {
        return pools.isEmpty() ? "no pools" : String.join("; ", pools.stream().map(String::valueOf).toList());
    }
}
