// Stand-in for Minecraft's ContainerHelper: taking from item lists and loading them from NBT.
package net.minecraft.world;

import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

public final class ContainerHelper {
    private ContainerHelper() {
    }

    /** Splits up to that many off the stack in the slot (empty for an empty slot or amount). */
    public static ItemStack removeItem(List<ItemStack> stacks, int slot, int amount) {
        return slot >= 0 && slot < stacks.size() && !stacks.get(slot).isEmpty() && amount > 0 ? stacks.get(slot).split(amount) : ItemStack.EMPTY;
    }

    /** Reads the "Items" list (each stack with its "Slot" byte) into the list. */
    /** Takes the whole stack out of the slot. */
    public static ItemStack takeItem(List<ItemStack> stacks, int slot) {
        if (slot < 0 || slot >= stacks.size()) {
            return ItemStack.EMPTY;
        }
        ItemStack taken = stacks.get(slot);
        stacks.set(slot, ItemStack.EMPTY);
        return taken;
    }

    /** Writes the non-empty stacks, each with its "Slot" byte, as the "Items" list. */
    public static CompoundTag saveAllItems(CompoundTag tag, List<ItemStack> items, net.minecraft.core.HolderLookup.Provider registries) {
        // The registries are ignored here; Minecraft writes each stack with them.
        return saveAllItems(tag, items);
    }

    public static CompoundTag saveAllItems(CompoundTag tag, List<ItemStack> items) {
        ListTag list = new ListTag();
        for (int slot = 0; slot < items.size(); slot++) {
            if (!items.get(slot).isEmpty()) {
                CompoundTag itemTag = new CompoundTag();
                itemTag.putByte("Slot", (byte) slot);
                list.add(items.get(slot).save(itemTag));
            }
        }
        tag.put("Items", list);
        return tag;
    }

    /** Reads the "Items" list (each stack with its "Slot" byte) into the list. */
    public static void loadAllItems(CompoundTag tag, List<ItemStack> items) {
        ListTag list = tag.getList("Items", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag itemTag = list.getCompound(i);
            int slot = itemTag.getByte("Slot") & 255;
            if (slot < items.size()) {
                items.set(slot, ItemStack.of(itemTag));
            }
        }
    }

    /** 1.21's form, with the registries the stacks read their ids from. */
    public static void loadAllItems(CompoundTag tag, List<ItemStack> items, net.minecraft.core.HolderLookup.Provider registries) {
        // The registries are ignored here; Minecraft reads each stack with them.
        loadAllItems(tag, items);
    }
}
