/*
 * Registers one terminal item under the mod's namespace with a maximum stack size of one. It also
 * exposes a hook that the client side fills in to open the browser screen.
 */
package cn.ixvemex.generated.eabalbrowser;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_1792;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

public final class EabalBrowserMod implements ModInitializer {
	public static final String MOD_ID = "eabal_browser";

	public static final class_5321<class_1792> SIMALL_TERMINAL_KEY = class_5321.method_29179(class_7924.field_41197, class_2960.method_60655(MOD_ID, "simall_terminal"));
	public static final class_1792 SIMALL_TERMINAL = class_2378.method_39197(class_7923.field_41178, SIMALL_TERMINAL_KEY, new TerminalItem(new class_1792.class_1793().method_63686(SIMALL_TERMINAL_KEY).method_7889(1)));

	/** 由客户端入口填入：打开浏览器屏幕。 */
	public static Runnable openBrowser = () -> {};

	public static class_2960 id(String path) { return class_2960.method_60655(MOD_ID, path); }

	@Override public void onInitialize() { }
}
