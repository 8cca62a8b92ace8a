// Stand-in for Sophisticated Core's CraftingUpgradeWrapper: the crafting upgrade's 3x3 grid, kept in the upgrade's stack.
package net.p3pp3rf1y.sophisticatedcore.upgrades.crafting;

import java.util.function.Consumer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.ItemStackHandler;
import net.p3pp3rf1y.sophisticatedcore.api.IStorageWrapper;
import net.p3pp3rf1y.sophisticatedcore.upgrades.UpgradeWrapperBase;

public class CraftingUpgradeWrapper extends UpgradeWrapperBase<CraftingUpgradeWrapper, CraftingUpgradeItem> {
    private final ItemStackHandler inventory;

    public CraftingUpgradeWrapper(IStorageWrapper storageWrapper, ItemStack upgrade, Consumer<ItemStack> upgradeSaveHandler) {
        super(storageWrapper, upgrade, upgradeSaveHandler);
        inventory = new ItemStackHandler(9) {
            @Override
            protected void onContentsChanged(int slot) {
                upgrade.getOrCreateTag().put("craftingInventory", serializeNBT());
                save();
            }
        };
        if (upgrade.hasTag() && upgrade.getTag().contains("craftingInventory")) {
            inventory.deserializeNBT(upgrade.getTag().getCompound("craftingInventory"));
        }
    }

    public ItemStackHandler getInventory() {
        return inventory;
    }
}
