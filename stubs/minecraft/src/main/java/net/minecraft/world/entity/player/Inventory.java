// Stand-in for Minecraft's Inventory: a player's 36 main slots, the selected one being the main hand, and
// the off hand's slot; a container, as menus show it.
package net.minecraft.world.entity.player;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    /** The off hand's slot number (after the 36 main slots and 4 armour slots). */
    public static final int SLOT_OFFHAND = 40;
    /** 1.21.5: the 36 slots that are not equipment (hotbar and main inventory). */
    public List<ItemStack> getNonEquipmentItems() {
        return items;
    }

    public final net.minecraft.core.NonNullList<ItemStack> items = net.minecraft.core.NonNullList.withSize(36, ItemStack.EMPTY);
    public final net.minecraft.core.NonNullList<ItemStack> offhand = net.minecraft.core.NonNullList.withSize(1, ItemStack.EMPTY);
    /** The worn armour, feet to head: a view of the player's armour slots. */
    public final net.minecraft.core.NonNullList<ItemStack> armor = net.minecraft.core.NonNullList.wrapping(new java.util.AbstractList<>() {
        private final net.minecraft.world.entity.EquipmentSlot[] slots = {net.minecraft.world.entity.EquipmentSlot.FEET, net.minecraft.world.entity.EquipmentSlot.LEGS,
            net.minecraft.world.entity.EquipmentSlot.CHEST, net.minecraft.world.entity.EquipmentSlot.HEAD};

        @Override
        public ItemStack get(int index) {
            return player.getItemBySlot(slots[index]);
        }

        @Override
        public ItemStack set(int index, ItemStack stack) {
            ItemStack old = get(index);
            player.setItemSlot(slots[index], stack);
            return old;
        }

        @Override
        public int size() {
            return 4;
        }
    }, ItemStack.EMPTY);
    public int selected;
    public final Player player;

    public Inventory(Player player) {
        this.player = player;
    }

    public ItemStack getSelected() {
        return items.get(selected);
    }

    /** The main hand's slot (the later name of the field). */
    public int getSelectedSlot() {
        return selected;
    }

    public void setSelectedSlot(int slot) {
        selected = slot;
    }

    /** The mouse wheel moves the selected hotbar slot one against its direction (up: the slot before), round the nine. */
    public void swapPaint(double direction) {
        selected = Math.floorMod(selected - (int) Math.signum(direction), 9);
    }

    public Component getDisplayName() {
        return Component.translatable("container.inventory");
    }

    @Override
    public int getContainerSize() {
        return items.size();
    }

    @Override
    public boolean isEmpty() {
        return items.stream().allMatch(ItemStack::isEmpty);
    }

    @Override
    public ItemStack getItem(int slot) {
        if (slot >= items.size() && slot < items.size() + armor.size()) {
            return armor.get(slot - items.size()); // 36 to 39: the armour, feet to head, as the game numbers them
        }
        return slot == SLOT_OFFHAND ? offhand.get(0) : items.get(slot);
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        return ContainerHelper.removeItem(items, slot, amount);
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        return items.set(slot, ItemStack.EMPTY);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot >= items.size() && slot < items.size() + armor.size()) {
            armor.set(slot - items.size(), stack);
            return;
        }
        if (slot == SLOT_OFFHAND) {
            offhand.set(0, stack);
            return;
        }
        items.set(slot, stack);
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    @Override
    public void clearContent() {
        java.util.Collections.fill(items, ItemStack.EMPTY);
    }

    /** Puts the stack in: onto stacks of the same item and tag, then into empty slots; true when any went in. */
    public boolean add(ItemStack stack) {
        int before = stack.getCount();
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            ItemStack slot = items.get(i);
            if (!slot.isEmpty() && slot.is(stack.getItem()) && Objects.equals(slot.getTag(), stack.getTag())) {
                int moved = Math.min(stack.getCount(), slot.getItem().getMaxStackSize() - slot.getCount());
                if (moved > 0) {
                    slot.grow(moved);
                    stack.shrink(moved);
                }
            }
        }
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            if (items.get(i).isEmpty()) {
                items.set(i, stack.copy());
                stack.setCount(0);
            }
        }
        return stack.getCount() < before;
    }

    /** Marks the inventory changed (to be saved and sent); the stand-in keeps it in place, so nothing is due. */
    @Override
    public void setChanged() {
    }

    /** Whether an item the player carries (its slots, armour, off hand) matches. */
    /** Whether any slot holds that item. */
    public boolean contains(ItemStack stack) {
        return contains(s -> !s.isEmpty() && s.is(stack.getItem()));
    }

    public boolean contains(Predicate<ItemStack> predicate) {
        for (ItemStack stack : items) {
            if (predicate.test(stack)) {
                return true;
            }
        }
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (predicate.test(player.getItemBySlot(slot))) {
                return true;
            }
        }
        return false;
    }

    /** Adds the stack, or drops what does not fit at the player (part 099). */
    public void placeItemBackInInventory(ItemStack stack) {
        if (!add(stack) && !stack.isEmpty()) {
            player.drop(stack, false);
        }
    }

    /** The first empty slot of the main inventory, -1 when full. */
    public int getFreeSlot() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isEmpty()) {
                return i;
            }
        }
        return -1;
    }

    /** The selected, off-hand (40) or first main slot holding the same item and tag with room left, -1 when none (part 001). */
    public int getSlotWithRemainingSpace(ItemStack stack) {
        if (hasRemainingSpaceForItem(getSelected(), stack)) {
            return selected;
        }
        if (hasRemainingSpaceForItem(offhand.get(0), stack)) {
            return SLOT_OFFHAND;
        }
        for (int i = 0; i < items.size(); i++) {
            if (hasRemainingSpaceForItem(items.get(i), stack)) {
                return i;
            }
        }
        return -1;
    }

    private static boolean hasRemainingSpaceForItem(ItemStack slot, ItemStack stack) {
        return !slot.isEmpty() && ItemStack.isSameItemSameTags(slot, stack) && slot.getCount() < slot.getMaxStackSize();
    }

    /** The worn armour in that slot, 0 feet to 3 head. */
    public ItemStack getArmor(int slot) {
        return armor.get(slot);
    }

    /** Every slot's stack into the list, each with its "Slot" byte (0-35 main, 100-103 armour, 150 off hand). */
    public net.minecraft.nbt.ListTag save(net.minecraft.nbt.ListTag list) {
        for (int i = 0; i < items.size(); i++) {
            saveSlot(list, i, items.get(i));
        }
        for (int i = 0; i < armor.size(); i++) {
            saveSlot(list, 100 + i, armor.get(i));
        }
        for (int i = 0; i < offhand.size(); i++) {
            saveSlot(list, 150 + i, offhand.get(i));
        }
        return list;
    }

    private static void saveSlot(net.minecraft.nbt.ListTag list, int slot, ItemStack stack) {
        if (!stack.isEmpty()) {
            net.minecraft.nbt.CompoundTag tag = new net.minecraft.nbt.CompoundTag();
            tag.putByte("Slot", (byte) slot);
            stack.save(tag);
            list.add(tag);
        }
    }

    /** Empties every slot and fills those the list names. */
    public void load(net.minecraft.nbt.ListTag list) {
        java.util.Collections.fill(items, ItemStack.EMPTY);
        for (int i = 0; i < armor.size(); i++) {
            armor.set(i, ItemStack.EMPTY);
        }
        java.util.Collections.fill(offhand, ItemStack.EMPTY);
        for (int i = 0; i < list.size(); i++) {
            net.minecraft.nbt.CompoundTag tag = list.getCompound(i);
            int slot = tag.getByte("Slot") & 255;
            ItemStack stack = ItemStack.of(tag);
            if (stack.isEmpty()) {
                continue;
            }
            if (slot < items.size()) {
                items.set(slot, stack);
            } else if (slot >= 100 && slot < 100 + armor.size()) {
                armor.set(slot - 100, stack);
            } else if (slot >= 150 && slot < 150 + offhand.size()) {
                offhand.set(slot - 150, stack);
            }
        }
    }
    // part 090 (nether army)
    /** How many of the item it holds in all. */
    public int countItem(net.minecraft.world.item.Item item) {
        int count = 0;
        for (int slot = 0; slot < getContainerSize(); slot++) {
            ItemStack stack = getItem(slot);
            if (stack.is(item)) {
                count += stack.getCount();
            }
        }
        return count;
    }


    /** Takes that very stack out of the inventory (main, armour or offhand). */
    public void removeItem(ItemStack stack) {
        for (java.util.List<ItemStack> compartment : java.util.List.of(items, armor, offhand)) {
            for (int i = 0; i < compartment.size(); i++) {
                if (compartment.get(i) == stack) {
                    compartment.set(i, ItemStack.EMPTY);
                    return;
                }
            }
        }
    }

    /**
     * Takes up to max items the test accepts out of the inventory, the carried stack and the other container
     * (max 0: only counts, -1: no limit); returns how many it took (or counted).
     */
    public int clearOrCountMatchingItems(java.util.function.Predicate<ItemStack> test, int max, net.minecraft.world.Container other) {
        int taken = 0;
        boolean countOnly = max == 0;
        taken += clearOrCount(items, test, max, countOnly, taken);
        taken += clearOrCount(armor, test, max, countOnly, taken);
        taken += clearOrCount(offhand, test, max, countOnly, taken);
        ItemStack carried = player.containerMenu == null ? ItemStack.EMPTY : player.containerMenu.getCarried();
        taken += clearOrCount(java.util.Collections.singletonList(carried), test, max, countOnly, taken);
        if (other != null) {
            java.util.List<ItemStack> others = new java.util.ArrayList<>();
            for (int i = 0; i < other.getContainerSize(); i++) {
                others.add(other.getItem(i));
            }
            taken += clearOrCount(others, test, max, countOnly, taken);
        }
        return taken;
    }

    private static int clearOrCount(java.util.List<ItemStack> stacks, java.util.function.Predicate<ItemStack> test, int max, boolean countOnly, int already) {
        int taken = 0;
        for (int i = 0; i < stacks.size(); i++) {
            ItemStack stack = stacks.get(i);
            if (stack.isEmpty() || !test.test(stack)) {
                continue;
            }
            int amount = max < 0 || countOnly ? stack.getCount() : Math.min(max - already - taken, stack.getCount());
            taken += amount;
            if (!countOnly && amount > 0) {
                stack.shrink(amount);
            }
            if (max > 0 && already + taken >= max) {
                break;
            }
        }
        return taken;
    }
}
