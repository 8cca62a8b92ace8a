// Stand-in for Minecraft's LootContext: a roll of a loot table, its id (NeoForge's queried table) and its random.
package net.minecraft.world.level.storage.loot;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

public class LootContext {
    private final ResourceLocation queriedLootTableId;
    private final RandomSource random;

    public LootContext(ResourceLocation queriedLootTableId, RandomSource random) {
        this.queriedLootTableId = queriedLootTableId;
        this.random = random;
    }

    public ResourceLocation getQueriedLootTableId() {
        return queriedLootTableId;
    }

    public RandomSource getRandom() {
        return random;
    }
}
