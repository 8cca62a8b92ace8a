// Stand-in for Minecraft's AbstractContainerMenu: a menu's slots and synced data values on one side;
// the server's menu pushes its data values to the client's copy (the synchronizer stands in for the
// container data packets).
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final net.minecraft.core.NonNullList<Slot> slots = net.minecraft.core.NonNullList.create();
    private final List<DataSlot> dataSlots = new ArrayList<>();
    public final int containerId;
    private final MenuType<?> menuType;
    /** Where the server's menu sends its data values (index, value); null for no client. */
    public BiConsumer<Integer, Integer> synchronizer;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        return menuType;
    }

    protected static void checkContainerSize(Container container, int minSize) {
        if (container.getContainerSize() < minSize) {
            throw new IllegalArgumentException("Container size " + container.getContainerSize() + " is smaller than expected " + minSize);
        }
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    protected DataSlot addDataSlot(DataSlot dataSlot) {
        dataSlots.add(dataSlot);
        return dataSlot;
    }

    /** Each value of the data as a data slot. */
    protected void addDataSlots(ContainerData data) {
        for (int i = 0; i < data.getCount(); i++) {
            addDataSlot(DataSlot.forContainer(data, i));
        }
    }

    public boolean isValidSlotIndex(int index) {
        return index == -1 || index == -999 || index < slots.size();
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    /** A client's copy takes a data value the server sent. */
    public void setData(int index, int value) {
        dataSlots.get(index).set(value);
    }

    /** Sends every data value to the client's copy. */
    public void broadcastChanges() {
        if (synchronizer != null) {
            // All values go out on every call, even with remote updates suppressed; Minecraft
            // sends only changed ones, none while suppressed, and slots too.
            for (int i = 0; i < dataSlots.size(); i++) {
                synchronizer.accept(i, dataSlots.get(i).get());
            }
        }
    }

    public boolean clickMenuButton(Player player, int id) {
        return false;
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    /** Whether the block the menu was opened at is still that block and the player within 8 blocks of it. */
    protected static boolean stillValid(ContainerLevelAccess access, Player player, net.minecraft.world.level.block.Block block) {
        return access.evaluate((level, pos) -> level.getBlockState(pos).is(block)
                && player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0, true);
    }

    /** Moves the stack into the slots start..end-1: first onto equal stacks, then into the first empty slot. */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        int i = reverse ? end - 1 : start;
        if (stack.isStackable()) {
            while (!stack.isEmpty() && (reverse ? i >= start : i < end)) {
                Slot slot = slots.get(i);
                ItemStack present = slot.getItem();
                if (!present.isEmpty() && ItemStack.isSameItemSameTags(stack, present)) {
                    int total = present.getCount() + stack.getCount();
                    int max = slot.getMaxStackSize(present);
                    if (total <= max) {
                        stack.setCount(0);
                        present.setCount(total);
                        slot.setChanged();
                        moved = true;
                    } else if (present.getCount() < max) {
                        stack.shrink(max - present.getCount());
                        present.setCount(max);
                        slot.setChanged();
                        moved = true;
                    }
                }
                i += reverse ? -1 : 1;
            }
        }
        if (!stack.isEmpty()) {
            for (i = reverse ? end - 1 : start; reverse ? i >= start : i < end; i += reverse ? -1 : 1) {
                Slot slot = slots.get(i);
                if (!slot.hasItem() && slot.mayPlace(stack)) {
                    // Minecraft passes the stack to getMaxStackSize here, so the item's own stack
                    // limit also caps the split.
                    slot.setByPlayer(stack.split(Math.min(stack.getCount(), slot.getMaxStackSize())));
                    slot.setChanged();
                    moved = true;
                    break;
                }
            }
        }
        return moved;
    }

    private ItemStack carried = ItemStack.EMPTY;

    /** The stack the mouse carries in this menu. */
    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        carried = stack;
    }

    private boolean suppressRemoteUpdates;

    /** Holds back the menu's updates to the client (the stand-in sends none; kept as state). */
    public void suppressRemoteUpdates() {
        suppressRemoteUpdates = true;
    }

    public void resumeRemoteUpdates() {
        suppressRemoteUpdates = false;
    }

    /**
     * A click on a slot. PICKUP with the left button: takes the slot's stack onto an empty cursor,
     * puts the carried stack into an empty slot, tops up a stack of the same item, else swaps them;
     * QUICK_MOVE is a shift-click. Other clicks do nothing in the stand-in.
     */
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        if (clickType == ClickType.QUICK_MOVE) {
            shiftClick(player, slotId);
            return;
        }
        if (clickType != ClickType.PICKUP || button != 0 || slotId < 0 || slotId >= slots.size()) {
            return;
        }
        Slot slot = slots.get(slotId);
        ItemStack inSlot = slot.getItem();
        // Unlike Minecraft, no mayPickup or mayPlace check is made, so any slot gives and takes
        // any stack.
        if (carried.isEmpty()) {
            carried = inSlot;
            slot.set(ItemStack.EMPTY);
        } else if (inSlot.isEmpty()) {
            slot.set(carried);
            carried = ItemStack.EMPTY;
        } else if (ItemStack.isSameItemSameTags(inSlot, carried)) {
            int moved = Math.min(carried.getCount(), slot.getMaxStackSize(inSlot) - inSlot.getCount());
            ItemStack topped = inSlot.copyWithCount(inSlot.getCount() + moved);
            carried = carried.copyWithCount(carried.getCount() - moved);
            slot.set(topped);
        } else {
            slot.set(carried);
            carried = inSlot;
        }
        slot.setChanged();
    }

    /** A shift-click on the slot: moves stacks out of it, as the game repeats quickMoveStack until it returns empty. */
    public void shiftClick(Player player, int index) {
        for (ItemStack moved = quickMoveStack(player, index); !moved.isEmpty() && ItemStack.isSameItem(slots.get(index).getItem(), moved);) {
            moved = quickMoveStack(player, index);
        }
    }

    /** A container of the menu changed (the game sends the slots; the stand-in's are read directly). */
    public void slotsChanged(net.minecraft.world.Container container) {
    }

    /** Gives the container's items back to the player (into the inventory, or at the feet when full). */
    protected void clearContainer(Player player, net.minecraft.world.Container container) {
        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            net.minecraft.world.item.ItemStack stack = container.removeItemNoUpdate(slot);
            if (!stack.isEmpty()) {
                // Always returned to the inventory here; Minecraft drops the items instead when
                // the player is dead or has disconnected.
                player.getInventory().placeItemBackInInventory(stack);
            }
        }
    }

    /** The menu closes for this player (carried items are the engine's). */
    public void removed(Player player) {
    }

    private int stateId;

    /** Counts the menu's state on: the client takes slot updates of the newer state. */
    public int incrementStateId() {
        stateId = stateId + 1 & 32767;
        return stateId;
    }

    /** What the client is known to hold in the slot (the stand-in's client reads the menu itself, so nothing is kept). */
    public void setRemoteSlot(int slot, ItemStack stack) {
    }

    /** Sends the client the whole menu again (its client reads the menu itself). */
    public void sendAllDataToRemote() {
        broadcastChanges();
    }
}
