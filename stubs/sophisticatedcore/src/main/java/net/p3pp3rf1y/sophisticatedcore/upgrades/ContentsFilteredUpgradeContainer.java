// Stand-in for Sophisticated Core's ContentsFilteredUpgradeContainer: the menu part of an upgrade with a contents filter.
package net.p3pp3rf1y.sophisticatedcore.upgrades;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.p3pp3rf1y.sophisticatedcore.common.gui.UpgradeContainerBase;
import net.p3pp3rf1y.sophisticatedcore.common.gui.UpgradeContainerType;

public class ContentsFilteredUpgradeContainer<W extends UpgradeWrapperBase<?, ?> & IContentsFilteredUpgrade>
        extends UpgradeContainerBase<W, ContentsFilteredUpgradeContainer<W>> {
    private final ContentsFilterLogicContainer filterLogicContainer;

    public ContentsFilteredUpgradeContainer(Player player, int upgradeContainerId, W upgradeWrapper,
            UpgradeContainerType<W, ContentsFilteredUpgradeContainer<W>> type) {
        super(player, upgradeContainerId, upgradeWrapper, type);
        // The adder is never called, so slots stays empty; the library's filter container adds its
        // filter slots through it.
        filterLogicContainer = new ContentsFilterLogicContainer(upgradeWrapper::getFilterLogic, this, slots::add);
    }

    public ContentsFilterLogicContainer getFilterLogicContainer() {
        return filterLogicContainer;
    }

    @Override
    public void handleMessage(CompoundTag data) {
        filterLogicContainer.handleMessage(data);
    }
}
