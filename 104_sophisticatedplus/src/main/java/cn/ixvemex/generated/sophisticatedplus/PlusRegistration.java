/*
 * Wires the upgrades into the backpack library. register adds the item register and two listeners
 * to the mod bus. On the item registry event, each item id is paired with a container type that
 * builds that upgrade's menu, and client tabs are registered on the client only. When the backpack
 * library's main creative tab is built, the three items are added to it.
 */
package cn.ixvemex.generated.sophisticatedplus;

import cn.ixvemex.generated.sophisticatedplus.client.PlusClientRegistration;
import cn.ixvemex.generated.sophisticatedplus.upgrades.AutoCraftingUpgradeContainer;
import cn.ixvemex.generated.sophisticatedplus.upgrades.AutoCraftingUpgradeWrapper;
import cn.ixvemex.generated.sophisticatedplus.upgrades.ExtractionUpgradeWrapper;
import cn.ixvemex.generated.sophisticatedplus.upgrades.StorageUpgradeWrapper;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;
import net.p3pp3rf1y.sophisticatedcore.common.gui.UpgradeContainerRegistry;
import net.p3pp3rf1y.sophisticatedcore.common.gui.UpgradeContainerType;
import net.p3pp3rf1y.sophisticatedcore.upgrades.ContentsFilteredUpgradeContainer;

/**
 * 升级注册编排：把三种升级物品、容器类型与事件监听接到模组事件总线。
 *
 * <p><b>创造栏：</b>监听精妙背包主标签页 {@code sophisticatedbackpacks:main} 的
 * {@link BuildCreativeModeTabContentsEvent}，向其加入 3 个升级物品。</p>
 */
public final class PlusRegistration {

	/**
	 * Each factory receives the container id, player inventory, wrapper and storage context, and
	 * passes them on with the first two swapped, because the container constructors take the
	 * inventory first.
	 */
	public static final UpgradeContainerType<ExtractionUpgradeWrapper, ContentsFilteredUpgradeContainer<ExtractionUpgradeWrapper>> EXTRACTION_CONTAINER_TYPE =
			new UpgradeContainerType<>((containerId, playerInventory, wrapper, storageContext) -> new ContentsFilteredUpgradeContainer<>(playerInventory,
					containerId, wrapper, storageContext));

	public static final UpgradeContainerType<StorageUpgradeWrapper, ContentsFilteredUpgradeContainer<StorageUpgradeWrapper>> STORAGE_CONTAINER_TYPE =
			new UpgradeContainerType<>((containerId, playerInventory, wrapper, storageContext) -> new ContentsFilteredUpgradeContainer<>(playerInventory,
					containerId, wrapper, storageContext));

	public static final UpgradeContainerType<AutoCraftingUpgradeWrapper, AutoCraftingUpgradeContainer> AUTO_CRAFTING_CONTAINER_TYPE =
			new UpgradeContainerType<>((containerId, playerInventory, wrapper, storageContext) ->
					new AutoCraftingUpgradeContainer(playerInventory, containerId,
							wrapper, storageContext));

	/**
	 * The key of every creative tab being built is compared with this one, and only this tab
	 * receives the items.
	 */
	private static final ResourceLocation SB_CREATIVE_TAB = new ResourceLocation("sophisticatedbackpacks", "main");

	private PlusRegistration() {
	}

	/** 由 {@link PlusUpgradeBootstrap#init} 调用；把物品 DeferredRegister 与事件监听接到本模组事件总线。 */
	public static void register(IEventBus modBus) {
		PlusItems.ITEMS.register(modBus);
		modBus.addListener(PlusRegistration::onRegisterEvent);
		modBus.addListener(PlusRegistration::onCreativeTabBuild);
	}

	/** 物品注册阶段按物品 id 注册升级容器类型，并在客户端注册升级标签页。 */
	private static void onRegisterEvent(RegisterEvent event) {
		// RegisterEvent fires once per registry, so checking for the item key registers each
		// container type only once. getId is already known from the register calls, so the item
		// ids are available here.
		if (!event.getRegistryKey().equals(ForgeRegistries.Keys.ITEMS)) return;
		UpgradeContainerRegistry.register(PlusItems.EXTRACTION_UPGRADE.getId(), EXTRACTION_CONTAINER_TYPE);
		UpgradeContainerRegistry.register(PlusItems.STORAGE_UPGRADE.getId(), STORAGE_CONTAINER_TYPE);
		UpgradeContainerRegistry.register(PlusItems.AUTO_CRAFTING_UPGRADE.getId(), AUTO_CRAFTING_CONTAINER_TYPE);
		// unsafeRunWhenOn keeps PlusClientRegistration from being loaded on a dedicated server.
		DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> PlusClientRegistration.registerTabs());
	}

	private static void onCreativeTabBuild(BuildCreativeModeTabContentsEvent event) {
		if (SB_CREATIVE_TAB.equals(event.getTabKey().m_135782_())) {
			// PARENT_AND_SEARCH_TABS makes each upgrade appear both in the backpack tab and in
			// creative search.
			event.m_246267_(new ItemStack(PlusItems.EXTRACTION_UPGRADE.get()),
					CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
			event.m_246267_(new ItemStack(PlusItems.STORAGE_UPGRADE.get()),
					CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
			event.m_246267_(new ItemStack(PlusItems.AUTO_CRAFTING_UPGRADE.get()),
					CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
		}
	}
}
