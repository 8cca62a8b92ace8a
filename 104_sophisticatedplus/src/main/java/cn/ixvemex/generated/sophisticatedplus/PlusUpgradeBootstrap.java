/*
 * Registers the upgrade module once its backpack dependencies resolve. It checks four classes by
 * name, then registers the server config, the items and their listeners, message id 2 and, on the
 * client, the key bindings.
 */
package cn.ixvemex.generated.sophisticatedplus;

import cn.ixvemex.generated.sophisticatedplus.client.PlusKeyBindings;
import cn.ixvemex.generated.sophisticatedplus.compat.OpenNthBackpackMessage;

import java.io.Serializable;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/**
 * 升级引导：由 {@code GeneratedMod} 构造期通过反射调用，只在精妙背包依赖可用时完成升级相关注册，
 * 依赖缺失时主模组仍可加载（仅升级功能不启用）。
 */
public final class PlusUpgradeBootstrap {

	private PlusUpgradeBootstrap() {
	}

	/**
	 * 在构造期由 GeneratedMod 通过反射调用；依赖缺失抛 ClassNotFoundException，构造期捕获后仅升级降级。
	 */
	public static void init(IEventBus modBus) throws ClassNotFoundException {
		// 先确认所需的精妙核心/背包类都能加载。
		for (String required : new String[] {
				"net.p3pp3rf1y.sophisticatedcore.upgrades.FilteredUpgradeConfig",
				"net.p3pp3rf1y.sophisticatedcore.common.gui.UpgradeContainerRegistry",
				"net.p3pp3rf1y.sophisticatedbackpacks.Config",
				"net.p3pp3rf1y.sophisticatedbackpacks.backpack.BackpackItem"}) {
			// A missing class throws here before anything is registered, so a failed check leaves
			// nothing half registered.
			Class.forName(required);
		}
		ModLoadingContext.get()
				.registerConfig(ModConfig.Type.SERVER, PlusConfig.SERVER_SPEC);
		PlusRegistration.register(modBus);
		// Id 2 follows ids 0 and 1, which GeneratedMod's static block has already given to the
		// channel.
		GeneratedMod.NETWORK.registerMessage(2, OpenNthBackpackMessage.class, OpenNthBackpackMessage::encode,
				OpenNthBackpackMessage::decode, OpenNthBackpackMessage::handle);
		// 仅客户端：注册快捷键。
		DistExecutor.safeRunWhenOn(Dist.CLIENT,
				() -> (DistExecutor.SafeRunnable & Serializable)
						() -> PlusKeyBindings.init(
								FMLJavaModLoadingContext.get().getModEventBus()));
	}
}
