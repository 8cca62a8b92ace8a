/*
 * Mod entry point that defines the client config, three shared collections and the network
 * channel. Its constructor reflectively starts the upgrade module, then the Curios integration
 * only if that succeeded, then client setup. Static initializers run in source order before the
 * constructor, so the channel already holds message ids 0 and 1 when PlusUpgradeBootstrap adds id
 * 2. A missing optional dependency produces a warning, not a load failure.
 */
package cn.ixvemex.generated.sophisticatedplus;

import cn.ixvemex.generated.sophisticatedplus.client.ClientSetup;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 模组入口：日志、客户端配置、网络通道注册，并引导升级模块。
 *
 * <p>配置：{@code hideBackpackButtons}（隐藏精妙背包的搜索/整理/整理模式按钮）。
 * 网络通道：协议版本宽容（{@code acceptMissingOr}），对端未装本模组时也可连接。</p>
 */
@Mod(GeneratedMod.MOD_ID)
public final class GeneratedMod {
	public static final String MOD_ID = "sophisticated_plus";
	public static final Gson JSON = new GsonBuilder().setPrettyPrinting().create();
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	public static final ForgeConfigSpec CLIENT_SPEC;
	public static final ForgeConfigSpec.BooleanValue HIDE_BACKPACK_BUTTONS;
	public static final List<String> CREATIVE_ORDER;
	public static final Set<String> CREATIVE_ORDER_IDS;
	public static final Map<String, List<String>> CREATIVE_TAB_ITEMS;

	static {
		ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
		HIDE_BACKPACK_BUTTONS = builder
				.comment("隐藏精妙背包界面的搜索、整理和整理模式按钮")
				.define("hideBackpackButtons", false);
		CLIENT_SPEC = builder.build();
		// The collections are synchronized views, so each single call on them is serialized.
		// Iterating over them still requires holding the wrapper's lock.
		CREATIVE_ORDER = Collections.synchronizedList(new ArrayList<>());
		CREATIVE_ORDER_IDS = Collections.synchronizedSet(new HashSet<>());
		CREATIVE_TAB_ITEMS = Collections.synchronizedMap(new LinkedHashMap<>());
	}

	public GeneratedMod() {
		LOGGER.info("sophisticated_plus 构造开始：dist={}", FMLEnvironment.dist);
		boolean upgradesLoaded = false;
		try {
			// The bootstrap is loaded by name, so its references to the backpack libraries never
			// link from this class. An exception thrown by init arrives wrapped in
			// InvocationTargetException, a ReflectiveOperationException, so it is caught below
			// just like a missing class.
			Class<?> bootstrap = Class.forName("cn.ixvemex.generated.sophisticatedplus.PlusUpgradeBootstrap");
			bootstrap.getMethod("init", IEventBus.class)
					.invoke(null, FMLJavaModLoadingContext.get().getModEventBus());
			upgradesLoaded = true;
			LOGGER.info("sophisticated_plus 升级模块引导完成");
		} catch (ReflectiveOperationException | LinkageError e) {
			LOGGER.warn("sophisticated_plus 升级模块未启用（未找到精妙背包核心依赖）", e);
		}
		// Curios 为可选联动：升级模块未就绪或未装 Curios 时跳过。
		if (upgradesLoaded && ModList.get().isLoaded("curios")) {
			try {
				Class.forName("cn.ixvemex.generated.sophisticatedplus.compat.CuriosBackpackIntegration")
						.getMethod("init").invoke(null);
				LOGGER.info("sophisticated_plus: Curios 背包槽联动已启用");
			} catch (ReflectiveOperationException | LinkageError e) {
				LOGGER.warn("sophisticated_plus: Curios 背包槽联动未能启用", e);
			}
		}
		// The serializable lambda passed through DistExecutor means ClientSetup is touched only on
		// the client.
		DistExecutor.safeRunWhenOn(Dist.CLIENT,
				() -> (DistExecutor.SafeRunnable & Serializable) () -> ClientSetup.onModConstruct());
		LOGGER.info("sophisticated_plus 构造完成");
	}

	/**
	 * Both directions accept a peer that reports version "1" or lacks the channel altogether.
	 */
	public static final SimpleChannel NETWORK = NetworkRegistry.newSimpleChannel(
			new ResourceLocation(MOD_ID, "network"),
			() -> "1",
			NetworkRegistry.acceptMissingOr("1"),
			NetworkRegistry.acceptMissingOr("1"));

	static {
		int id = 0;
		// The counter assigns ids 0 and 1 in this order. A third registration here would take id
		// 2, which PlusUpgradeBootstrap already passes explicitly.
		NETWORK.registerMessage(id++, CreativeSortMessage.class, CreativeSortMessage::encode,
				CreativeSortMessage::decode, CreativeSortMessage::handle);
		NETWORK.registerMessage(id++, CreativeSortNackMessage.class, CreativeSortNackMessage::encode,
				CreativeSortNackMessage::decode, CreativeSortNackMessage::handle);
	}
}
