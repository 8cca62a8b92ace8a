/*
 * Client half of the cooldown display: a receiver stores the two values from each
 * CooldownSyncPayload in static fields, and a HUD callback draws them as two text lines while the
 * main hand holds the item. The shown values are only as fresh as the last payload received.
 */
package cn.ixvemex.generated.izanamionehit;

import java.util.Locale;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_9779;

public final class IzanamiClient implements ClientModInitializer {
    /**
     * Zero until the first payload arrives, which is shown as ready.
     */
    private static int shieldTicks;
    private static int slashTicks;

    @Override
    public void onInitializeClient() {
        ClientPlayNetworking.registerGlobalReceiver(
            CooldownSyncPayload.ID,
            (payload, context) -> {
                shieldTicks = payload.shieldTicks();
                slashTicks = payload.slashTicks();
            }
        );
        HudRenderCallback.EVENT.register(IzanamiClient::renderCooldownHud);
    }

    private static void renderCooldownHud(class_332 context, class_9779 tickCounter) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null || !client.field_1724.method_6047().method_31574(GeneratedMod.IZANAMI)) return;
        int x = 8;
        int y = context.method_51443() - 38;
        drawCooldownLine(context, client, "护盾", shieldTicks, x, y, 0xFFFF6B6B);
        drawCooldownLine(context, client, "剑气", slashTicks, x, y + 16, 0xFFFFB347);
    }

    private static void drawCooldownLine(class_332 context, class_310 client, String label, int ticks, int x, int y, int color) {
        // Zero or a negative value shows the ready text instead of a time.
        String value = ticks <= 0 ? "就绪" : formatSeconds(ticks);
        context.method_27535(client.field_1772, class_2561.method_43470(label + "：" + value), x, y, color);
    }

    private static String formatSeconds(int ticks) {
        // Converts at 20 ticks per second, e.g. 600 gives "30.0s" and 610 gives "30.5s";
        // Locale.ROOT keeps the decimal point a dot.
        return String.format(Locale.ROOT, "%.1fs", ticks / 20.0F);
    }
}
