// Stand-in for Sophisticated Core's IInsertResponseUpgrade: an upgrade told after items go into the storage.
package net.p3pp3rf1y.sophisticatedcore.upgrades;

import net.p3pp3rf1y.sophisticatedcore.inventory.IItemHandlerSimpleInserter;

public interface IInsertResponseUpgrade {
    void onAfterInsert(IItemHandlerSimpleInserter inventoryHandler, int slot);
}
