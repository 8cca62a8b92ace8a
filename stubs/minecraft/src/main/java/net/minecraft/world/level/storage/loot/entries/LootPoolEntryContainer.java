// Stand-in for Minecraft's LootPool entries: what an entry gives (an item or nothing), its weight,
// functions and conditions, kept as written.
package net.minecraft.world.level.storage.loot.entries;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

/**
 * Unlike Minecraft's LootPoolEntryContainer, which is abstract and leaves the item, weight and
 * functions to subclasses such as LootItem, this stub is concrete and holds all of them (a null
 * item for an empty entry), and nothing here ever rolls an entry.
 */
public class LootPoolEntryContainer {
    private final Item item;
    private final int weight;
    private final List<Object> functions;
    private final List<Object> conditions;

    LootPoolEntryContainer(Item item, int weight, List<Object> functions, List<Object> conditions) {
        this.item = item;
        this.weight = weight;
        this.functions = functions;
        this.conditions = conditions;
    }

    /** The item given, or null for an empty entry. */
    public Item item() {
        return item;
    }

    public int weight() {
        return weight;
    }

    public List<Object> functions() {
        return functions;
    }

    public List<Object> conditions() {
        return conditions;
    }

    @Override
    public String toString() {
        return (item == null ? "empty" : item.toString()) + " weight " + weight
            + functions.stream().map(f -> " " + f).reduce("", String::concat)
            + conditions.stream().map(c -> " when " + c).reduce("", String::concat);
    }

    public static class Builder<T extends Builder<T>> {
        private final Item item;
        private int weight = 1;
        private final List<Object> functions = new ArrayList<>();
        private final List<Object> conditions = new ArrayList<>();

        Builder(Item item) {
            this.item = item;
        }

        @SuppressWarnings("unchecked")
        public T setWeight(int weight) {
            this.weight = weight;
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T apply(LootItemFunction.Builder function) {
            functions.add(function.build());
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T when(LootItemCondition.Builder condition) {
            conditions.add(condition.build());
            return (T) this;
        }

        public LootPoolEntryContainer build() {
            return new LootPoolEntryContainer(item, weight, List.copyOf(functions), List.copyOf(conditions));
        }
    }
}
