/*
 * An item subclass whose method_7836 override runs the shared EabalBrowserMod.openBrowser hook
 * only when world.method_8608() is true, and returns class_1269.field_5812 on both paths.
 */
package cn.ixvemex.generated.eabalbrowser;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1937;

/** 终端：在客户端右键打开浏览器（走 EabalBrowserMod.openBrowser，客户端入口填的钩子）。 */
public class TerminalItem extends class_1792 {
	public TerminalItem(class_1792.class_1793 settings) {
		super(settings);
	}

	@Override
	public class_1269 method_7836(class_1937 world, class_1657 user, class_1268 hand) {
		if (world.method_8608()) {
			EabalBrowserMod.openBrowser.run();
		}
		return class_1269.field_5812;
	}
}
