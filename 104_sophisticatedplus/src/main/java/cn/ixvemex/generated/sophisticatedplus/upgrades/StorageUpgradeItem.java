/*
 * Defines the storage upgrade item, which creates its wrappers through the shared TYPE and reads
 * its filter slot count from a supplier on each request.
 */
package cn.ixvemex.generated.sophisticatedplus.upgrades;

import java.util.List;
import java.util.function.IntSupplier;

import net.p3pp3rf1y.sophisticatedcore.upgrades.IUpgradeCountLimitConfig;
import net.p3pp3rf1y.sophisticatedcore.upgrades.IUpgradeItem;
import net.p3pp3rf1y.sophisticatedcore.upgrades.UpgradeItemBase;
import net.p3pp3rf1y.sophisticatedcore.upgrades.UpgradeType;

/**
 * 「仓库升级」物品：过滤槽数量由外部提供，不与其他升级冲突。
 */
public class StorageUpgradeItem extends UpgradeItemBase<StorageUpgradeWrapper> {

    /**
     * A single static type shared by every instance, which builds a StorageUpgradeWrapper for each
     * installed stack.
     */
    public static final UpgradeType<StorageUpgradeWrapper> TYPE = new UpgradeType<>(StorageUpgradeWrapper::new);

    /**
     * Read again on every getFilterSlotCount call rather than cached.
     */
    private final IntSupplier filterSlotCount;

    public StorageUpgradeItem(IntSupplier filterSlotCount, IUpgradeCountLimitConfig upgradeTypeLimitConfig) {
        super(upgradeTypeLimitConfig);
        this.filterSlotCount = filterSlotCount;
    }

    public int getFilterSlotCount() {
        return filterSlotCount.getAsInt();
    }

    @Override
    public UpgradeType<StorageUpgradeWrapper> getType() {
        return TYPE;
    }

    @Override
    public List<IUpgradeItem.UpgradeConflictDefinition> getUpgradeConflicts() {
        // An empty list, so this upgrade declares no conflict with any other upgrade.
        return List.of();
    }
}
