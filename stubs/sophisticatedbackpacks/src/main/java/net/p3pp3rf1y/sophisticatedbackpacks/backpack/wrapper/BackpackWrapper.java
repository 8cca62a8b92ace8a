// Stand-in for Sophisticated Backpacks' BackpackWrapper: a backpack's 27 inventory slots and 3 upgrade
// slots, kept in the backpack stack's tag ("contents", "upgrades"). Sorting orders the stacks by the
// menu's sort order (by name) and packs them to the front.
package net.p3pp3rf1y.sophisticatedbackpacks.backpack.wrapper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.p3pp3rf1y.sophisticatedcore.inventory.InventoryHandler;
import net.p3pp3rf1y.sophisticatedcore.settings.SettingsHandler;
import net.p3pp3rf1y.sophisticatedcore.upgrades.UpgradeHandler;

public class BackpackWrapper implements IBackpackWrapper {
    private final ItemStack backpack;
    private final InventoryHandler inventoryHandler;
    private final UpgradeHandler upgradeHandler;
    private final SettingsHandler settingsHandler = new SettingsHandler();

    public BackpackWrapper(ItemStack backpack) {
        this.backpack = backpack;
        // The sizes are fixed here at 27 slots and 3 upgrade slots; Sophisticated Backpacks sizes
        // both by the backpack's tier.
        upgradeHandler = new UpgradeHandler(3, this, backpack.getOrCreateTag().getCompound("upgrades"), tag -> backpack.getOrCreateTag().put("upgrades", tag));
        inventoryHandler = new InventoryHandler(27, this, backpack.getOrCreateTag().getCompound("contents"), tag -> backpack.getOrCreateTag().put("contents", tag));
    }

    @Override
    public ItemStack getBackpack() {
        return backpack;
    }

    @Override
    public InventoryHandler getInventoryHandler() {
        return inventoryHandler;
    }

    @Override
    public UpgradeHandler getUpgradeHandler() {
        return upgradeHandler;
    }

    @Override
    public SettingsHandler getSettingsHandler() {
        return settingsHandler;
    }

    @Override
    public void sort() {
        List<ItemStack> stacks = new ArrayList<>();
        for (int slot = 0; slot < inventoryHandler.getSlots(); slot++) {
            if (!inventoryHandler.getNoSortSlots().contains(slot) && !inventoryHandler.getStackInSlot(slot).isEmpty()) {
                stacks.add(inventoryHandler.getStackInSlot(slot));
            }
        }
        stacks.sort(Comparator.comparing((ItemStack stack) -> stack.getHoverName().getString())
                .thenComparing(stack -> String.valueOf(BuiltInRegistries.ITEM.getKey(stack.getItem()))));
        int next = 0;
        for (int slot = 0; slot < inventoryHandler.getSlots(); slot++) {
            if (!inventoryHandler.getNoSortSlots().contains(slot)) {
                inventoryHandler.setStackInSlot(slot, next < stacks.size() ? stacks.get(next++) : ItemStack.EMPTY);
            }
        }
    }
}
