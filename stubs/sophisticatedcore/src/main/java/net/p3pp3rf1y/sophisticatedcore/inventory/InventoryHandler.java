// Stand-in for Sophisticated Core's InventoryHandler: a storage's main slots, saved into the storage's
// stack. After an insert it runs the upgrades that respond to inserts (runOnAfterInsert), after a
// change those that respond to slot changes.
package net.p3pp3rf1y.sophisticatedcore.inventory;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.ItemStackHandler;
import net.p3pp3rf1y.sophisticatedcore.api.ISlotChangeResponseUpgrade;
import net.p3pp3rf1y.sophisticatedcore.api.IStorageWrapper;
import net.p3pp3rf1y.sophisticatedcore.upgrades.IInsertResponseUpgrade;

/**
 * Slot limits are ItemStackHandler's defaults here, so a slot holds at most the stack's own
 * maximum; the library's handler lets stack upgrades raise that limit.
 */
public class InventoryHandler extends ItemStackHandler implements IItemHandlerSimpleInserter {
    protected IStorageWrapper storageWrapper;
    private final Consumer<CompoundTag> saveHandler;
    private final Set<Integer> noSortSlots = new HashSet<>();

    public InventoryHandler(int numberOfInventorySlots, IStorageWrapper storageWrapper, CompoundTag contents, Consumer<CompoundTag> saveHandler) {
        super(numberOfInventorySlots);
        this.storageWrapper = storageWrapper;
        this.saveHandler = saveHandler;
        if (contents != null && contents.contains("Items")) {
            deserializeNBT(contents);
        }
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        ItemStack remaining = super.insertItem(slot, stack, simulate);
        if (remaining.getCount() != stack.getCount()) {
            runOnAfterInsert(slot, simulate, this, storageWrapper);
        }
        return remaining;
    }

    protected void runOnAfterInsert(int slot, boolean simulate, IItemHandlerSimpleInserter handler, IStorageWrapper storageWrapper) {
        if (!simulate) {
            storageWrapper.getUpgradeHandler().getWrappersThatImplement(IInsertResponseUpgrade.class)
                    .forEach(upgrade -> upgrade.onAfterInsert(handler, slot));
        }
    }

    @Override
    public void setStackInSlot(int slot, ItemStack stack) {
        super.setStackInSlot(slot, stack);
    }

    @Override
    protected void onContentsChanged(int slot) {
        saveHandler.accept(serializeNBT());
        storageWrapper.getUpgradeHandler().getWrappersThatImplement(ISlotChangeResponseUpgrade.class)
                .forEach(upgrade -> upgrade.onSlotChange(this, slot));
    }

    public Set<Integer> getNoSortSlots() {
        return noSortSlots;
    }
}
