/*
 * Wires a toggle key binding and a start-of-tick handler to ThrowStyleState. Each tick the handler
 * first drains queued toggle presses, flipping the enabled flag and showing a status message. With
 * no screen open and a player present, it then passes both button states to ThrowStyleState and,
 * on a fresh left-button press, uses the main-hand item if isThrowable accepts it. The leftPressed
 * field keeps the previous tick's left state so one hold triggers one use.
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

/**
 * Client-only initializer for the throwing style.
 *
 * <p>Registers:
 * <ul>
 *   <li>Right Control key to toggle the throwing style on/off</li>
 *   <li>LMB-press throw when throwing style is enabled and holding a throwable item</li>
 * </ul>
 */
public final class GeneratedModClient implements ClientModInitializer {

    private static final net.minecraft.class_304.class_11900 CATEGORY =
            net.minecraft.class_304.class_11900.field_62558;

    private static class_304 toggleKey;
    /**
     * Left-button state from the previous tick; compared with the current one to detect a new
     * press.
     */
    private static boolean leftPressed;

    @Override
    public void onInitializeClient() {
        // Right Control — toggle throwing style
        toggleKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.tactical_throwing.toggle_throw_style",
                class_3675.class_307.field_1668,
                345,
                CATEGORY
        ));

        // Default: throwing style disabled
        ThrowStyleState.setEnabled(false);

        // Registered after toggleKey is assigned, so tick never reads a null binding.
        ClientTickEvents.START_CLIENT_TICK.register(GeneratedModClient::tick);
    }

    private static void tick(class_310 client) {
        // Handle toggle key
        while (toggleKey.method_1436()) {
            // Each queued press flips the flag once, so two presses drained in the same tick
            // cancel out.
            boolean nowEnabled = !ThrowStyleState.isEnabled();
            ThrowStyleState.setEnabled(nowEnabled);

            // The toggle still applies without a player; only the message is skipped.
            if (client.field_1724 != null) {
                String message = nowEnabled
                        ? "message.tactical_throwing.throw_style_enabled"
                        : "message.tactical_throwing.throw_style_disabled";
                client.field_1724.method_7353(
                        class_2561.method_43471(message), true);
            }
        }

        // Update input state only while no screen is open
        if (client.field_1755 == null && client.field_1724 != null) {
            boolean leftNow = client.field_1690.field_1886.method_1434();
            boolean rightNow = client.field_1690.field_1904.method_1434();
            // updateInput keeps the old distance when neither button is held, so after releasing
            // left alone the multiplier stays 1.15 for later throws.
            ThrowStyleState.updateInput(leftNow, rightNow);

            // When throwing style is enabled, use the held item once per LMB press
            if (ThrowStyleState.isEnabled() && leftNow && !leftPressed) {
                class_1799 held = client.field_1724.method_6047();
                if (isThrowable(held) && client.field_1761 != null) {
                    // Holding left for 20 ticks uses the item only on the first tick, since
                    // leftPressed is true afterwards.
                    client.field_1761.method_2919(client.field_1724, class_1268.field_5808);
                }
            }

            leftPressed = leftNow;
        } else {
            ThrowStyleState.updateInput(false, false);
            // Clearing this makes a button still held when a screen closes count as a new press on
            // the next tick.
            leftPressed = false;
        }
    }

    private static boolean isThrowable(class_1799 stack) {
        class_1792 item = stack.method_7909();
        // The class_1812 check accepts only subclasses, because getClass() must differ from
        // class_1812 itself.
        return item instanceof class_9463
                || item instanceof net.minecraft.class_1776
                || (item instanceof class_1812 && item.getClass() != class_1812.class)
                || item instanceof class_1781
                || item instanceof class_1823
                || item instanceof class_1771
                || item instanceof net.minecraft.class_1779;
    }
}
