// Stand-in for Sophisticated Core's UpgradeGuiManager: the settings tab factory of each upgrade container type.
package net.p3pp3rf1y.sophisticatedcore.client.gui;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import net.p3pp3rf1y.sophisticatedcore.client.gui.utils.Position;
import net.p3pp3rf1y.sophisticatedcore.common.gui.UpgradeContainerBase;
import net.p3pp3rf1y.sophisticatedcore.common.gui.UpgradeContainerType;
import net.p3pp3rf1y.sophisticatedcore.upgrades.IUpgradeWrapper;

public final class UpgradeGuiManager {
    private static final Map<UpgradeContainerType<?, ?>, ITabFactory<?, ?>> TABS = new HashMap<>();

    private UpgradeGuiManager() {
    }

    public static <W extends IUpgradeWrapper, C extends UpgradeContainerBase<W, C>> void registerTab(
            UpgradeContainerType<W, C> containerType, ITabFactory<C, ?> tabFactory) {
        TABS.put(containerType, tabFactory);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Optional<UpgradeSettingsTab<?>> getTab(UpgradeContainerBase<?, ?> container, Position position, StorageScreenBase<?> screen) {
        ITabFactory factory = TABS.get(container.getType());
        return factory == null ? Optional.empty() : Optional.of(factory.create(container, position, screen));
    }

    public interface ITabFactory<C extends UpgradeContainerBase<?, ?>, T extends UpgradeSettingsTab<?>> {
        T create(C upgradeContainer, Position position, StorageScreenBase<?> screen);
    }
}
