/*
 * Randomises loot in a structure's fixed containers during world generation, using only the
 * RandomSource it is given. For each container it collects the stacks and shifts each count by up
 * to three. In barrels it also rerolls the enchantments on enchanted books. It then shuffles the
 * stacks, places them back through StructureContainers, and with a small chance adds Nether
 * Crystal horse armor to barrels.
 */
package cn.ixvemex.generated.netherarmy;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer;

public final class NetherGarrisonContainerRandomizer {
    /**
     * A barrel receives the armor with a chance of 0.001, about one barrel in a thousand.
     */
    private static final float HORSE_ARMOR_CHANCE = 0.001F;
    private static final int MAX_COUNT_DELTA = 3;
    private static final int MIN_ENCHANT_POWER = 5;
    private static final int MAX_ENCHANT_POWER = 30;

    private NetherGarrisonContainerRandomizer() {
    }

    public static void randomizePieces(WorldGenLevel level, BoundingBox writableArea, PiecesContainer pieces,
            RandomSource random) {
        StructureContainers.forEachFixedContainer(level, writableArea, pieces, (container, barrel) -> {
            List<ItemStack> stacks = StructureContainers.collect(container);
            if (!stacks.isEmpty()) {
                for (ItemStack stack : stacks) {
                    adjustCount(stack, random);
                    if (barrel && stack.is(Items.ENCHANTED_BOOK)) {
                        rerollBookEnchantments(stack, level, random);
                    }
                }
                StructureContainers.fisherYates(stacks, random);
                StructureContainers.placeInto(container, stacks, random);
            }
            // The armor roll sits outside the isEmpty check, so empty barrels can receive it too.
            if (barrel && random.nextFloat() < HORSE_ARMOR_CHANCE) {
                insertHorseArmor(container, random);
            }
            container.setChanged();
        });
    }

    private static void adjustCount(ItemStack stack, RandomSource random) {
        // nextInt(7) - 3 gives a whole number from -3 to 3 with equal chance; a result of zero
        // leaves the stack as it is.
        int delta = random.nextInt(MAX_COUNT_DELTA * 2 + 1) - MAX_COUNT_DELTA;
        if (delta == 0) {
            return;
        }
        // The clamp keeps at least one item and never exceeds the stack limit: a count of 2 with
        // delta -3 becomes 1, and unstackable items stay at 1.
        int count = Mth.clamp(stack.getCount() + delta, 1, stack.getMaxStackSize());
        stack.setCount(count);
    }

    private static void rerollBookEnchantments(ItemStack stack, WorldGenLevel level, RandomSource random) {
        // Mth.nextInt picks a power from 5 to 30 inclusive.
        int power = Mth.nextInt(random, MIN_ENCHANT_POWER, MAX_ENCHANT_POWER);
        // The roll is tried up to three times; after a failed try the power is raised to 30. If
        // all three fail, the book keeps its original enchantments.
        for (int attempt = 0; attempt < 3; attempt++) {
            ItemStack rolled = EnchantmentHelper.enchantItem(random, new ItemStack(Items.BOOK), power,
                    bookEnchantmentPool(level));
            ItemEnchantments enchantments = rolled.get(DataComponents.STORED_ENCHANTMENTS);
            if (enchantments != null && !enchantments.isEmpty()) {
                // Only the stored-enchantments component is replaced, so the book's other
                // components stay as they were.
                stack.set(DataComponents.STORED_ENCHANTMENTS, enchantments);
                return;
            }
            power = MAX_ENCHANT_POWER;
        }
    }

    private static Stream<Holder<Enchantment>> bookEnchantmentPool(WorldGenLevel level) {
        // Every registered enchantment except those in the curse tag is included. A new stream is
        // built on each call because a stream can be consumed only once.
        return level.registryAccess().registryOrThrow(Registries.ENCHANTMENT).holders()
                .map(holder -> (Holder<Enchantment>) holder)
                .filter(holder -> !holder.is(EnchantmentTags.CURSE));
    }

    private static void insertHorseArmor(RandomizableContainer container, RandomSource random) {
        int capacity = container.getContainerSize();
        if (capacity <= 0) {
            return;
        }
        List<Integer> emptySlots = new ArrayList<>();
        for (int i = 0; i < capacity; i++) {
            if (container.getItem(i).isEmpty()) {
                emptySlots.add(i);
            }
        }
        // A random empty slot is preferred; when the container is full, a random slot is
        // overwritten and its stack is lost.
        int slot = emptySlots.isEmpty() ? random.nextInt(capacity)
                : emptySlots.get(random.nextInt(emptySlots.size()));
        container.setItem(slot, new ItemStack(GeneratedMod.NETHER_CRYSTAL_HORSE_ARMOR.get()));
    }
}
