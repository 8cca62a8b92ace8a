// Stand-in for Minecraft's LootItem: a loot entry that gives an item.
package net.minecraft.world.level.storage.loot.entries;

import net.minecraft.world.level.ItemLike;

public class LootItem {
    public static LootPoolEntryContainer.Builder<?> lootTableItem(ItemLike item) {
        return new LootPoolEntryContainer.Builder<>(item.asItem());
    }
}
