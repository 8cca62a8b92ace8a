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

    private final java.util.Map<net.minecraft.world.level.storage.loot.parameters.LootContextParam<?>, Object> params = new java.util.HashMap<>();

    /** Gives the roll a parameter (the entity it is for, the tool, the origin...). */
    public <T> LootContext withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParam<T> param, T value) {
        params.put(param, value);
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> T getParamOrNull(net.minecraft.world.level.storage.loot.parameters.LootContextParam<T> param) {
        return (T) params.get(param);
    }

    public RandomSource getRandom() {
        return random;
    }

    private net.minecraft.server.level.ServerLevel level;

    /** The level the loot is rolled in (part 059). */
    public LootContext withLevel(net.minecraft.server.level.ServerLevel level) {
        this.level = level;
        return this;
    }

    public net.minecraft.server.level.ServerLevel getLevel() {
        return level;
    }
}
