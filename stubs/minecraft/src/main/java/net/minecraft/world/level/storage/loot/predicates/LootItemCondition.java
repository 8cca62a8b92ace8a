// Stand-in for Minecraft's LootItemCondition: when a loot entry applies.
package net.minecraft.world.level.storage.loot.predicates;

public interface LootItemCondition {
    interface Builder {
        LootItemCondition build();
    }
}
