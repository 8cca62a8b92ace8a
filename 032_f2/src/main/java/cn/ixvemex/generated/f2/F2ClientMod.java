/*
 * Sets up the client side of the mod. It loads the config into a static field that other classes
 * read through config(), prepares AWT on the client thread, registers two key bindings and a
 * screenshot device item, and then starts the background screenshot watcher. Both key bindings are
 * polled at the end of every client tick. The copy key sends the most recently recorded screenshot
 * to ClipboardManager, and the config key opens ConfigScreen on the shared config object. A manual
 * copy keeps the file on disk. The watcher deletes the file after a successful copy when
 * keepOriginalFile is false.
 */
package cn.ixvemex.generated.f2;

import cn.ixvemex.generated.f2.client.ClipboardManager;
import cn.ixvemex.generated.f2.client.Feedback;
import cn.ixvemex.generated.f2.client.ScreenshotWatcher;
import cn.ixvemex.generated.f2.client.screen.ConfigScreen;
import cn.ixvemex.generated.f2.item.ScreenshotDeviceItem;

import java.nio.file.Path;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.minecraft.class_1792;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_3675;
import net.minecraft.class_5321;
import net.minecraft.class_7706;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** F2 客户端入口：注册快捷键、截图设备物品与截图监视器。 */
public class F2ClientMod implements ClientModInitializer {
	public static final String MOD_ID = "f2";
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	/**
	 * Starts as defaults, so config() returns a usable object even before onInitializeClient
	 * replaces it with the loaded one.
	 */
	private static F2Config config = new F2Config();
	private static class_304 copyKey;
	private static class_304 configKey;

	@Override
	public void onInitializeClient() {
		// Loaded before the watcher starts, so the first screenshot it handles already sees the
		// saved copyToClipboard and keepOriginalFile values.
		config = F2Config.load();
		ClipboardManager.prewarm();
		registerKeyBindings();
		registerItem();
		ScreenshotWatcher.start();
	}

	private static void registerKeyBindings() {
		// 复制键默认不绑定（-1），配置键默认为 K（75）。
		copyKey = KeyBindingHelper.registerKeyBinding(
				new class_304("key.f2.copy", class_3675.class_307.field_1668, -1, "category.f2"));
		configKey = KeyBindingHelper.registerKeyBinding(
				new class_304("key.f2.config", class_3675.class_307.field_1668, 75, "category.f2"));
		// Each loop calls method_1436 until it returns false, and performs one action per true
		// result.
		ClientTickEvents.END_CLIENT_TICK.register(client -> {
			while (copyKey.method_1436()) {
				copyLatestScreenshot();
			}
			while (configKey.method_1436()) {
				// The shared config instance itself is handed to the screen, not a copy.
				client.method_1507(new ConfigScreen(null, config));
			}
		});
	}

	private static void registerItem() {
		class_2960 id = class_2960.method_60655(MOD_ID, "screenshot_device");
		// The settings get a registry key built from the same id that the item is registered under
		// below.
		class_1792 item = new ScreenshotDeviceItem(new class_1792.class_1793().method_63686(
				class_5321.method_29179(class_7924.field_41197, id)));
		class_2378.method_10230(class_7923.field_41178, id, item);
		// Adds the item to this one creative tab's entries whenever the tab's contents are built.
		ItemGroupEvents.modifyEntriesEvent(class_7706.field_41060)
				.register(entries -> entries.method_45421(item));
	}

	public static F2Config config() {
		return config;
	}

	public static class_304 copyKey() {
		return copyKey;
	}

	/**
	 * latestScreenshot is set only by copyAsync, so until a screenshot has been handled in this
	 * session the player gets the no_screenshot error instead of a copy.
	 */
	public static void copyLatestScreenshot() {
		Path latest = ClipboardManager.latestScreenshot();
		if (latest == null) {
			Feedback.error("message.f2.no_screenshot");
			return;
		}
		// false means a manual copy never deletes the file, whatever keepOriginalFile says.
		ClipboardManager.copyAsync(latest, false);
	}
}
