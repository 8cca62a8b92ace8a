// Stand-in for Sophisticated Core's StorageContainerMenuBase: a storage's menu: its storage slots
// first, then its upgrade slots, then the player's 36 inventory slots; each installed upgrade with a
// registered container type gets its part (by upgrade slot). Shift-clicking moves upgrades from the
// player's inventory into upgrade slots, other stacks into the storage, and the storage's back.
package net.p3pp3rf1y.sophisticatedcore.common.gui;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.p3pp3rf1y.sophisticatedcore.api.IStorageWrapper;
import net.p3pp3rf1y.sophisticatedcore.inventory.ItemHandlerContainer;
import net.p3pp3rf1y.sophisticatedcore.upgrades.IUpgradeItem;
import net.p3pp3rf1y.sophisticatedcore.upgrades.IUpgradeWrapper;

public abstract class StorageContainerMenuBase<S extends IStorageWrapper> extends AbstractContainerMenu {
    protected final Player player;
    protected final S storageWrapper;
    private final int storageSlots;
    private final int upgradeSlots;
    private final Map<Integer, UpgradeContainerBase<?, ?>> upgradeContainers = new LinkedHashMap<>();
    private SortBy sortBy = SortBy.NAME;

    protected StorageContainerMenuBase(MenuType<?> menuType, int containerId, Player player, S storageWrapper) {
        super(menuType, containerId);
        this.player = player;
        this.storageWrapper = storageWrapper;
        storageSlots = storageWrapper.getInventoryHandler().getSlots();
        upgradeSlots = storageWrapper.getUpgradeHandler().getSlots();
        ItemHandlerContainer storage = new ItemHandlerContainer(storageWrapper.getInventoryHandler());
        for (int slot = 0; slot < storageSlots; slot++) {
            addSlot(new Slot(storage, slot, 8 + slot % 9 * 18, 18 + slot / 9 * 18));
        }
        ItemHandlerContainer upgrades = new ItemHandlerContainer(storageWrapper.getUpgradeHandler());
        for (int slot = 0; slot < upgradeSlots; slot++) {
            addSlot(new Slot(upgrades, slot, -22, 8 + slot * 18) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    return stack.getItem() instanceof IUpgradeItem<?>;
                }
            });
        }
        for (int slot = 0; slot < 36; slot++) {
            addSlot(new Slot(player.getInventory(), slot < 27 ? slot + 9 : slot - 27, 8 + slot % 9 * 18, 140 + slot / 9 * 18));
        }
        List<IUpgradeWrapper> wrappers = storageWrapper.getUpgradeHandler().getSlotWrappers();
        for (int slot = 0, n = 0; slot < upgradeSlots; slot++) {
            ItemStack upgrade = storageWrapper.getUpgradeHandler().getStackInSlot(slot);
            if (upgrade.getItem() instanceof IUpgradeItem<?>) {
                IUpgradeWrapper wrapper = wrappers.get(n++);
                int id = slot;
                UpgradeContainerRegistry.instantiateContainer(player, id, wrapper, BuiltInRegistries.ITEM.getKey(upgrade.getItem()))
                        .ifPresent(part -> upgradeContainers.put(id, part));
            }
        }
    }

    public S getStorageWrapper() {
        return storageWrapper;
    }

    public Map<Integer, UpgradeContainerBase<?, ?>> getUpgradeContainers() {
        return upgradeContainers;
    }

    public int getNumberOfStorageInventorySlots() {
        return storageSlots;
    }

    public int getNumberOfUpgradeSlots() {
        return upgradeSlots;
    }

    /** Menu slots sorting leaves alone: the storage inventory's no-sort slots. */
    public Set<Integer> getNoSortSlotIndexes() {
        return new HashSet<>(storageWrapper.getInventoryHandler().getNoSortSlots());
    }

    public SortBy getSortBy() {
        return sortBy;
    }

    public void setSortBy(SortBy sortBy) {
        this.sortBy = sortBy;
    }

    /** Sorts the storage (the client's sort button asks the server's storage). */
    public void sort() {
        // On the client this stub sorts by finding the player on the integrated server, so sorting
        // reaches a storage only when such a server exists, unlike Sophisticated Core, which sends
        // a sort message to the server.
        Player onServer = player.level().isClientSide
                ? net.minecraft.client.Minecraft.getInstance().getSingleplayerServer().getPlayerList().getPlayer(player.getUUID()) : player;
        if (onServer != null && onServer.containerMenu instanceof StorageContainerMenuBase<?> menu) {
            menu.storageWrapper.sort();
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        ItemStack stack = slot.getItem();
        if (stack.isEmpty()) {
            return ItemStack.EMPTY;
        }
        ItemStack before = stack.copy();
        int playerStart = storageSlots + upgradeSlots;
        if (index >= playerStart) {
            if (!(stack.getItem() instanceof IUpgradeItem<?> && moveItemStackTo(stack, storageSlots, playerStart, false))
                    && !moveItemStackTo(stack, 0, storageSlots, false)) {
                return ItemStack.EMPTY;
            }
        } else if (!moveItemStackTo(stack, playerStart, slots.size(), false)) {
            return ItemStack.EMPTY;
        }
        slot.set(stack.isEmpty() ? ItemStack.EMPTY : stack);
        return before;
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }
}
