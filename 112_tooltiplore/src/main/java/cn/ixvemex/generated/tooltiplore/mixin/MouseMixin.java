package cn.ixvemex.generated.tooltiplore.mixin;

import cn.ixvemex.generated.tooltiplore.client.ChatCompat;
import cn.ixvemex.generated.tooltiplore.client.PopupWindow;
import cn.ixvemex.generated.tooltiplore.client.WindowManager;

import net.minecraft.class_2583;
import net.minecraft.class_310;
import net.minecraft.class_312;
import net.minecraft.class_338;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Handles left-button presses for lore windows while no screen is open:
 * a press on a window starts a window press, a press elsewhere closes all
 * windows. Does nothing unless {@link WindowManager#hasWindows()}.
 */
@Mixin(class_312.class)
public class MouseMixin {
    @Inject(method = "method_1601(JIII)V", at = @At("HEAD"), cancellable = true)
    private void tooltipLore$onMouseButton(long window, int button, int action, int modifiers, CallbackInfo ci) {
        // Only a left-button press (action 1) is considered; releases and other buttons pass
        // straight through.
        if (button != 0 || action != 1) {
            return;
        }
        try {
            class_310 client = class_310.method_1551();
            // With a screen open, the screen mixins handle the input instead.
            if (client.field_1755 != null) {
                return;
            }
            if (!WindowManager.hasWindows()) {
                return;
            }
            // Raw window coordinates are converted to scaled GUI pixels, matching window and chat
            // layout.
            double mx = WindowManager.scaledMouseX();
            double my = WindowManager.scaledMouseY();

            // A press that lands on a lore window belongs to that window.
            PopupWindow hit = WindowManager.peekTopAt(mx, my);
            if (hit != null) {
                WindowManager.beginPress(hit, mx, my);
                ci.cancel();
                return;
            }

            // Keep the windows open if the click lands on a chat element with
            // a click event, so the link can still be handled.
            class_338 chatHud = client.field_1705.method_1743();
            class_2583 style = chatHud.method_1816(mx, my);
            // Only styles with a click event keep windows open; plain chat text still closes them.
            if (style != null && style.method_10970() != null) {
                return;
            }

            // Closing happens even when ChatPlus is loaded; only the consumption of the click
            // differs.
            WindowManager.closeAll();
            // With ChatPlus loaded the click is passed on instead of consumed.
            if (!ChatCompat.chatPlus()) {
                ci.cancel();
            }
        } catch (Throwable ignored) {
            // Input handling must never be broken by this mod.
        }
    }
}
