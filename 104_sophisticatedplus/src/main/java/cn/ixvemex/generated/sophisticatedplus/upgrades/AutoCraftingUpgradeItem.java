/*
 * Reuses the crafting upgrade item unchanged, except that its upgrade type creates
 * AutoCraftingUpgradeWrapper instances.
 */
package cn.ixvemex.generated.sophisticatedplus.upgrades;

import net.p3pp3rf1y.sophisticatedcore.upgrades.IUpgradeCountLimitConfig;
import net.p3pp3rf1y.sophisticatedcore.upgrades.UpgradeType;
import net.p3pp3rf1y.sophisticatedcore.upgrades.crafting.CraftingUpgradeItem;
import net.p3pp3rf1y.sophisticatedcore.upgrades.crafting.CraftingUpgradeWrapper;

/**
 * 基于 {@link CraftingUpgradeItem}，仅替换 wrapper 类型。
 */
public class AutoCraftingUpgradeItem extends CraftingUpgradeItem {
    /**
     * Static and shared, so every item instance reports the same type through getType, along with
     * its AutoCraftingUpgradeWrapper::new factory.
     */
    public static final UpgradeType<CraftingUpgradeWrapper> TYPE =
        new UpgradeType<>(AutoCraftingUpgradeWrapper::new);

    public AutoCraftingUpgradeItem(IUpgradeCountLimitConfig upgradeTypeLimitConfig) {
        super(upgradeTypeLimitConfig);
    }

    @Override
    public UpgradeType<CraftingUpgradeWrapper> getType() {
        return TYPE;
    }
}
