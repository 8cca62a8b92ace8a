// Stand-in for Minecraft's LootPool: a pool's name (Forge's), rolls and entries.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.level.storage.loot.entries.LootPoolEntryContainer;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;

public class LootPool {
    private final String name;
    private final NumberProvider rolls;
    private final List<LootPoolEntryContainer> entries;

    private LootPool(String name, NumberProvider rolls, List<LootPoolEntryContainer> entries) {
        this.name = name;
        this.rolls = rolls;
        this.entries = entries;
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
        return "pool " + name + " rolls " + rolls + ": " + String.join(", ", entries.stream().map(String::valueOf).toList());
    }

    public static class Builder {
        private String name;
        private NumberProvider rolls = ConstantValue.exactly(1.0F);
        private final List<LootPoolEntryContainer> entries = new ArrayList<>();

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
            return new LootPool(name, rolls, List.copyOf(entries));
        }
    }
}
