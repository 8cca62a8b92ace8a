/*
 * Registers a settings-tab factory with UpgradeGuiManager for each of three upgrade container
 * types, so the GUI can build the matching tab for an upgrade. The extraction and storage upgrades
 * both get a PlusFilteredUpgradeTab with their own translated title and tooltip, a filter
 * slots-per-row count from their config section, and the backpack contents-filter toggle. The
 * auto-crafting upgrade gets an AutoCraftingUpgradeTab, which takes only the title and tooltip.
 */
package cn.ixvemex.generated.sophisticatedplus.client;

import cn.ixvemex.generated.sophisticatedplus.PlusConfig;
import cn.ixvemex.generated.sophisticatedplus.PlusRegistration;

import net.minecraft.network.chat.Component;
import net.p3pp3rf1y.sophisticatedbackpacks.client.gui.SBPButtonDefinitions;
import net.p3pp3rf1y.sophisticatedcore.client.gui.UpgradeGuiManager;
import net.p3pp3rf1y.sophisticatedcore.upgrades.ContentsFilteredUpgradeContainer;

/**
 * 客户端升级 GUI 标签页注册：为提取、存储、自动合成三个升级登记各自的设置标签页。
 */
public final class PlusClientRegistration {

    /**
     * Only static members are used, so the class is never instantiated.
     */
    private PlusClientRegistration() {}

    /** 向 UpgradeGuiManager 注册三个升级容器类型对应的标签页工厂。 */
    public static void registerTabs() {
        // The config value is read inside the lambda, so each newly built tab uses the current
        // slotsInRow setting rather than a value captured at registration. The cast throws
        // ClassCastException if this type's container is not a ContentsFilteredUpgradeContainer.
        UpgradeGuiManager.registerTab(PlusRegistration.EXTRACTION_CONTAINER_TYPE,
                (upgradeContainer, position, screen) ->
                        new PlusFilteredUpgradeTab<>((ContentsFilteredUpgradeContainer) upgradeContainer,
                                position, screen,
                                Component.m_237115_("upgrade.sophisticated_plus.extraction_upgrade"),
                                Component.m_237115_("upgrade.sophisticated_plus.extraction_upgrade.tooltip"),
                                PlusConfig.EXTRACTION.slotsInRow.get(),
                                SBPButtonDefinitions.BACKPACK_CONTENTS_FILTER_TYPE));

        // Same shape as the extraction tab; only the container type, translation keys and the
        // STORAGE config section differ.
        UpgradeGuiManager.registerTab(PlusRegistration.STORAGE_CONTAINER_TYPE,
                (upgradeContainer, position, screen) ->
                        new PlusFilteredUpgradeTab<>((ContentsFilteredUpgradeContainer) upgradeContainer,
                                position, screen,
                                Component.m_237115_("upgrade.sophisticated_plus.storage_upgrade"),
                                Component.m_237115_("upgrade.sophisticated_plus.storage_upgrade.tooltip"),
                                PlusConfig.STORAGE.slotsInRow.get(),
                                SBPButtonDefinitions.BACKPACK_CONTENTS_FILTER_TYPE));

        // No cast, filter button or row width here, because this tab builds its own layout from
        // the raw container.
        UpgradeGuiManager.registerTab(PlusRegistration.AUTO_CRAFTING_CONTAINER_TYPE,
                (upgradeContainer, position, screen) ->
                        new AutoCraftingUpgradeTab(upgradeContainer, position,
                                screen,
                                Component.m_237115_("upgrade.sophisticated_plus.auto_crafting_upgrade"),
                                Component.m_237115_("upgrade.sophisticated_plus.auto_crafting_upgrade.tooltip")));
    }
}
