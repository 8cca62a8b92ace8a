// Stand-in for Minecraft's LootPoolSingletonContainer: a loot entry that gives one kind of thing.
package net.minecraft.world.level.storage.loot.entries;

import java.util.List;
import net.minecraft.world.item.Item;

public abstract class LootPoolSingletonContainer extends LootPoolEntryContainer {
    LootPoolSingletonContainer(Item item, int weight, List<Object> functions, List<Object> conditions) {
        super(item, weight, functions, conditions);
    }
}
