// Stand-in for Forge's ScreenEvent: posted as the client opens a screen and after it lays it out.
package net.minecraftforge.client.event;

import java.util.List;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.eventbus.api.Cancelable;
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

        /**
         * This stub has no setNewScreen and cannot be cancelled, unlike Forge, where a listener
         * can swap the screen or stop it opening.
         */
        public Screen getNewScreen() {
            return getScreen();
        }
    }

    public static class Init extends ScreenEvent {
        public Init(Screen screen) {
            super(screen);
        }

        /** The screen's widgets, in the order added. */
        public List<GuiEventListener> getListenersList() {
            // A copy, so widgets added after this call are not in it.
            return List.copyOf(getScreen().children());
        }

        /** Adds a widget to the screen. */
        public void addListener(GuiEventListener listener) {
            getScreen().addEventWidget(listener);
        }

        /** The screen has laid out its widgets. */
        public static class Post extends Init {
            public Post(Screen screen) {
                super(screen);
            }
        }
    }

    /** A mouse button is pressed over the screen. */
    public static class MouseButtonPressed extends ScreenEvent {
        private final double mouseX;
        private final double mouseY;
        private final int button;

        public MouseButtonPressed(Screen screen, double mouseX, double mouseY, int button) {
            super(screen);
            this.mouseX = mouseX;
            this.mouseY = mouseY;
            this.button = button;
        }

        public double getMouseX() {
            return mouseX;
        }

        public double getMouseY() {
            return mouseY;
        }

        public int getButton() {
            return button;
        }

        /** Before the screen takes the click; cancelled, the screen does not get it. */
        @Cancelable
        public static class Pre extends MouseButtonPressed {
            public Pre(Screen screen, double mouseX, double mouseY, int button) {
                super(screen, mouseX, mouseY, button);
            }
        }
    }

    /** The screen is drawn this frame. */
    public static class Render extends ScreenEvent {
        private final net.minecraft.client.gui.GuiGraphics guiGraphics;
        private final int mouseX;
        private final int mouseY;
        private final float partialTick;

        public Render(Screen screen, net.minecraft.client.gui.GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            super(screen);
            this.guiGraphics = guiGraphics;
            this.mouseX = mouseX;
            this.mouseY = mouseY;
            this.partialTick = partialTick;
        }

        public net.minecraft.client.gui.GuiGraphics getGuiGraphics() {
            return guiGraphics;
        }

        public int getMouseX() {
            return mouseX;
        }

        public int getMouseY() {
            return mouseY;
        }

        public float getPartialTick() {
            return partialTick;
        }

        /** Before the screen is drawn. */
        public static class Pre extends Render {
            /**
             * Forge's Pre is cancelable and then skips drawing the screen; this one is not.
             */
            public Pre(Screen screen, net.minecraft.client.gui.GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
                super(screen, guiGraphics, mouseX, mouseY, partialTick);
            }
        }

        /** After the screen is drawn. */
        public static class Post extends Render {
            public Post(Screen screen, net.minecraft.client.gui.GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
                super(screen, guiGraphics, mouseX, mouseY, partialTick);
            }
        }
    }
}
