// Stand-in for Fabric API's ScreenMouseEvents: a screen's own events for mouse clicks, which its
// listeners may keep from the screen; a screen gets new ones each time it is opened.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Map;
import java.util.WeakHashMap;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.client.gui.screens.Screen;

public final class ScreenMouseEvents {
    private static final Map<Screen, Event<AllowMouseClick>> ALLOW_MOUSE_CLICK = new WeakHashMap<>();

    private ScreenMouseEvents() {
    }

    /** The screen's event: a click reaches the screen only if every listener allows it. */
    public static Event<AllowMouseClick> allowMouseClick(Screen screen) {
        return ALLOW_MOUSE_CLICK.computeIfAbsent(screen, s -> EventFactory.createArrayBacked(AllowMouseClick.class, callbacks -> (on, mouseX, mouseY, button) -> {
            for (AllowMouseClick callback : callbacks) {
                if (!callback.allowMouseClick(on, mouseX, mouseY, button)) {
                    return false;
                }
            }
            return true;
        }));
    }

    /** The screen is opened: its events start with no listeners (the stand-in's FabricHooks). */
    public static void clear(Screen screen) {
        ALLOW_MOUSE_CLICK.remove(screen);
    }

    @FunctionalInterface
    public interface AllowMouseClick {
        boolean allowMouseClick(Screen screen, double mouseX, double mouseY, int button);
    }
}
