// Stand-in for Sophisticated Core's UpgradeWrapperBase: an upgrade stack in a storage; changes to the
// stack are saved through the save handler (into the storage's upgrade slot).
package net.p3pp3rf1y.sophisticatedcore.upgrades;

import java.util.function.Consumer;
import net.minecraft.world.item.ItemStack;
import net.p3pp3rf1y.sophisticatedcore.api.IStorageWrapper;

public abstract class UpgradeWrapperBase<W extends IUpgradeWrapper, T extends UpgradeItemBase<W>> implements IUpgradeWrapper {
    protected final IStorageWrapper storageWrapper;
    protected final ItemStack upgrade;
    protected final Consumer<ItemStack> upgradeSaveHandler;

    protected UpgradeWrapperBase(IStorageWrapper storageWrapper, ItemStack upgrade, Consumer<ItemStack> upgradeSaveHandler) {
        this.storageWrapper = storageWrapper;
        this.upgrade = upgrade;
        this.upgradeSaveHandler = upgradeSaveHandler;
    }

    protected void save() {
        upgradeSaveHandler.accept(upgrade);
    }

    public ItemStack getUpgradeStack() {
        return upgrade;
    }

    @Override
    public boolean isEnabled() {
        return !upgrade.hasTag() || !upgrade.getTag().contains("enabled") || upgrade.getTag().getBoolean("enabled");
    }
}
