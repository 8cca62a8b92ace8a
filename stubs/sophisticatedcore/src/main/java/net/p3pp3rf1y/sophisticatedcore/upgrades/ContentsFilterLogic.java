// Stand-in for Sophisticated Core's ContentsFilterLogic: an upgrade's filter, kept in the upgrade's
// stack: its filter stacks, allow or block list (or what the storage holds), and whether durability
// and NBT must match too. An allow list matches only the items in its filter slots.
package net.p3pp3rf1y.sophisticatedcore.upgrades;

import java.util.function.Consumer;
import java.util.function.Supplier;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.ItemStackHandler;
import net.p3pp3rf1y.sophisticatedcore.inventory.InventoryHandler;
import net.p3pp3rf1y.sophisticatedcore.settings.memory.MemorySettingsCategory;

public class ContentsFilterLogic {
    private final ItemStack upgrade;
    private final Consumer<ItemStack> saveHandler;
    private final Supplier<InventoryHandler> getInventoryHandler;
    private final ItemStackHandler filterHandler;

    public ContentsFilterLogic(ItemStack upgrade, Consumer<ItemStack> saveHandler, int filterSlotCount,
            Supplier<InventoryHandler> getInventoryHandler, MemorySettingsCategory memorySettings) {
        this.upgrade = upgrade;
        this.saveHandler = saveHandler;
        this.getInventoryHandler = getInventoryHandler;
        filterHandler = new ItemStackHandler(filterSlotCount) {
            @Override
            protected void onContentsChanged(int slot) {
                tag().put("filters", serializeNBT());
                save();
            }
        };
        if (tag().contains("filters")) {
            filterHandler.deserializeNBT(tag().getCompound("filters"));
            filterHandler.setSize(filterSlotCount);
            filterHandler.deserializeNBT(tag().getCompound("filters"));
        }
    }

    private CompoundTag tag() {
        return upgrade.getOrCreateTag();
    }

    private void save() {
        saveHandler.accept(upgrade);
    }

    public ItemStackHandler getFilterHandler() {
        return filterHandler;
    }

    public ContentsFilterType getFilterType() {
        return tag().contains("filterType") ? ContentsFilterType.valueOf(tag().getString("filterType")) : ContentsFilterType.ALLOW;
    }

    public void setFilterType(ContentsFilterType type) {
        tag().putString("filterType", type.name());
        save();
    }

    public boolean shouldMatchDurability() {
        return tag().getBoolean("matchDurability");
    }

    public void setMatchDurability(boolean matchDurability) {
        tag().putBoolean("matchDurability", matchDurability);
        save();
    }

    public boolean shouldMatchNbt() {
        return tag().getBoolean("matchNbt");
    }

    public void setMatchNbt(boolean matchNbt) {
        tag().putBoolean("matchNbt", matchNbt);
        save();
    }

    public boolean matchesFilter(ItemStack stack) {
        ContentsFilterType type = getFilterType();
        if (type == ContentsFilterType.STORAGE) {
            InventoryHandler inventory = getInventoryHandler.get();
            for (int slot = 0; slot < inventory.getSlots(); slot++) {
                if (matches(inventory.getStackInSlot(slot), stack)) {
                    return true;
                }
            }
            return false;
        }
        boolean inFilter = false;
        for (int slot = 0; slot < filterHandler.getSlots() && !inFilter; slot++) {
            inFilter = matches(filterHandler.getStackInSlot(slot), stack);
        }
        return type == ContentsFilterType.ALLOW ? inFilter : !inFilter;
    }

    /**
     * Compares only the item, then damage and NBT when those toggles are on; the library's filter
     * can also match by mod or by tag.
     */
    private boolean matches(ItemStack filter, ItemStack stack) {
        return !filter.isEmpty() && ItemStack.isSameItem(filter, stack)
                && (!shouldMatchDurability() || filter.getDamageValue() == stack.getDamageValue())
                && (!shouldMatchNbt() || ItemStack.tagMatches(filter, stack));
    }
}
