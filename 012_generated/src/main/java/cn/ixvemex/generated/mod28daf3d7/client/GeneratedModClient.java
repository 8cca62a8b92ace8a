/*
 * Stores each received plate value for the HUD and turns the event code into effects. A hit starts
 * a 10-tick flash; a break also sets a 16-tick break timer and plays a sound; refill and full each
 * play a sound; other codes only update the value. Timers count down at the end of each client
 * tick, and the bar is drawn on every HUD render.
 */
package cn.ixvemex.generated.mod28daf3d7.client;

import cn.ixvemex.generated.mod28daf3d7.PlateSyncPayload;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_1109;
import net.minecraft.class_310;
import net.minecraft.class_3417;

public final class GeneratedModClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        ClientPlayNetworking.registerGlobalReceiver(PlateSyncPayload.ID, (payload, context) -> {
            PlateHudState.plateValue = payload.plateValue();
            switch (payload.eventType()) {
                case PlateHudState.EVENT_HIT -> PlateHudState.flashTicks = 10;
                case PlateHudState.EVENT_BREAK -> {
                    PlateHudState.flashTicks = 10;
                    PlateHudState.breakTicks = 16;
                    PlateHudState.playSound(class_3417.field_15044);
                }
                case PlateHudState.EVENT_REFILL ->
                    PlateHudState.playSound(class_3417.field_14785);
                case PlateHudState.EVENT_FULL ->
                    class_310.method_1551().method_1483()
                        .method_4873(class_1109.method_47978(class_3417.field_14624, 1.0f));
                default -> {
                }
            }
        });

        ClientTickEvents.END_CLIENT_TICK.register(client -> PlateHudState.tick());
        HudRenderCallback.EVENT.register((drawContext, tickCounter) -> PlateHudState.render(drawContext));
    }
}
