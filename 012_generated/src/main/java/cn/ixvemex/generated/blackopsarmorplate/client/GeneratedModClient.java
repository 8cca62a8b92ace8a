/*
 * Client-side hookup for the plate HUD: it registers the bar as a GUI layer drawn above all other
 * layers, and calls PlateHudState.tick after each client tick so the flash and break timers count
 * down.
 */
package cn.ixvemex.generated.blackopsarmorplate.client;

import cn.ixvemex.generated.blackopsarmorplate.GeneratedMod;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;

public final class GeneratedModClient {
    /**
     * Dist.CLIENT means these listeners are registered only on the physical client, where GUI
     * layers and client ticks exist.
     */
    @EventBusSubscriber(modid = GeneratedMod.MOD_ID, value = Dist.CLIENT)
    public static final class Registrar {
        @SubscribeEvent
        public static void onRegisterGuiLayers(RegisterGuiLayersEvent event) {
            event.registerAboveAll(
                ResourceLocation.fromNamespaceAndPath(GeneratedMod.MOD_ID, "plate_hud"),
                PlateHudState::render
            );
        }

        @SubscribeEvent
        public static void onClientTick(ClientTickEvent.Post event) {
            PlateHudState.tick();
        }
    }

    private GeneratedModClient() {}
}
