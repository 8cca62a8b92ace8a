// Stand-in for Minecraft's LootItemCondition: when a loot entry applies.
package net.minecraft.world.level.storage.loot.predicates;

import net.minecraft.world.level.storage.loot.LootContext;

public interface LootItemCondition extends java.util.function.Predicate<LootContext> {
    /** The registered type the condition is read and written as (vanilla's stand-in conditions carry none). */
    default LootItemConditionType getType() {
        return null;
    }

    interface Builder {
        LootItemCondition build();
    }
}
