/*
 * Shows the player's remaining lives on the client. A global receiver stores the server's synced
 * lives count, HUD visibility and restricted flag, and a HUD callback draws them as a small boxed
 * panel. The state lives in static fields that are written on the client thread and cleared on
 * disconnect. Nothing is drawn until the first sync sets hasServerData. The toggle key never flips
 * visibility locally; it only sends a request, and the server's next sync changes hudVisible.
 */
package cn.ixvemex.generated.simplelive.client;

import cn.ixvemex.generated.simplelive.GeneratedMod;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3675;
import org.lwjgl.glfw.GLFW;

public final class LivesClient implements ClientModInitializer {
	private static final class_1799 RESPAWN_ICON = new class_1799(class_1802.field_8288);
	private static class_304 toggleHudKey;
	private static int lives;
	private static boolean hudVisible = true;
	private static boolean restricted;
	private static boolean hasServerData;

	@Override
	public void onInitializeClient() {
		toggleHudKey = KeyBindingHelper.registerKeyBinding(new class_304(
				"key.simplelive.toggle_hud",
				class_3675.class_307.field_1668,
				GLFW.GLFW_KEY_H,
				"category.simplelive.controls"
		));
		ClientPlayNetworking.registerGlobalReceiver(GeneratedMod.SYNC_LIVES_PACKET, (client, handler, buffer, responseSender) -> {
			// The three values are read in a fixed order, which must match the order the sender
			// writes them.
			int syncedLives = buffer.method_10816();
			boolean syncedHudVisible = buffer.readBoolean();
			boolean syncedRestricted = buffer.readBoolean();
			// The buffer is read in the receiver, but the fields are assigned inside
			// client.execute so the tick and render callbacks see them from the client thread.
			client.execute(() -> {
				lives = syncedLives;
				hudVisible = syncedHudVisible;
				restricted = syncedRestricted;
				hasServerData = true;
			});
		});
		// Resets to defaults so the next server shows nothing until it sends its own sync.
		ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
			lives = 0;
			hudVisible = true;
			restricted = false;
			hasServerData = false;
		});
		ClientTickEvents.END_CLIENT_TICK.register(LivesClient::handleKeys);
		HudRenderCallback.EVENT.register(LivesClient::renderHud);
	}

	private static void handleKeys(class_310 client) {
		// The loop drains every queued press of the key. Presses made before any sync, or while
		// the packet cannot be sent, are dropped rather than kept.
		while (toggleHudKey.method_1436()) {
			if (client.field_1724 != null && hasServerData && ClientPlayNetworking.canSend(GeneratedMod.TOGGLE_HUD_PACKET)) {
				ClientPlayNetworking.send(GeneratedMod.TOGGLE_HUD_PACKET, PacketByteBufs.create());
			}
		}
	}

	private static void renderHud(class_332 context, float tickDelta) {
		class_310 client = class_310.method_1551();
		if (!hasServerData || !hudVisible || client.field_1724 == null || client.field_1690.field_1842) {
			return;
		}

		class_2561 text = class_2561.method_43469("hud.simplelive.remaining", lives);
		int textWidth = client.field_1772.method_27525(text);
		// Red when out of lives, yellow on the last one, green otherwise
		int color = lives <= 0
				? 0xFF5555
				: lives == 1 ? 0xFFFF55 : 0x55FF55;
		int left = 5;
		int top = 5;
		// For example, with 60-pixel text the box spans x 5 to 94 and y 5 to 27.
		int right = left + 29 + textWidth;
		int bottom = top + 22;
		context.method_25294(left, top, right, bottom, 0x99000000);
		context.method_51427(RESPAWN_ICON, left + 3, top + 3);
		context.method_27535(client.field_1772, text, left + 23, top + 7, color);
		// The outline turns red while restricted and is grey otherwise.
		context.method_49601(left, top, right - left, bottom - top, restricted ? 0xFFFF5555 : 0xFF666666);
	}
}
