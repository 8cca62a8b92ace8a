/*
 * Subscribes, on the client only, to four game-bus events: the post client tick, mouse button
 * input before it is handled, and the start and end of each player render. Each event is passed
 * unchanged to the matching ClientEvents method.
 */
package cn.ixvemex.pilothelmet.client;

import cn.ixvemex.pilothelmet.PilotHelmet;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;

/** Routes GAME-bus client events to {@link ClientEvents} handlers. */
@EventBusSubscriber(modid = PilotHelmet.MOD_ID, bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public final class ClientGameEvents {

    /**
     * Static-only class; never instantiated.
     */
    private ClientGameEvents() {
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // Runs once per client tick, after the tick, which is when key clicks are consumed.
        ClientEvents.onClientTick(event);
    }

    @SubscribeEvent
    public static void onMouse(InputEvent.MouseButton.Pre event) {
        // Pre fires before vanilla handles the button.
        ClientEvents.onMouse(event);
    }

    /**
     * Pre and Post must stay paired, since Post restores the head and hat that Pre may hide on the
     * shared player model.
     */
    @SubscribeEvent
    public static void onRenderPlayerPre(RenderPlayerEvent.Pre event) {
        ClientEvents.onRenderPlayerPre(event);
    }

    @SubscribeEvent
    public static void onRenderPlayerPost(RenderPlayerEvent.Post event) {
        ClientEvents.onRenderPlayerPost(event);
    }
}
