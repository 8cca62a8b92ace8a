// Stand-in for Minecraft's StackedContents: counts of the items a recipe book may craft from, by item.
package net.minecraft.world.entity.player;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class StackedContents {
    private final Map<Item, Integer> contents = new HashMap<>();

    /** Counts a plain stack (one without damage, enchantments or a name). */
    public void accountSimpleStack(ItemStack stack) {
        if (!stack.isEmpty() && !stack.isDamaged() && !stack.isEnchanted() && !stack.has(net.minecraft.core.component.DataComponents.CUSTOM_NAME)) {
            accountStack(stack);
        }
    }

    public void accountStack(ItemStack stack) {
        if (!stack.isEmpty()) {
            contents.merge(stack.getItem(), stack.getCount(), Integer::sum);
        }
    }

    public int count(Item item) {
        return contents.getOrDefault(item, 0);
    }

    public void clear() {
        contents.clear();
    }
}
