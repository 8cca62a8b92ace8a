/*
 * Provides a generic settings tab for content-filtered upgrades, holding one advanced
 * contents-filter control bound to the container's filter logic container. The constructor lets
 * the base tab set its geometry first, then places the control relative to the tab's origin and
 * adds it as a hideable child. When the tab expands, moveSlotsToTab delegates to that control to
 * bring its filter slots into view.
 */
package cn.ixvemex.generated.sophisticatedplus.client;

import net.minecraft.network.chat.Component;
import net.p3pp3rf1y.sophisticatedcore.client.gui.StorageScreenBase;
import net.p3pp3rf1y.sophisticatedcore.client.gui.UpgradeSettingsTab;
import net.p3pp3rf1y.sophisticatedcore.client.gui.controls.ButtonDefinition;
import net.p3pp3rf1y.sophisticatedcore.client.gui.utils.Position;
import net.p3pp3rf1y.sophisticatedcore.upgrades.ContentsFilterControl;
import net.p3pp3rf1y.sophisticatedcore.upgrades.ContentsFilterType;
import net.p3pp3rf1y.sophisticatedcore.upgrades.ContentsFilteredUpgradeContainer;
import net.p3pp3rf1y.sophisticatedcore.upgrades.IContentsFilteredUpgrade;
import net.p3pp3rf1y.sophisticatedcore.upgrades.UpgradeWrapperBase;

/**
 * 带内容过滤的升级通用标签页：只包含一个高级内容过滤控件。
 */
public class PlusFilteredUpgradeTab<W extends UpgradeWrapperBase<?, ?> & IContentsFilteredUpgrade>
        extends UpgradeSettingsTab<ContentsFilteredUpgradeContainer<W>> {

    /**
     * Kept as a field so moveSlotsToTab can reach the control's slots after construction.
     */
    private final ContentsFilterControl filterLogicControl;

    /**
     * slotsInRow sets how many filter slots each row holds; contentsFilterButton defines the
     * toggle used to switch the filter type.
     */
    public PlusFilteredUpgradeTab(ContentsFilteredUpgradeContainer<W> upgradeContainer, Position position,
                                  StorageScreenBase<?> screen, Component tabLabel, Component closedTooltip,
                                  int slotsInRow,
                                  ButtonDefinition.Toggle<ContentsFilterType> contentsFilterButton) {
        // Must run first, because the base tab sets this.x and this.y, which place the control
        // below.
        super(upgradeContainer, position, screen, tabLabel, closedTooltip);
        // 过滤控件放在标签页左上角偏移 (3, 24) 处
        filterLogicControl = addHideableChild(new ContentsFilterControl.Advanced(screen,
                new Position(this.x + 3, this.y + 24), upgradeContainer.getFilterLogicContainer(), slotsInRow, contentsFilterButton));
    }

    /** 标签页展开时把过滤槽位移到可见位置。 */
    protected void moveSlotsToTab() {
        // The control owns the filter slots, so it alone knows their in-view coordinates.
        filterLogicControl.moveSlotsToView();
    }
}
