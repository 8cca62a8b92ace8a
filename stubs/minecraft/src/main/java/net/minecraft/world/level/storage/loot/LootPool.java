// Stand-in for Minecraft's LootPool: a pool's name (Forge's), rolls and entries.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.level.storage.loot.entries.LootPoolEntryContainer;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;

/**
 * Unlike the game's pool, this one has no bonus rolls and no pool functions.
 */
public class LootPool {
    private final String name;
    private final NumberProvider rolls;
    private final List<LootPoolEntryContainer> entries;
    private final List<net.minecraft.world.level.storage.loot.predicates.LootItemCondition> conditions;

    private LootPool(String name, NumberProvider rolls, List<LootPoolEntryContainer> entries, List<net.minecraft.world.level.storage.loot.predicates.LootItemCondition> conditions) {
        this.name = name;
        this.rolls = rolls;
        this.entries = entries;
        this.conditions = conditions;
    }

    /** The conditions that all must hold for the pool to roll. */
    public List<net.minecraft.world.level.storage.loot.predicates.LootItemCondition> conditions() {
        return conditions;
    }

    public static Builder lootPool() {
        return new Builder();
    }

    public String getName() {
        return name;
    }

    public List<LootPoolEntryContainer> entries() {
        return entries;
    }

    public NumberProvider rolls() {
        return rolls;
    }

    @Override
    public String toString() {
        return "pool " + name + " rolls " + rolls + (conditions.isEmpty() ? "" : " when " + conditions) + ": " + String.join(", ", entries.stream().map(String::valueOf).toList());
    }

    public static class Builder {
        private String name;
        private NumberProvider rolls = ConstantValue.exactly(1.0F);
        private final List<LootPoolEntryContainer> entries = new ArrayList<>();
        private final List<net.minecraft.world.level.storage.loot.predicates.LootItemCondition> conditions = new ArrayList<>();

        public Builder when(net.minecraft.world.level.storage.loot.predicates.LootItemCondition.Builder condition) {
            conditions.add(condition.build());
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder setRolls(NumberProvider rolls) {
            this.rolls = rolls;
            return this;
        }

        public Builder add(LootPoolEntryContainer.Builder<?> entry) {
            entries.add(entry.build());
            return this;
        }

        public LootPool build() {
            return new LootPool(name, rolls, List.copyOf(entries), List.copyOf(conditions));
        }
    }
}
