// Stand-in for Minecraft's Inventory: a player's items: 36 main slots, the selected one being the
// main hand, and the equipment slots (the other hand and armour).
package net.minecraft.world.entity.player;

import java.util.AbstractList;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public final List<ItemStack> items;
    public int selected;
    private final Player player;
    private final ItemStack[] slots = new ItemStack[36];

    public Inventory(Player player) {
        this.player = player;
        java.util.Arrays.fill(slots, ItemStack.EMPTY);
        this.items = new AbstractList<>() {
            @Override
            public ItemStack get(int index) {
                return index == selected ? player.getItemInHand(InteractionHand.MAIN_HAND) : slots[index];
            }

            @Override
            public ItemStack set(int index, ItemStack stack) {
                ItemStack previous = get(index);
                if (index == selected) {
                    player.setItemInHand(InteractionHand.MAIN_HAND, stack);
                } else {
                    slots[index] = stack;
                }
                return previous;
            }

            @Override
            public int size() {
                return slots.length;
            }
        };
    }

    public boolean contains(Predicate<ItemStack> predicate) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (predicate.test(player.getItemBySlot(slot))) {
                return true;
            }
        }
        return items.stream().anyMatch(predicate);
    }

    /** Puts the stack into the first slot of the same item with room, else the first empty slot; false when it found none. */
    public boolean add(ItemStack stack) {
        for (int i = 0; i < items.size(); i++) {
            ItemStack slot = items.get(i);
            if (!slot.isEmpty() && slot.getItem() == stack.getItem() && slot.getCount() + stack.getCount() <= slot.getItem().getMaxStackSize()) {
                slot.grow(stack.getCount());
                stack.setCount(0);
                return true;
            }
        }
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isEmpty()) {
                items.set(i, stack.copy());
                stack.setCount(0);
                return true;
            }
        }
        return false;
    }
}
