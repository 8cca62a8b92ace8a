// Stand-in for Fabric API's ScreenMouseEvents (late 1.21 form, a click is a MouseButtonEvent): a
// screen's own events for mouse clicks, which its listeners may keep from the screen, and after the
// screen had them; a screen gets new ones each time it is opened. The earlier form's call (the host's,
// with x, y and button) is kept as a default that makes the click.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Map;
import java.util.WeakHashMap;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;

public final class ScreenMouseEvents {
    private static final Map<Screen, Event<AllowMouseClick>> ALLOW_MOUSE_CLICK = new WeakHashMap<>();
    private static final Map<Screen, Event<AfterMouseClick>> AFTER_MOUSE_CLICK = new WeakHashMap<>();

    private ScreenMouseEvents() {
    }

    /** The screen's event: a click reaches the screen only if every listener allows it. */
    public static Event<AllowMouseClick> allowMouseClick(Screen screen) {
        return ALLOW_MOUSE_CLICK.computeIfAbsent(screen, s -> EventFactory.createArrayBacked(AllowMouseClick.class, callbacks -> (on, click) -> {
            for (AllowMouseClick callback : callbacks) {
                if (!callback.allowMouseClick(on, click)) {
                    return false;
                }
            }
            return true;
        }));
    }

    /** The screen's event: the screen has had the click (consumed: it took it); each listener may say it took it. */
    public static Event<AfterMouseClick> afterMouseClick(Screen screen) {
        return AFTER_MOUSE_CLICK.computeIfAbsent(screen, s -> EventFactory.createArrayBacked(AfterMouseClick.class, callbacks -> (on, click, consumed) -> {
            for (AfterMouseClick callback : callbacks) {
                consumed = callback.afterMouseClick(on, click, consumed);
            }
            return consumed;
        }));
    }

    /** The screen is opened: its events start with no listeners (the stand-in's FabricHooks). */
    public static void clear(Screen screen) {
        ALLOW_MOUSE_CLICK.remove(screen);
        AFTER_MOUSE_CLICK.remove(screen);
    }

    @FunctionalInterface
    public interface AllowMouseClick {
        boolean allowMouseClick(Screen screen, MouseButtonEvent click);

        /** The earlier form's call: the click at x y with that button. */
        default boolean allowMouseClick(Screen screen, double mouseX, double mouseY, int button) {
            return allowMouseClick(screen, new MouseButtonEvent(mouseX, mouseY, button, 0));
        }
    }

    @FunctionalInterface
    public interface AfterMouseClick {
        boolean afterMouseClick(Screen screen, MouseButtonEvent click, boolean consumed);
    }
}
