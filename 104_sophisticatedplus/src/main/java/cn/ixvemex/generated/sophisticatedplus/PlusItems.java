/*
 * Registers the three upgrade items under this mod's id. Each item is constructed only when the
 * deferred register fires, and it receives the backpack library's per-storage upgrade limit and,
 * where it has filters, a filter slot count source from PlusConfig.
 */
package cn.ixvemex.generated.sophisticatedplus;

import cn.ixvemex.generated.sophisticatedplus.upgrades.AutoCraftingUpgradeItem;
import cn.ixvemex.generated.sophisticatedplus.upgrades.ExtractionUpgradeItem;
import cn.ixvemex.generated.sophisticatedplus.upgrades.StorageUpgradeItem;

import net.minecraft.world.item.Item;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import net.p3pp3rf1y.sophisticatedbackpacks.Config;

/**
 * 模组自有升级物品注册：提取升级、存储升级、自动合成升级。
 *
 * <p>筛选槽数取自 {@link PlusConfig}；升级数量上限复用精妙背包 {@code Config.SERVER.maxUpgradesPerStorage}。</p>
 */
public final class PlusItems {

	public static final DeferredRegister<Item> ITEMS = DeferredRegister
			.create(ForgeRegistries.ITEMS, GeneratedMod.MOD_ID);

	public static final RegistryObject<ExtractionUpgradeItem> EXTRACTION_UPGRADE = ITEMS.register(
			"extraction_upgrade",
			() -> new ExtractionUpgradeItem(PlusConfig.EXTRACTION.filterSlots::get, Config.SERVER.maxUpgradesPerStorage));

	public static final RegistryObject<StorageUpgradeItem> STORAGE_UPGRADE = ITEMS.register(
			"storage_upgrade",
			() -> new StorageUpgradeItem(PlusConfig.STORAGE.filterSlots::get, Config.SERVER.maxUpgradesPerStorage));

	public static final RegistryObject<AutoCraftingUpgradeItem> AUTO_CRAFTING_UPGRADE = ITEMS.register(
			"auto_crafting_upgrade",
			() -> new AutoCraftingUpgradeItem(Config.SERVER.maxUpgradesPerStorage));

	private PlusItems() {
	}
}
