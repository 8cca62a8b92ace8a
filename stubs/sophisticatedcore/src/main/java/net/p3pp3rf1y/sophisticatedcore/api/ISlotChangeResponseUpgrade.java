// Stand-in for Sophisticated Core's ISlotChangeResponseUpgrade: an upgrade told when a storage slot changes.
package net.p3pp3rf1y.sophisticatedcore.api;

import net.minecraftforge.items.IItemHandler;

public interface ISlotChangeResponseUpgrade {
    void onSlotChange(IItemHandler inventoryHandler, int slot);
}
