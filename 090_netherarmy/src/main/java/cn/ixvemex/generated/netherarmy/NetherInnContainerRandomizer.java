/*
 * Randomises a structure's fixed containers during world generation. Barrels only have their
 * stacks shuffled. Chests are shuffled and also grow or shrink by one to three stacks. Both paths
 * collect the stacks, reorder them and place them back through StructureContainers, then mark the
 * container changed.
 */
package cn.ixvemex.generated.netherarmy;

import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer;

public final class NetherInnContainerRandomizer {
    private NetherInnContainerRandomizer() {
    }

    public static void randomizePieces(WorldGenLevel level, BoundingBox writableArea, PiecesContainer pieces,
            RandomSource random) {
        StructureContainers.forEachFixedContainer(level, writableArea, pieces, (container, barrel) -> {
            if (barrel) {
                shuffleOnly(container, random);
            } else {
                shuffleAndResizeChest(container, random);
            }
            container.setChanged();
        });
    }

    private static void shuffleOnly(RandomizableContainer container, RandomSource random) {
        List<ItemStack> stacks = StructureContainers.collect(container);
        // A container with zero or one stack returns early and keeps the layout it was generated
        // with.
        if (stacks.size() < 2) {
            return;
        }
        StructureContainers.fisherYates(stacks, random);
        StructureContainers.placeInto(container, stacks, random);
    }

    private static void shuffleAndResizeChest(RandomizableContainer container, RandomSource random) {
        List<ItemStack> stacks = StructureContainers.collect(container);
        if (stacks.isEmpty()) {
            return;
        }
        int capacity = container.getContainerSize();
        // The delta is 1 to 3, and a coin flip decides whether stacks are added or removed.
        int delta = 1 + random.nextInt(3);
        if (random.nextBoolean()) {
            // Additions are capped by free slots: with capacity 27, 26 stacks and a delta of 3,
            // only one stack is added, and a full chest gains none.
            int toAdd = Math.min(delta, capacity - stacks.size());
            for (int i = 0; i < toAdd; i++) {
                // Each new stack copies only the item type of a random existing stack, with a
                // count of 1 to 4 capped at that item's stack limit.
                ItemStack source = stacks.get(random.nextInt(stacks.size()));
                int count = Math.min(1 + random.nextInt(4), source.getMaxStackSize());
                stacks.add(new ItemStack(source.getItem(), count));
            }
        } else {
            // Removal always leaves at least one stack: with 2 stacks and a delta of 3, only one
            // is removed.
            int toRemove = Math.min(delta, stacks.size() - 1);
            for (int i = 0; i < toRemove; i++) {
                stacks.remove(random.nextInt(stacks.size()));
            }
        }
        StructureContainers.fisherYates(stacks, random);
        StructureContainers.placeInto(container, stacks, random);
    }
}
