// Stand-in for Sophisticated Core's UpgradeItemBase: an upgrade item (stacks to 1).
package net.p3pp3rf1y.sophisticatedcore.upgrades;

import java.util.List;
import net.minecraft.world.item.Item;

public abstract class UpgradeItemBase<T extends IUpgradeWrapper> extends Item implements IUpgradeItem<T> {
    private final IUpgradeCountLimitConfig upgradeTypeLimitConfig;

    protected UpgradeItemBase(IUpgradeCountLimitConfig upgradeTypeLimitConfig) {
        super(new Item.Properties().stacksTo(1));
        this.upgradeTypeLimitConfig = upgradeTypeLimitConfig;
    }

    public IUpgradeCountLimitConfig getUpgradeTypeLimitConfig() {
        return upgradeTypeLimitConfig;
    }

    @Override
    public List<UpgradeConflictDefinition> getUpgradeConflicts() {
        return List.of();
    }
}
