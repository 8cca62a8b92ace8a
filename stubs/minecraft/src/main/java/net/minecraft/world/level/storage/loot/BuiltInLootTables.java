// Stand-in for Minecraft's BuiltInLootTables: the ids of the vanilla loot tables that mods name.
package net.minecraft.world.level.storage.loot;

import net.minecraft.resources.ResourceLocation;

public final class BuiltInLootTables {
    public static final ResourceLocation ANCIENT_CITY = ResourceLocation.withDefaultNamespace("chests/ancient_city");

    private BuiltInLootTables() {
    }
    // part 090 (nether army)
    /** 1.21: the empty table, by key (a mob that drops nothing). */
    public static final net.minecraft.resources.ResourceKey<LootTable> EMPTY = net.minecraft.resources.ResourceKey.create(
        net.minecraft.core.registries.Registries.LOOT_TABLE, ResourceLocation.withDefaultNamespace("empty"));
}
