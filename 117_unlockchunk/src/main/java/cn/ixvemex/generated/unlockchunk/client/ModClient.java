/*
 * Connects the mod's client side to NeoForge's mod event bus. Each custom menu type from
 * ModRegistries is paired with the screen class that draws it, the map key binding is registered,
 * and the coin HUD is added to the vanilla GUI layer stack. The three static handlers run when
 * NeoForge fires the matching registration event, and they share no state.
 */
package cn.ixvemex.generated.unlockchunk.client;

import cn.ixvemex.generated.unlockchunk.ModRegistries;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/**
 * 客户端总线事件：把各个容器与对应屏幕配对注册，并注册按键和 HUD 图层。
 */
@EventBusSubscriber(modid = "unlockchunk", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class ModClient {
	private ModClient() {}

	@SubscribeEvent
	public static void onRegisterScreens(RegisterMenuScreensEvent event) {
		// Each menu type gets one screen factory here; a menu type with no entry would have no
		// screen to open on the client.
		event.register(ModRegistries.COIN_VAULT_MENU.get(),
				(menu, inventory, title) -> new CoinVaultScreen(menu, inventory, title));
		event.register(ModRegistries.ATM_MENU.get(),
				(menu, inventory, title) -> new AtmScreen(menu, inventory, title));
		event.register(ModRegistries.DAILY_SHOP_MENU.get(),
				(menu, inventory, title) -> new DailyShopScreen(menu, inventory, title));
		event.register(ModRegistries.PRICE_TUNER_MENU.get(),
				(menu, inventory, title) -> new PriceTunerScreen(menu, inventory, title));
		event.register(ModRegistries.WHEEL_MENU.get(),
				(menu, inventory, title) -> new WheelScreen(menu, inventory, title));
	}

	@SubscribeEvent
	public static void onRegisterKeys(RegisterKeyMappingsEvent event) {
		event.register(LandMapKey.OPEN_MAP);
	}

	/** 金币 HUD 图层，放在护甲值图层之上。 */
	@SubscribeEvent
	public static void onRegisterLayers(RegisterGuiLayersEvent event) {
		// registerAbove puts the coin layer directly after the armor layer in draw order, so it
		// draws on top of it. The namespaced id must not clash with any other registered layer.
		event.registerAbove(VanillaGuiLayers.ARMOR_LEVEL,
				ResourceLocation.fromNamespaceAndPath("unlockchunk", "coin_hud"),
				CoinHud::render);
	}
}
