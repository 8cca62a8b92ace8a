/*
 * Registers a key binding and, after each client tick, drains its pending presses. Each press
 * sends one payload when a player exists and the connection can send this payload type.
 */
package cn.ixvemex.generated.quickreboot.client;

import cn.ixvemex.generated.quickreboot.QuickRebootPayload;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_304;
import net.minecraft.class_3675;

public final class QuickRebootClient implements ClientModInitializer {
    private static final String KEY_CATEGORY = "key.categories.quick_reboot";

    /**
     * Set in onInitializeClient and read by the tick callback.
     */
    private static class_304 quickRebootKey;

    @Override
    public void onInitializeClient() {
        quickRebootKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.quick_reboot.trigger",
                class_3675.class_307.field_1672,
                4,
                KEY_CATEGORY
        ));

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // The loop drains every queued press, so several presses in one tick send several
            // payloads. Presses made while there is no player are consumed and dropped.
            while (quickRebootKey.method_1436()) {
                if (client.field_1724 == null) {
                    continue;
                }
                // False when the server has not accepted this payload type, for example a server
                // without this mod, so nothing is sent.
                if (ClientPlayNetworking.canSend(QuickRebootPayload.ID)) {
                    ClientPlayNetworking.send(QuickRebootPayload.INSTANCE);
                }
            }
        });
    }
}
