// Stand-in for Minecraft's EmptyLootItem: a loot entry that gives nothing.
package net.minecraft.world.level.storage.loot.entries;

public class EmptyLootItem {
    public static LootPoolEntryContainer.Builder<?> emptyItem() {
        return new LootPoolEntryContainer.Builder<>(null);
    }
}
