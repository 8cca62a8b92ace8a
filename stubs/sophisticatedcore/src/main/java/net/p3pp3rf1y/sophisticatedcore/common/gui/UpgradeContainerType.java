// Stand-in for Sophisticated Core's UpgradeContainerType: makes an upgrade's part of a storage menu.
package net.p3pp3rf1y.sophisticatedcore.common.gui;

import net.minecraft.world.entity.player.Player;
import net.p3pp3rf1y.sophisticatedcore.upgrades.IUpgradeWrapper;

public class UpgradeContainerType<W extends IUpgradeWrapper, C extends UpgradeContainerBase<W, C>> {
    private final IFactory<W, C> factory;

    public UpgradeContainerType(IFactory<W, C> factory) {
        this.factory = factory;
    }

    public C create(int upgradeContainerId, Player player, W upgradeWrapper) {
        return factory.create(upgradeContainerId, player, upgradeWrapper, this);
    }

    public interface IFactory<W extends IUpgradeWrapper, C extends UpgradeContainerBase<W, C>> {
        C create(int upgradeContainerId, Player player, W upgradeWrapper, UpgradeContainerType<W, C> type);
    }
}
