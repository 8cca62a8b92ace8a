/*
 * Client entry point: loads the config first, so CONFIG is set before renderHud is registered to
 * draw on each HUD frame, then logs the chosen style.
 */
package cn.ixvemex.generated.mod6848baf7;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 副手物品耐久度 HUD 模组入口（纯客户端）。
 */
public class OffhandDurabilityMod implements ClientModInitializer {

	/**
	 * Also names the config subfolder.
	 */
	public static final String MOD_ID = "mod_6848baf7";
	public static final Logger LOGGER = LoggerFactory.getLogger("OffhandDurability");

	@Override
	public void onInitializeClient() {
		OhdConfig.load();
		HudRenderCallback.EVENT.register(DurabilityRenderer::renderHud);
		LOGGER.info("Off-hand durability HUD initialized (style={})", OhdConfig.CONFIG.style);
	}
}
