// Stand-in for Sophisticated Core's ContentsFilterLogicContainer: the menu side of a contents filter.
// The toggles change the filter and send the change to the server's menu; the server's side takes
// them in handleMessage. The filter slots are not in the stand-in's menu.
package net.p3pp3rf1y.sophisticatedcore.upgrades;

import java.util.function.Consumer;
import java.util.function.Supplier;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.inventory.Slot;
import net.p3pp3rf1y.sophisticatedcore.common.gui.UpgradeContainerBase;

public class ContentsFilterLogicContainer {
    private final Supplier<ContentsFilterLogic> filterLogic;
    private final UpgradeContainerBase<?, ?> upgradeContainer;

    public ContentsFilterLogicContainer(Supplier<ContentsFilterLogic> filterLogic, UpgradeContainerBase<?, ?> upgradeContainer, Consumer<Slot> addSlot) {
        this.filterLogic = filterLogic;
        this.upgradeContainer = upgradeContainer;
    }

    public boolean shouldMatchDurability() {
        return filterLogic.get().shouldMatchDurability();
    }

    public void setMatchDurability(boolean matchDurability) {
        filterLogic.get().setMatchDurability(matchDurability);
        upgradeContainer.sendBooleanToServer("matchDurability", matchDurability);
    }

    public boolean shouldMatchNbt() {
        return filterLogic.get().shouldMatchNbt();
    }

    public void setMatchNbt(boolean matchNbt) {
        filterLogic.get().setMatchNbt(matchNbt);
        upgradeContainer.sendBooleanToServer("matchNbt", matchNbt);
    }

    public ContentsFilterType getFilterType() {
        return filterLogic.get().getFilterType();
    }

    public void setFilterType(ContentsFilterType type) {
        filterLogic.get().setFilterType(type);
        CompoundTag data = new CompoundTag();
        data.putString("filterType", type.name());
        upgradeContainer.sendDataToServer(data);
    }

    /** Takes a change the client sent; false when the message is none of the filter's. */
    public boolean handleMessage(CompoundTag data) {
        if (data.contains("matchDurability")) {
            filterLogic.get().setMatchDurability(data.getBoolean("matchDurability"));
        } else if (data.contains("matchNbt")) {
            filterLogic.get().setMatchNbt(data.getBoolean("matchNbt"));
        } else if (data.contains("filterType")) {
            filterLogic.get().setFilterType(ContentsFilterType.valueOf(data.getString("filterType")));
        } else {
            return false;
        }
        return true;
    }
}
