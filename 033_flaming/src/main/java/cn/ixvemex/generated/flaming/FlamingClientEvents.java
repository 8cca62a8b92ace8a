/*
 * Registers three client callbacks. At the end of each client tick, the handler caches the current
 * world and opens the settings screen once per queued key press. Tooltips gain a fuel line when
 * the rules return one. Furnace screens whose menu reports a blasting or smoking recipe type get a
 * storage button, which sends button id 42 for that menu's container.
 */
package cn.ixvemex.generated.flaming;

import cn.ixvemex.generated.flaming.client.FlamingStorageButton;

import java.util.List;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.class_1703;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3956;
import net.minecraft.class_437;
import net.minecraft.class_489;
import net.minecraft.class_7919;

/** Client-side Fabric 事件 hook（tick / tooltip / screen 按钮注入）。 */
public final class FlamingClientEvents {
    private FlamingClientEvents() {}

    public static void register() {
        ClientTickEvents.END_CLIENT_TICK.register(FlamingClientEvents::onClientTick);
        ItemTooltipCallback.EVENT.register(FlamingClientEvents::onItemTooltip);
        ScreenEvents.AFTER_INIT.register(FlamingClientEvents::onScreenInit);
    }

    /** 记录客户端世界；按键打开设置面板。 */
    private static void onClientTick(class_310 mc) {
        FlamingClientHooks.setClientLevel(mc.field_1687);
        class_304 key = FlamingClient.configKey;
        // With no key there is nothing to poll; the world has already been cached above.
        if (key == null) {
            return;
        }
        // A loop rather than a single check, so every press counted since the last tick is
        // consumed; each press opens a screen and passes the currently shown screen to it.
        while (key.method_1436()) {
            mc.method_1507(new FlamingConfigScreen(mc.field_1755));
        }
    }

    /** 附加物品燃料信息 Tooltip。 */
    private static void onItemTooltip(class_1799 stack, class_1836 flag, List<class_2561> lines) {
        if (stack.method_7960()) {
            return;
        }
        class_2561 fuel = FlamingMod.RULES.describe(stack.method_7909());
        // describe returns null for items it has nothing to add, so those tooltips stay unchanged.
        if (fuel != null) {
            lines.add(fuel);
        }
    }

    /** 给高炉/烟熏炉屏幕挂「三熔炉储物」跳转按钮。 */
    private static void onScreenInit(class_310 client, class_437 screen, int scaledWidth, int scaledHeight) {
        // Any failure while inspecting the screen or building the button is swallowed, and the
        // screen simply has no button.
        try {
            if (!(screen instanceof class_489<?> furnaceScreen)) {
                return;
            }
            class_1703 menu = furnaceScreen.method_17577();
            if (!(menu instanceof FlamingFurnaceMenuAccess)) {
                return;
            }
            class_3956<?> type = ((FlamingFurnaceMenuAccess) menu).flaming$getRecipeType();
            // 只给高炉/烟熏炉挂
            if (!class_3956.field_17547.equals(type) && !class_3956.field_17548.equals(type)) {
                return;
            }
            // Captured now so a later click targets the menu this screen was built for.
            final int containerId = menu.field_7763;
            FlamingStorageButton button = new FlamingStorageButton(furnaceScreen, pressed -> {
                // If the field used to send the click is null, the press does nothing.
                if (class_310.method_1551().field_1761 == null) {
                    return;
                }
                // 向服务端发送按钮点击以打开储物菜单
                class_310.method_1551().field_1761.method_2900(containerId, 42);
            });
            button.method_47400(class_7919.method_47407(class_2561.method_43471("screen.fl_flaming_remastered.storage")));
            Screens.getButtons(screen).add(button);
        } catch (Throwable e) {
            // Button injection failures are ignored so the furnace screen still opens.
        }
    }
}
