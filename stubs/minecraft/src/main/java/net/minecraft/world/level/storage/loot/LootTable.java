// Stand-in for Minecraft's LootTable: its pools, as read and as mods add to them, rolled plainly.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.entries.LootPoolEntryContainer;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;
import net.minecraft.world.level.storage.loot.providers.number.UniformGenerator;

public class LootTable {
    /** The table of a name that has none. */
    public static final LootTable EMPTY = new LootTable();
    private final List<LootPool> pools = new ArrayList<>();

    /**
     * Rolls the table with a random seeded so: each pool its rolls (a fixed or an even number), each roll
     * one entry by weight, an item entry one of its item (the stand-in applies no function or condition).
     */
    public List<ItemStack> getRandomItems(LootParams params, long seed) {
        Random random = new Random(seed);
        List<ItemStack> items = new ArrayList<>();
        for (LootPool pool : pools) {
            for (int roll = number(pool.rolls(), random); roll > 0; roll--) {
                int pick = random.nextInt(Math.max(1, pool.entries().stream().mapToInt(LootPoolEntryContainer::weight).sum()));
                for (LootPoolEntryContainer entry : pool.entries()) {
                    pick -= entry.weight();
                    if (pick < 0) {
                        if (entry.item() != null) {
                            items.add(new ItemStack(entry.item()));
                        }
                        break;
                    }
                }
            }
        }
        return items;
    }

    private static int number(NumberProvider number, Random random) {
        if (number instanceof UniformGenerator uniform) {
            return (int) Math.floor(uniform.min()) + random.nextInt((int) Math.floor(uniform.max()) - (int) Math.floor(uniform.min()) + 1);
        }
        return number instanceof ConstantValue constant ? Math.round(constant.value()) : 1;
    }

    /** Forge's addition: a mod adds a pool to a table as it loads. */
    public void addPool(LootPool pool) {
        pools.add(pool);
    }

    public List<LootPool> pools() {
        return pools;
    }

    @Override
    public String toString() {
        return pools.isEmpty() ? "no pools" : String.join("; ", pools.stream().map(String::valueOf).toList());
    }
}
