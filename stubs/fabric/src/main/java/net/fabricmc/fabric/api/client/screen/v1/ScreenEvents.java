// Stand-in for Fabric API's ScreenEvents: a screen was opened and laid out.
package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

/**
 * Fabric API also has BEFORE_INIT and per-screen remove, render and tick events; this stub has
 * only AFTER_INIT and afterRender.
 */
public final class ScreenEvents {
    public static final Event<AfterInit> AFTER_INIT = EventFactory.createArrayBacked(AfterInit.class, callbacks -> (client, screen, scaledWidth, scaledHeight) -> {
        for (AfterInit callback : callbacks) {
            callback.afterInit(client, screen, scaledWidth, scaledHeight);
        }
    });

    private static final java.util.Map<Screen, Event<AfterRender>> AFTER_RENDER = new java.util.WeakHashMap<>();

    private ScreenEvents() {
    }

    /** The screen's event: it has been drawn (the frame's end draws on top of it). */
    public static Event<AfterRender> afterRender(Screen screen) {
        return AFTER_RENDER.computeIfAbsent(screen, s -> EventFactory.createArrayBacked(AfterRender.class, callbacks -> (on, graphics, mouseX, mouseY, tickDelta) -> {
            for (AfterRender callback : callbacks) {
                callback.afterRender(on, graphics, mouseX, mouseY, tickDelta);
            }
        }));
    }

    @FunctionalInterface
    public interface AfterRender {
        void afterRender(Screen screen, net.minecraft.client.gui.GuiGraphics graphics, int mouseX, int mouseY, float tickDelta);
    }

    @FunctionalInterface
    public interface AfterInit {
        void afterInit(Minecraft client, Screen screen, int scaledWidth, int scaledHeight);
    }
}
