// Stand-in for Fabric API's HudRenderCallback: mods draw on the in-game HUD. The 1.21 form takes the
// DeltaTracker; a 1.20.1 callback, which takes the partial tick as a float, is a Legacy one (the
// two can't share one method, so the event takes either through its own register overload).
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphics;

@FunctionalInterface
public interface HudRenderCallback {
    HudEvent EVENT = new HudEvent();

    void onHudRender(GuiGraphics drawContext, DeltaTracker tickCounter);

    /** The 1.20.1 form. */
    @FunctionalInterface
    interface Legacy extends HudRenderCallback {
        void onHudRender(GuiGraphics drawContext, float tickDelta);

        @Override
        default void onHudRender(GuiGraphics drawContext, DeltaTracker tickCounter) {
            onHudRender(drawContext, tickCounter.getGameTimeDeltaPartialTick(false));
        }
    }

    final class HudEvent extends Event<HudRenderCallback> {
        private final Event<HudRenderCallback> callbacks = EventFactory.createArrayBacked(HudRenderCallback.class, listeners -> (drawContext, tickCounter) -> {
            for (HudRenderCallback listener : listeners) {
                listener.onHudRender(drawContext, tickCounter);
            }
        });

        private HudEvent() {
            invoker = (drawContext, tickCounter) -> callbacks.invoker().onHudRender(drawContext, tickCounter);
        }

        @Override
        public void register(HudRenderCallback listener) {
            callbacks.register(listener);
        }

        public void register(Legacy listener) {
            callbacks.register(listener);
        }
    }
}
