/*
 * Wraps an extraction upgrade stack so the storage can ask it for a content filter, and it does
 * nothing else. The filter takes its slot count from the upgrade item and reads the storage's
 * inventory handler and memory settings. Each filter change saves the upgrade stack.
 */
package cn.ixvemex.generated.sophisticatedplus.upgrades;

import java.util.function.Consumer;

import net.minecraft.world.item.ItemStack;
import net.p3pp3rf1y.sophisticatedcore.api.IStorageWrapper;
import net.p3pp3rf1y.sophisticatedcore.settings.memory.MemorySettingsCategory;
import net.p3pp3rf1y.sophisticatedcore.upgrades.ContentsFilterLogic;
import net.p3pp3rf1y.sophisticatedcore.upgrades.IContentsFilteredUpgrade;
import net.p3pp3rf1y.sophisticatedcore.upgrades.UpgradeWrapperBase;

/**
 * 「提取升级」的包装：只持有过滤器（槽数取自物品），搬运本身在 {@link NestedTransferLogic}。
 */
public class ExtractionUpgradeWrapper extends UpgradeWrapperBase<ExtractionUpgradeWrapper, ExtractionUpgradeItem>
        implements IContentsFilteredUpgrade {

    /**
     * Built once in the constructor; getFilterLogic hands back this same instance on every call.
     */
    private final ContentsFilterLogic filterLogic;

    public ExtractionUpgradeWrapper(IStorageWrapper storageWrapper, ItemStack upgrade, Consumer<ItemStack> upgradeSaveHandler) {
        super(storageWrapper, upgrade, upgradeSaveHandler);
        // The cast throws unless the stack's item is an ExtractionUpgradeItem. The save callback
        // ignores its argument and persists through the base class's save().
        filterLogic = new ContentsFilterLogic(upgrade, uc -> save(), ((ExtractionUpgradeItem) upgrade.m_41720_()).getFilterSlotCount(),
                storageWrapper::getInventoryHandler, storageWrapper.getSettingsHandler().getTypeCategory(MemorySettingsCategory.class));
    }

    @Override
    public ContentsFilterLogic getFilterLogic() {
        return filterLogic;
    }
}
