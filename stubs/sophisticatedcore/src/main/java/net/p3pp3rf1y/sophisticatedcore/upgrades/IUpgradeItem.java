// Stand-in for Sophisticated Core's IUpgradeItem: an item that goes into a storage's upgrade slots.
package net.p3pp3rf1y.sophisticatedcore.upgrades;

import java.util.List;

public interface IUpgradeItem<T extends IUpgradeWrapper> {
    UpgradeType<T> getType();

    List<UpgradeConflictDefinition> getUpgradeConflicts();

    /** Upgrades that may not be installed beside this one. */
    record UpgradeConflictDefinition(java.util.function.Predicate<net.minecraft.world.item.Item> isConflictingItem, int maxConflictingAllowed, net.minecraft.network.chat.Component errorMessage) {
    }
}
