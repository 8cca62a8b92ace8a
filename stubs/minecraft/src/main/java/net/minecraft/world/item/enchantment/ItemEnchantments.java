// Stand-in for Minecraft's ItemEnchantments: the enchantments component of an item, each with its level.
package net.minecraft.world.item.enchantment;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Holder;

public final class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(Map.of());
    private final Map<Holder<Enchantment>, Integer> levels;

    private ItemEnchantments(Map<Holder<Enchantment>, Integer> levels) {
        this.levels = Map.copyOf(levels);
    }

    /** The enchantment's level, 0 when it has none. */
    public int getLevel(Holder<Enchantment> enchantment) {
        // Matches any holder of the same enchantment object, unlike Minecraft, which looks the
        // holder up as a map key.
        return levels.entrySet().stream().filter(e -> e.getKey().value() == enchantment.value()).mapToInt(Map.Entry::getValue).findFirst().orElse(0);
    }

    /** Each enchantment with its level. */
    public it.unimi.dsi.fastutil.objects.ObjectSet<it.unimi.dsi.fastutil.objects.Object2IntMap.Entry<Holder<Enchantment>>> entrySet() {
        return new it.unimi.dsi.fastutil.objects.Object2IntLinkedOpenHashMap<>(levels).object2IntEntrySet();
    }

    public int size() {
        return levels.size();
    }

    @Override
    public String toString() {
        return "ItemEnchantments" + levels;
    }

    /** A changeable copy, turned back into the component with toImmutable. */
    public static final class Mutable {
        private final Map<Holder<Enchantment>, Integer> levels;

        /** A changeable copy of a stack's enchantments (ItemStack.getEnchantments()), by their holders. */
        public Mutable(Map<Enchantment, Integer> from) {
            this(ItemEnchantments.of(from));
        }

        public Mutable(ItemEnchantments from) {
            this.levels = new LinkedHashMap<>(from.levels);
        }

        /** Sets the level (0 or less removes it). */
        public void set(Holder<Enchantment> enchantment, int level) {
            if (level <= 0) {
                levels.remove(enchantment);
            } else {
                levels.put(enchantment, level);
            }
        }

        public int getLevel(Holder<Enchantment> enchantment) {
            return levels.entrySet().stream().filter(e -> e.getKey().value() == enchantment.value()).mapToInt(Map.Entry::getValue).findFirst().orElse(0);
        }

        public java.util.Set<Holder<Enchantment>> keySet() {
            return levels.keySet();
        }

        public void removeIf(java.util.function.Predicate<Holder<Enchantment>> predicate) {
            levels.keySet().removeIf(predicate);
        }

        /** Raises the level to at least that one. */
        public void upgrade(Holder<Enchantment> enchantment, int level) {
            if (level > 0) {
                levels.merge(enchantment, level, Math::max);
            }
    }

        public ItemEnchantments toImmutable() {
            return new ItemEnchantments(levels);
        }
    }

    public boolean isEmpty() {
        return levels.isEmpty();
    }

    public java.util.Set<Holder<Enchantment>> keySet() {
        return levels.keySet();
    }

    // part 090 (nether army)
    /** The enchantments of a map of levels, each by its holder in the enchantment registry. */
    public static ItemEnchantments of(Map<Enchantment, Integer> enchantments) {
        Map<Holder<Enchantment>, Integer> levels = new LinkedHashMap<>();
        net.minecraft.core.Registry<Enchantment> registry = net.minecraft.core.RegistryAccess.INSTANCE.registryOrThrow(net.minecraft.core.registries.Registries.ENCHANTMENT);
        enchantments.forEach((enchantment, level) -> levels.put(registry.getResourceKey(enchantment)
            .<Holder<Enchantment>>flatMap(registry::getHolder).orElseGet(() -> Holder.direct(enchantment)), level));
        return new ItemEnchantments(levels);
    }
}
