/*
 * Builds the server config spec with one filtered-upgrade section for the extraction upgrade and
 * one for the storage upgrade. PlusItems reads the filter slot counts from these sections.
 */
package cn.ixvemex.generated.sophisticatedplus;

import net.minecraftforge.common.ForgeConfigSpec;
import net.p3pp3rf1y.sophisticatedcore.upgrades.FilteredUpgradeConfig;

/**
 * 提取/存储升级的筛选槽配置（{@code extractionUpgrade}/{@code storageUpgrade} 配置节）。
 */
public final class PlusConfig {

	/** 模组服务器配置。 */
	public static final ForgeConfigSpec SERVER_SPEC;

	public static final FilteredUpgradeConfig EXTRACTION;
	public static final FilteredUpgradeConfig STORAGE;

	static {
		ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
		EXTRACTION = new FilteredUpgradeConfig(builder, "Extraction Upgrade", "extractionUpgrade", 16, 4);
		STORAGE = new FilteredUpgradeConfig(builder, "Storage Upgrade", "storageUpgrade", 16, 4);
		// build comes after both sections are defined on the builder, so the finished spec
		// contains both of them.
		SERVER_SPEC = builder.build();
	}

	private PlusConfig() {
	}
}
