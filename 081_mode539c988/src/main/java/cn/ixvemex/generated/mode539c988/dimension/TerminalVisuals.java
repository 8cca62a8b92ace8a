/*
 * Client-side fog handlers that act only when the camera entity is in the terminal dimension: fog
 * is coloured white and drawn in to start at 22 blocks and end at no more than 110.
 */
package cn.ixvemex.generated.mode539c988.dimension;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ViewportEvent;

@EventBusSubscriber(modid = "mod_e539c988", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.GAME)
public final class TerminalVisuals {
    private TerminalVisuals() {}

    @SubscribeEvent
    public static void whiteFog(ViewportEvent.ComputeFogColor event) {
        if (event.getCamera().getEntity() != null && TerminalDimension.is(event.getCamera().getEntity().level())) {
            event.setRed(1.0F); event.setGreen(1.0F); event.setBlue(1.0F);
        }
    }

    @SubscribeEvent
    public static void whiteHorizon(ViewportEvent.RenderFog event) {
        if (event.getCamera().getEntity() != null && TerminalDimension.is(event.getCamera().getEntity().level())) {
            // NeoForge applies changed RenderFog distances only when the event is cancelled.
            event.setNearPlaneDistance(22.0F); event.setFarPlaneDistance(Math.min(event.getFarPlaneDistance(), 110.0F)); event.setCanceled(true);
        }
    }
}
