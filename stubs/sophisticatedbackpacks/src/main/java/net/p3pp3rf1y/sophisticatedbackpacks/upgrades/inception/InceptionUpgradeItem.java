// Stand-in for Sophisticated Backpacks' InceptionUpgradeItem: lets a backpack hold other backpacks.
package net.p3pp3rf1y.sophisticatedbackpacks.upgrades.inception;

import java.util.function.Consumer;
import net.minecraft.world.item.ItemStack;
import net.p3pp3rf1y.sophisticatedbackpacks.Config;
import net.p3pp3rf1y.sophisticatedcore.api.IStorageWrapper;
import net.p3pp3rf1y.sophisticatedcore.upgrades.UpgradeItemBase;
import net.p3pp3rf1y.sophisticatedcore.upgrades.UpgradeType;
import net.p3pp3rf1y.sophisticatedcore.upgrades.UpgradeWrapperBase;

public class InceptionUpgradeItem extends UpgradeItemBase<InceptionUpgradeItem.Wrapper> {
    public static final UpgradeType<Wrapper> TYPE = new UpgradeType<>(Wrapper::new);

    public InceptionUpgradeItem() {
        super(Config.SERVER.maxUpgradesPerStorage);
    }

    @Override
    public UpgradeType<Wrapper> getType() {
        return TYPE;
    }

    /**
     * The wrapper adds no behaviour in this stub, unlike Sophisticated Backpacks, where it gives
     * the outer backpack access to its inner backpacks' contents and upgrades.
     */
    public static class Wrapper extends UpgradeWrapperBase<Wrapper, InceptionUpgradeItem> {
        public Wrapper(IStorageWrapper storageWrapper, ItemStack upgrade, Consumer<ItemStack> upgradeSaveHandler) {
            super(storageWrapper, upgrade, upgradeSaveHandler);
        }
    }
}
