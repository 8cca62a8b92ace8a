/*
 * Adds a client-side throw mode: a bound key toggles the flag in ThrowStyleState, and a
 * start-of-tick handler reports both button states there and, while the mode is on, turns a newly
 * pressed left button into a main-hand use of any item isThrowable accepts.
 */
package cn.ixvemex.generated.tacticalthrowing.client;

import cn.ixvemex.generated.tacticalthrowing.ThrowStyleState;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_1268;
import net.minecraft.class_1771;
import net.minecraft.class_1776;
import net.minecraft.class_1779;
import net.minecraft.class_1781;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1812;
import net.minecraft.class_1823;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_9463;

public final class GeneratedModClient implements ClientModInitializer {
    private static final String CATEGORY = "category.tactical_throwing.controls";
    private static class_304 toggleKey;
    /**
     * Left button state from the previous tick, used to detect a fresh press.
     */
    private static boolean leftPressed;

    @Override
    public void onInitializeClient() {
        // Registered before the tick handler that polls this key, and the flag starts off.
        toggleKey = KeyBindingHelper.registerKeyBinding(new class_304("key.tactical_throwing.toggle_throw_style", class_3675.class_307.field_1668, 345, CATEGORY));
        ThrowStyleState.setEnabled(false);
        ClientTickEvents.START_CLIENT_TICK.register(GeneratedModClient::tick);
    }

    private static void tick(class_310 client) {
        // Each true result flips the flag once, so two queued presses cancel out.
        while (toggleKey.method_1436()) {
            boolean enabled = !ThrowStyleState.isEnabled();
            ThrowStyleState.setEnabled(enabled);
            if (client.field_1724 != null) {
                client.field_1724.method_7353(class_2561.method_43471(enabled ? "message.tactical_throwing.throw_style_enabled" : "message.tactical_throwing.throw_style_disabled"), true);
            }
        }

        // Reports both buttons released and clears leftPressed, so a left button still held once
        // this state ends counts as a fresh press.
        if (client.field_1755 != null || client.field_1724 == null) {
            ThrowStyleState.updateInput(false, false);
            leftPressed = false;
            return;
        }

        boolean left = client.field_1690.field_1886.method_1434();
        boolean right = client.field_1690.field_1904.method_1434();
        ThrowStyleState.updateInput(left, right);

        // A fresh left click throws the held item when the throw style is on
        if (ThrowStyleState.isEnabled() && left && !leftPressed && isThrowable(client.field_1724.method_6047())) {
            // Without field_1761 the click is dropped, but leftPressed still updates, so holding
            // the button gives no retry.
            if (client.field_1761 != null) {
                client.field_1761.method_2919(client.field_1724, class_1268.field_5808);
            }
        }

        leftPressed = left;
    }

    /**
     * For class_1812 only subclasses pass, because the getClass check rejects the exact class.
     */
    private static boolean isThrowable(class_1799 stack) {
        class_1792 item = stack.method_7909();
        return item instanceof class_9463 ||
            item instanceof class_1776 ||
            (item instanceof class_1812 && item.getClass() != class_1812.class) ||
            item instanceof class_1781 ||
            item instanceof class_1823 ||
            item instanceof class_1771 ||
            item instanceof class_1779;
    }
}
