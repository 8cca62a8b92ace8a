// Stand-in for Forge's ScreenEvent: posted as the client opens a screen and after it lays it out.
package net.minecraftforge.client.event;

import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.eventbus.api.Event;

public class ScreenEvent extends Event {
    private final Screen screen;

    public ScreenEvent(Screen screen) {
        this.screen = screen;
    }

    public Screen getScreen() {
        return screen;
    }

    /** The screen is about to open. */
    public static class Opening extends ScreenEvent {
        public Opening(Screen screen) {
            super(screen);
        }

        public Screen getNewScreen() {
            return getScreen();
        }
    }

    public static class Init extends ScreenEvent {
        public Init(Screen screen) {
            super(screen);
        }

        /** The screen has laid out its widgets. */
        public static class Post extends Init {
            public Post(Screen screen) {
                super(screen);
            }
        }

        /** Adds a widget (or another listener) to the screen. */
        public void addListener(net.minecraft.client.gui.components.events.GuiEventListener listener) {
            getScreen().addEventWidget(listener);
        }
    }
}
