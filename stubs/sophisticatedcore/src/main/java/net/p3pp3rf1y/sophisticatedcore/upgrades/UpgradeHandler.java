// Stand-in for Sophisticated Core's UpgradeHandler: a storage's upgrade slots, saved into the storage's
// stack, and the wrappers of the upgrades in them, by type.
package net.p3pp3rf1y.sophisticatedcore.upgrades;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.ItemStackHandler;
import net.p3pp3rf1y.sophisticatedcore.api.IStorageWrapper;

public class UpgradeHandler extends ItemStackHandler {
    private final IStorageWrapper storageWrapper;
    private final Consumer<CompoundTag> saveHandler;
    private List<IUpgradeWrapper> wrappers;

    public UpgradeHandler(int numberOfUpgradeSlots, IStorageWrapper storageWrapper, CompoundTag contents, Consumer<CompoundTag> saveHandler) {
        super(numberOfUpgradeSlots);
        this.storageWrapper = storageWrapper;
        this.saveHandler = saveHandler;
        if (contents != null && contents.contains("Items")) {
            deserializeNBT(contents);
        }
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        return stack.isEmpty() || stack.getItem() instanceof IUpgradeItem<?>;
    }

    @Override
    protected void onContentsChanged(int slot) {
        wrappers = null;
        saveHandler.accept(serializeNBT());
    }

    /** The wrappers of the installed upgrades, in slot order. */
    public List<IUpgradeWrapper> getSlotWrappers() {
        if (wrappers == null) {
            wrappers = new ArrayList<>();
            for (int slot = 0; slot < getSlots(); slot++) {
                ItemStack stack = getStackInSlot(slot);
                if (stack.getItem() instanceof IUpgradeItem<?> item) {
                    int upgradeSlot = slot;
                    wrappers.add(item.getType().create(storageWrapper, stack, upgrade -> {
                        stacks.set(upgradeSlot, upgrade);
                        saveHandler.accept(serializeNBT());
                    }));
                }
            }
        }
        return wrappers;
    }

    public <T> List<T> getWrappersThatImplement(Class<T> type) {
        List<T> result = new ArrayList<>();
        for (IUpgradeWrapper wrapper : getSlotWrappers()) {
            if (type.isInstance(wrapper) && wrapper.isEnabled()) {
                result.add(type.cast(wrapper));
            }
        }
        return result;
    }

    /** The upgrades of that type that work on the storage's main inventory (all of them here). */
    public <T> List<T> getWrappersThatImplementFromMainStorage(Class<T> type) {
        return getWrappersThatImplement(type);
    }

    public boolean hasUpgrade(UpgradeType<?> type) {
        for (int slot = 0; slot < getSlots(); slot++) {
            if (getStackInSlot(slot).getItem() instanceof IUpgradeItem<?> item && item.getType() == type) {
                return true;
            }
        }
        return false;
    }
}
